/*
 * Concrete leaf of the chain: every instance reports the same code, whatever message it is built
 * with.
 */
package com.obdenix.sab.exception;

public class ObdenixIllegalValueException extends ObdenixAppException {
	public ObdenixIllegalValueException() {
    }
    public ObdenixIllegalValueException(String msg) {
        super(msg);
    }
    /**
     * 取错误代码
     */
    public String getErrorCode() {
        return "0001";
    }
}
