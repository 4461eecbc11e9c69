/*
 * Round-trips DataSet, DataTable and DataRow through XML: a set is written with writeXML, parsed
 * back by dom4j's SAXReader and read into an empty DataSet with readXML. The root element gives
 * the set's name, each repeated child element becomes a row of one table named after it, and its
 * children become the row's values.
 */
package com.obdenix.sab.common.dataset;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.dom4j.io.SAXReader;
import org.junit.Test;

public class DataSetTest {

	@Test
	public void writesAndReadsBackADocument() throws Exception {
		DataSet ds = new DataSet("Values");
		DataTable dt = new DataTable("Value");
		DataRow row = new DataRow();
		row.addValue("StkCode", "000001");
		row.addValue("Title", "测试报告");
		// The null value is dropped: four values were added but three come back.
		row.addValue("Skipped", null);
		// Reserved XML characters must be escaped on write and restored on read.
		row.addValue("Note", "R&D <draft>");
		dt.addDataRow(row);
		ds.addDataTable(dt);

		// The name passed here is replaced by the root element's name on read.
		DataSet read = new DataSet("");
		read.readXML(new SAXReader().read(new StringReader(ds.writeXML())).getRootElement());

		assertEquals("Values", read.getName());
		assertEquals(1, read.getDataTables().size());
		DataRow back = read.getDataTable("Value").getRowList().get(0);
		assertEquals(3, back.getValues().size());
		assertEquals("R&D <draft>", back.getValues().get("Note"));
		assertEquals("000001", back.getValues().get("StkCode"));
		assertEquals("测试报告", back.getValues().get("Title"));
	}

	@Test
	public void repeatedElementsAddRowsToOneTable() throws Exception {
		DataSet read = new DataSet("");
		// Two sibling Value elements give one table with two rows, in document order.
		read.readXML(new SAXReader().read(new StringReader(
				"<Values><Value><A>1</A></Value><Value><A>2</A></Value></Values>")).getRootElement());
		assertEquals(1, read.getDataTables().size());
		assertEquals(2, read.getDataTable("Value").getRowList().size());
		assertEquals("2", read.getDataTable("Value").getRowList().get(1).getValues().get("A"));
	}

	@Test
	public void everyWrittenRowReadsBack() throws Exception {
		DataSet ds = new DataSet("Values");
		DataTable dt = new DataTable("Order");
		// Two rows in one table must both be written, not only the last.
		for (String item : new String[] { "pen", "ink" }) {
			DataRow row = new DataRow();
			row.addValue("Item", item);
			dt.addDataRow(row);
		}
		ds.addDataTable(dt);
		DataSet read = new DataSet("");
		read.readXML(new SAXReader().read(new StringReader(ds.writeXML())).getRootElement());
		assertEquals(2, read.getDataTable("Order").getRowList().size());
		assertEquals("ink", read.getDataTable("Order").getRowList().get(1).getValues().get("Item"));
	}
}
