/*
 * Holds an ordered list of rows under a table name. Each row is written in its own element named
 * after the table, which is the shape DataSet.readXML expects, so written output can be read back.
 */
package com.obdenix.sab.common.dataset;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class DataTable implements XMLWritable, XMLReadable {

	protected List<DataRow> rowList;

	protected String name;

	public DataTable(String name) {
		this.name = name;
		this.rowList = new ArrayList<DataRow>();
	}

	public void addDataRow(DataRow dataRow) {
		rowList.add(dataRow);
	}

	public List<DataRow> getRowList() {
		return rowList;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Each row is written in its own element named after the table; null rows are skipped.
	 */
	public String writeXML() {
		StringBuffer ret = new StringBuffer();
		for (DataRow row : rowList) {
			if (row != null) {
				ret.append("<").append(name).append(">\n");
				ret.append(row.writeXML());
				ret.append("</").append(name).append(">\n");
			}
		}
		return ret.toString();
	}

	public void readXML(Element element) {
		// Renames the table to the element and appends exactly one row, so each call adds one row
		// rather than rebuilding the list.
		name = element.getName();
		DataRow dr = new DataRow();
		dr.readXML(element);
		addDataRow(dr);
	}

}
