/*
 * Unchecked exception for a metadata object property, built from a message alone or from a message
 * with its cause.
 */
package com.obdenix.sab.metadb.exception;

/**
 * 元数据对象属性的异常, 非受检.
 */
public class MetaDBPropertyException extends RuntimeException {

    public MetaDBPropertyException(String message) {
        super(message);
    }

    public MetaDBPropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
