/*
 * JAX-RPC service contract that gives the Verifier endpoint address and returns IVerifier proxies,
 * either for the default address or for a given URL.
 */
package com.obdenix.sab.usermgr.remote;

public interface IVerifierService extends javax.xml.rpc.Service {
    public java.lang.String getVerifierAddress();

    public com.obdenix.sab.usermgr.remote.IVerifier getVerifier() throws javax.xml.rpc.ServiceException;

    public com.obdenix.sab.usermgr.remote.IVerifier getVerifier(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
