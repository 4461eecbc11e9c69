/*
 * Base of the two stand-ins for the .NET SOAP services (namespace http://tempuri.org/) that
 * TestSOAP and TestSOAP2 call and that cannot be had. It serves one path on 127.0.0.1, reads the
 * operation element of the request's SOAP body and its parameter elements, and answers
 * <operationResponse><operationResult>text</operationResult></operationResponse> with the text
 * the subclass computes from the parameters, or a soap:Fault (HTTP 500) when that fails.
 */
package org.tempuri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public abstract class AsmxStandIn implements HttpHandler {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The result text of the operation, from its parameters by local name. */
    protected abstract String answer(Map<String, String> params) throws Exception;

    protected static void serve(int port, String path, AsmxStandIn service) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, service);
        server.start();
        System.out.println(service.getClass().getSimpleName() + " listening on http://127.0.0.1:" + port + path);
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Node operation = request.getElementsByTagNameNS(SOAP_NS, "Body").item(0).getFirstChild();
            while (!(operation instanceof Element)) {
                operation = operation.getNextSibling();
            }
            Map<String, String> params = new HashMap<String, String>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String name = operation.getLocalName();
            body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                    + escape(answer(params)) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
