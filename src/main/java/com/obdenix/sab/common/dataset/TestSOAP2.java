/*
 * Manual Axis client that calls a one-parameter SOAP 1.1 operation with the string "abc" and
 * prints what comes back. Its structure matches TestSOAP but does not use DataSet.
 */
package com.obdenix.sab.common.dataset;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.soap.SOAP11Constants;

import sun.misc.BASE64Encoder;

public class TestSOAP2 {
	public static void main(String[] args) throws Exception {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call
				.setTargetEndpointAddress(new URL(
						"http://localhost:9998/UserWeb/webservice/SecurityWebService.asmx"));
		QName qName = new QName("http://tempuri.org/", "createDoc4j");
		call.setOperationName(qName);
		call.setOperationUse(Use.getUse("encoded"));
		call.addParameter(new QName("http://tempuri.org/", "dsXml"),
				XMLType.XSD_STRING, ParameterMode.IN);
		// A string return type makes invoke return a String, which is printed as is.
		call.setReturnType(XMLType.XSD_STRING);

		call.setUseSOAPAction(true);
		// Forces SOAP 1.1 envelopes for this call.
		call.setSOAPVersion(new SOAP11Constants());
		call.setSOAPActionURI("http://tempuri.org/createDoc4j");
		BASE64Encoder en = new BASE64Encoder();
		call.setProperty("sendXsiTypes", false);
		Object obj = call.invoke(new Object[] { "abc" });
		System.out.println(obj);
	}
}
