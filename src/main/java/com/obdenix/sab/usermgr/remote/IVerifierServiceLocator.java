/*
 * Client-side Apache Axis locator that builds VerifierSoapBindingStub proxies for its single port,
 * named "Verifier". The endpoint address and the WSDD port name are mutable fields that start as a
 * localhost URL and "Verifier", and each stub reads them when it is made, so set them before
 * calling getVerifier or getPort. getVerifier() parses the address and passes it to
 * getVerifier(URL). getPort picks a stub by interface or by port name, and setEndpointAddress
 * accepts only the Verifier port name.
 */
package com.obdenix.sab.usermgr.remote;

public class IVerifierServiceLocator extends org.apache.axis.client.Service implements com.obdenix.sab.usermgr.remote.IVerifierService {

    public IVerifierServiceLocator() {
    }


    public IVerifierServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public IVerifierServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for Verifier
    private java.lang.String Verifier_address = "http://localhost/services/Verifier";

    public java.lang.String getVerifierAddress() {
        return Verifier_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String VerifierWSDDServiceName = "Verifier";

    public java.lang.String getVerifierWSDDServiceName() {
        return VerifierWSDDServiceName;
    }

    public void setVerifierWSDDServiceName(java.lang.String name) {
        VerifierWSDDServiceName = name;
    }

    public com.obdenix.sab.usermgr.remote.IVerifier getVerifier() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address becomes a ServiceException here rather than a null return.
            endpoint = new java.net.URL(Verifier_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getVerifier(endpoint);
    }

    public com.obdenix.sab.usermgr.remote.IVerifier getVerifier(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            com.obdenix.sab.usermgr.remote.VerifierSoapBindingStub _stub = new com.obdenix.sab.usermgr.remote.VerifierSoapBindingStub(portAddress, this);
            _stub.setPortName(getVerifierWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault during stub construction yields null instead of an exception, so
            // callers of this method must check for null.
            return null;
        }
    }

    public void setVerifierEndpointAddress(java.lang.String address) {
        Verifier_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // This matches IVerifier or any subtype; a null argument throws NullPointerException
            // here, which the catch below turns into a ServiceException.
            if (com.obdenix.sab.usermgr.remote.IVerifier.class.isAssignableFrom(serviceEndpointInterface)) {
                com.obdenix.sab.usermgr.remote.VerifierSoapBindingStub _stub = new com.obdenix.sab.usermgr.remote.VerifierSoapBindingStub(new java.net.URL(Verifier_address), this);
                _stub.setPortName(getVerifierWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // A bad address or an AxisFault is wrapped and thrown here, whereas getVerifier(URL)
            // returns null for an AxisFault.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // This line is reached only when the interface is not IVerifier-compatible.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            // With no port name, the stub is chosen by interface alone.
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so QName("any", "Verifier") also returns the default
        // Verifier stub and ignores the interface argument.
        if ("Verifier".equals(inputPortName)) {
            return getVerifier();
        }
        else  {
            // Any other name still needs an IVerifier-compatible interface, and the stub then
            // takes the caller's port name instead of the WSDD name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:Verifier", "IVerifierService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built once, on the first call, and always holds exactly one QName,
        // urn:Verifier/Verifier.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:Verifier", "Verifier"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// This is an exact, case-sensitive match, so any other name throws.
if ("Verifier".equals(portName)) {
            setVerifierEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // The namespace is ignored and only the local part decides, and a null QName throws
        // NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
