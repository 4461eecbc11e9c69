/*
 * Unchecked exception of the cache code, thrown with a message, a cause, or both.
 */
package com.obdenix.sab.cache.exception;

/**
 * 缓存子系统的异常, 非受检.
 */
public class CacheException extends RuntimeException {

	public CacheException(String message) {
		super(message);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}
}
