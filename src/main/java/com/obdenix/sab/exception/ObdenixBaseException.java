/*
 * Checked wrapper that accepts only another Exception; with no message argument, its message
 * becomes the cause's toString.
 */
package com.obdenix.sab.exception;

public class ObdenixBaseException extends Exception {
    public ObdenixBaseException(Exception e) {
        super(e);
    }
}
