/*
 * Client side of the Verifier call. The constructor stores the endpoint and service in the Axis
 * Stub. Each verfiy call builds a new Call against that endpoint, sends id and verifyCode as
 * xsd:string, and maps the reply back into a VerifyResult bean.
 */
package com.obdenix.sab.usermgr.remote;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * IVerifierServiceLocator 生成的客户端桩: 在 urn:Verifier 命名空间调用 verfiy 操作.
 */
public class VerifierSoapBindingStub extends org.apache.axis.client.Stub implements com.obdenix.sab.usermgr.remote.IVerifier {
    private static final String NAMESPACE = "urn:Verifier";

    public VerifierSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super.service = service;
        super.cachedEndpoint = endpointURL;
    }

    public VerifyResult verfiy(java.lang.String id, java.lang.String verifyCode) throws java.rmi.RemoteException {
        QName resultQName = new QName(NAMESPACE, "VerifyResult");
        Call call;
        try {
            // A ServiceException from creating the Call is rethrown as AxisFault, which is a
            // RemoteException, so verfiy keeps its throws clause.
            call = super._createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
        call.setTargetEndpointAddress(super.cachedEndpoint);
        // The bean serializer and deserializer registered under urn:Verifier/VerifyResult turn the
        // reply's complex type into a VerifyResult through its setters.
        call.registerTypeMapping(VerifyResult.class, resultQName,
                new BeanSerializerFactory(VerifyResult.class, resultQName),
                new BeanDeserializerFactory(VerifyResult.class, resultQName));
        call.setOperationName(new QName(NAMESPACE, "verfiy"));
        call.addParameter("id", XMLType.XSD_STRING, ParameterMode.IN);
        call.addParameter("verifyCode", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(resultQName, VerifyResult.class);
        // The array order must follow the addParameter order: id first, then verifyCode.
        return (VerifyResult) call.invoke(new Object[] {id, verifyCode});
    }
}
