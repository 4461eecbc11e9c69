/*
 * Unchecked EnumException subtype with a message and no extra behaviour.
 */
package com.obdenix.sab.enumerates.exception;

public class EnumNotFoundException extends EnumException {

	public EnumNotFoundException(String message) {
		super(message);
	}

}
