/*
 * Fixes the module part of getCode for every subclass; the sub-module and error parts are still
 * left to classes further down.
 */
package com.obdenix.sab.exception;

public abstract class ObdenixException extends AbstractObdenixException {
	public ObdenixException() {
    }
    public ObdenixException(String msg) {
        super(msg);
    }

    /**
     * 返回 模块代码,SAB Platform的错误代码为01,即属于sab模块
     */
    public String getModualCode() {
    	return "01";
    }
}
