/*
 * Unchecked metadata database exception; it always carries both a message and a cause.
 */
package com.obdenix.sab.metadb.exception;

/**
 * 元数据库的异常, 非受检.
 */
public class MetaDBException extends RuntimeException {

    public MetaDBException(String message, Throwable cause) {
        super(message, cause);
    }
}
