/*
 * Groups DataTables by name under a named root element. writeXML nests each table's rows inside an
 * element named after the set. readXML takes each child of the root as one row of a table named
 * after that child, so <Values><Value>…</Value><Value>…</Value></Values> becomes one table "Value"
 * with two rows.
 */
package com.obdenix.sab.common.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class DataSet implements XMLWritable, XMLReadable {
	protected Map<String, DataTable> dataTables = null;

	protected String name;

	public DataSet(String name) {
		this.name = name;
		this.dataTables = new HashMap<String, DataTable>();
	}

	public void addDataTable(DataTable dataTable) {
		// A table whose name is already present replaces the earlier one.
		dataTables.put(dataTable.getName(), dataTable);
	}

	public List<DataTable> getDataTables() {
		// Returns a new list whose order follows the HashMap, not the order of insertion.
		return new ArrayList<DataTable>(dataTables.values());
	}

	public DataTable getDataTable(String name) {
		return dataTables.get(name);
	}

	public String writeXML() {
		StringBuffer ret = new StringBuffer();
		ret.append("<").append(name).append(">\n");
		Iterator<Map.Entry<String, DataTable>> it = dataTables.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, DataTable> entry = it.next();
			if (entry.getValue() != null) {
				ret.append(entry.getValue().writeXML());
			}
		}
		ret.append("</").append(name).append(">\n");
		return ret.toString();
	}

	public void readXML(Element element) {
		// The name given to the constructor is overwritten by the root element's name.
		name = element.getName();
		List childs = element.elements();
		for (int i = 0; i < childs.size(); i++) {
			Element child = (Element) childs.get(i);
			// The placeholder name is replaced inside DataTable.readXML by the child element's
			// name.
			DataTable dt = new DataTable("_temp");
			dt.readXML(child);
			DataTable current = getDataTable(dt.getName());
			// Rows from repeated child elements are appended to the first table of that name
			// instead of replacing it.
			if (current == null) {
				addDataTable(dt);
			} else {
				for (DataRow row : dt.getRowList()) {
					current.addDataRow(row);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

}
