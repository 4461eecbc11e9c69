/*
 * Contract for objects that fill their state from a dom4j Element.
 */
package com.obdenix.sab.common.dataset;

import org.dom4j.Element;

public interface XMLReadable {
	public void readXML(Element element);
}
