/*
 * Unchecked EnumException subtype with a message and no extra behaviour.
 */
package com.obdenix.sab.enumerates.exception;

public class EnumNameNotFoundException extends EnumException {

	public EnumNameNotFoundException(String message) {
		super(message);
	}

}
