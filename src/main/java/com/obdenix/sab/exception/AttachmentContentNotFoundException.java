/*
 * Checked exception, so unlike the AbstractObdenixException family callers must catch or declare
 * it; it carries no error code.
 */
package com.obdenix.sab.exception;

public class AttachmentContentNotFoundException extends Exception{

	public AttachmentContentNotFoundException(String message) {
		super(message);
	}
	
	public AttachmentContentNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public AttachmentContentNotFoundException(Throwable cause) {
		super(cause);
	}
	
}
