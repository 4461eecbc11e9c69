/*
 * Stand-in for the security SOAP service UserWeb/webservice/SecurityWebService.asmx on
 * localhost:9998, which cannot be had. createDoc4j(dsXml) answers a string built from dsXml:
 * the text it was sent and its length.
 */
package org.tempuri;

import java.util.Map;

public class SecurityWebService extends AsmxStandIn {

    public static void main(String[] args) throws Exception {
        serve(9998, "/UserWeb/webservice/SecurityWebService.asmx", new SecurityWebService());
    }

    protected String answer(Map<String, String> params) throws Exception {
        String dsXml = params.get("dsXml");
        return "createDoc4j(" + dsXml + "): " + dsXml.length() + " characters";
    }
}
