/*
 * Root of an unchecked exception family whose getCode joins three parts that subclasses supply.
 * ObdenixException fills the module part, ObdenixAppException the sub-module part, and concrete
 * classes such as ObdenixIllegalValueException the error part.
 */
package com.obdenix.sab.exception;

import com.obdenix.sab.common.ICode;

public abstract class AbstractObdenixException extends RuntimeException implements ICode{
	public AbstractObdenixException() {
    }

    public AbstractObdenixException(Throwable cause) {
        super(cause);
    }

    public AbstractObdenixException(String message) {
        super(message);
    }

    public AbstractObdenixException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getCode() {
        // Order is module, then sub-module, then error code; for ObdenixIllegalValueException this
        // gives "01" + "01" + "0001" = "01010001".
        StringBuffer _code = new StringBuffer();
        _code.append(getModualCode()).append(getSubModualCode()).append(getErrorCode());
        return _code.toString();
    }
    
    /**
     * Passes straight to RuntimeException, so the text is whatever a constructor passed, or null
     * from the no-argument one; getCode is never mixed in.
     */
    public String getMessage() {
    	return super.getMessage();
    }
}
