/*
 * Plain bean with a public no-arg constructor and a getter and setter per field, the shape the
 * stub's bean serializer needs. Until they are set, verifyResult is false and errorCode and
 * errorMsg are null.
 */
package com.obdenix.sab.usermgr.remote;

/**
 * Verifier 服务返回的结果.
 */
public class VerifyResult implements java.io.Serializable {
    private boolean verifyResult;
    private java.lang.String errorCode;
    private java.lang.String errorMsg;

    public VerifyResult() {
    }

    public boolean isVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(boolean verifyResult) {
        this.verifyResult = verifyResult;
    }

    public java.lang.String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(java.lang.String errorCode) {
        this.errorCode = errorCode;
    }

    public java.lang.String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(java.lang.String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
