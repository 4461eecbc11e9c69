/*
 * Remote contract that checks a verification code for an id and returns a VerifyResult.
 */
package com.obdenix.sab.usermgr.remote;

public interface IVerifier extends java.rmi.Remote {
    public VerifyResult verfiy(java.lang.String id, java.lang.String verifyCode) throws java.rmi.RemoteException;
}
