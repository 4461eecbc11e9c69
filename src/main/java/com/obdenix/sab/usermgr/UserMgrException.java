/*
 * Exception for the user-management module. The module and sub-module codes are fixed at "02" and
 * "02", and each instance adds the error code it was constructed with.
 */
package com.obdenix.sab.usermgr;

import com.obdenix.sab.exception.AbstractObdenixException;

public class UserMgrException extends AbstractObdenixException {

	/**
	 * Stored exactly as passed; no constructor checks it, so a null code stays null.
	 */
	private String errorCode;
	public UserMgrException(String errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public UserMgrException(String errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public UserMgrException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public UserMgrException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	@Override
	public String getModualCode() {
		return "02";
	}

	@Override
	public String getSubModualCode() {
		return "02";
	}

	@Override
	public String getErrorCode() {
		return this.errorCode;
	}
}
