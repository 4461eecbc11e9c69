/*
 * Unchecked exception carrying only a message, base of enum lookup exceptions.
 */
package com.obdenix.sab.enumerates.exception;

public class EnumException extends RuntimeException {

	public EnumException(String message) {
		super(message);
	}

}
