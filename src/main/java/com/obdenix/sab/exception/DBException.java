/*
 * Unchecked, so database failures pass up without throws clauses. Property.save declares it
 * anyway.
 */
package com.obdenix.sab.exception;

/**
 * 数据库操作的异常, 非受检.
 */
public class DBException extends RuntimeException {

    public DBException(String message) {
        super(message);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBException(Throwable cause) {
        super(cause);
    }
}
