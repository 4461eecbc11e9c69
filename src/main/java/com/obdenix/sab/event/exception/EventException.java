/*
 * Callers must catch or declare this exception. It carries a message and, optionally, a cause.
 */
package com.obdenix.sab.event.exception;

/**
 * 事件发布与监听的异常, 受检.
 */
public class EventException extends Exception {

	public EventException(String message) {
		super(message);
	}

	public EventException(String message, Throwable cause) {
		super(message, cause);
	}
}
