/*
 * Spring DataAccessException subtype that carries only a message.
 */
package com.obdenix.dao.exception;

import org.springframework.dao.DataAccessException;

public class EmptyDataException extends DataAccessException{

    public EmptyDataException(String msg) {
        super(msg);
    }

}
