/*
 * Contract for objects that serialize themselves as XML text.
 */
package com.obdenix.sab.common.dataset;

public interface XMLWritable {
	public String writeXML();
}
