/*
 * Checked by onLoad callbacks, this exception's four constructors pass the message and cause to
 * the base class unchanged. Its three code getters return the fixed values "02", "01" and "0001".
 */
package com.obdenix.sab.metadb.lifecycle;

import com.obdenix.sab.exception.AbstractObdenixException;

public class MetaDBLifecycleException extends AbstractObdenixException {

	public MetaDBLifecycleException() {
		super();
	}
	
	public MetaDBLifecycleException(Throwable cause) {
		super(cause);
	}
	
	public MetaDBLifecycleException(String message) {
		super(message);
	}
	
	public MetaDBLifecycleException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getModualCode() {
		return "02";
	}

	public String getSubModualCode() {
		return "01";
	}

	public String getErrorCode() {
		return "0001";
	}

}
