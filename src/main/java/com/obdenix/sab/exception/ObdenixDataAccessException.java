/*
 * Concrete subclass of Spring's abstract, unchecked DataAccessException, so data-layer failures
 * can be thrown as that type without choosing a more specific Spring subtype.
 */
package com.obdenix.sab.exception;

import org.springframework.dao.DataAccessException;

/**
 * <p>Title: 数据层异常</p>
 */
public class ObdenixDataAccessException extends DataAccessException {

    public ObdenixDataAccessException(String msg) {
        super(msg);
    }
    public ObdenixDataAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
