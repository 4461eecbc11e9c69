/*
 * Unchecked EnumException subtype with a message and no extra behaviour.
 */
package com.obdenix.sab.enumerates.exception;

public class EnumValueNotFoundException extends EnumException {

	public EnumValueNotFoundException(String message) {
		super(message);
	}

}
