/*
 * Represents one record as a map from column name to value and converts it to and from flat XML
 * elements. DataTable wraps each row's output in its own element and reads rows back through
 * readXML.
 */
package com.obdenix.sab.common.dataset;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class DataRow implements XMLWritable, XMLReadable {

	/**
	 * Keys are column names and become XML tag names when written.
	 */
	protected Map<String, Object> values = null;

	public DataRow() {
		this.values = new HashMap<String, Object>();
	}

	public void addValue(String colName, Object value) {
		values.put(colName, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * Writes one element per non-null value, with the column name as tag and the value's toString
	 * text, with &, < and > escaped, as content. Order follows the HashMap.
	 */
	public String writeXML() {
		StringBuffer ret = new StringBuffer();
		Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			if (entry.getValue() != null) {
				ret.append("<").append(key).append(">");
				ret.append(entry.getValue().toString().replace("&", "&amp;")
						.replace("<", "&lt;").replace(">", "&gt;"));
				ret.append("</").append(key).append(">\n");
			}
		}
		return ret.toString();
	}

	public void readXML(Element element) {
		// Each direct child becomes one column holding its text as a String. For example,
		// <Value><StkCode>000001</StkCode></Value> gives {"StkCode"="000001"}. Values read back
		// are always Strings, whatever type they were written from.
		List childs = element.elements();
		for (int i = 0; i < childs.size(); i++) {
			Element node = (Element) childs.get(i);
			String content=node.getText();
			if(content!=null){
				// When two children share a name, the later one overwrites the earlier.
				values.put(node.getName(), content);
			}
		}
	}

}
