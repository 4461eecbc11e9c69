/*
 * Abstract middle layer below ObdenixException; each concrete subclass must still supply the error
 * part that getCode appends last.
 */
package com.obdenix.sab.exception;

public abstract class ObdenixAppException extends ObdenixException {
	public ObdenixAppException() {
    }

    public ObdenixAppException(String msg) {
        super(msg);
    }
    /**
     * 取二级错误代码，应用层的错误代码为01
     */
    public String getSubModualCode() {
        return "01";
    }
}
