/*
 * Stand-in for the Word-template SOAP service WordTmplWS/WordTmpl.asmx on localhost:9999, which
 * cannot be had. createDoc4j(doctypeid, getDataUrl, dsString) decodes dsString (Base64 of a
 * DataSet's XML), and answers, Base64-encoded, an RTF document (Word opens it) with a line for
 * the document type and one "name: value" line for each value of the data set.
 */
package org.tempuri;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WordTmplWS extends AsmxStandIn {

    public static void main(String[] args) throws Exception {
        serve(9999, "/WordTmplWS/WordTmpl.asmx", new WordTmplWS());
    }

    protected String answer(Map<String, String> params) throws Exception {
        byte[] xml = Base64.getMimeDecoder().decode(params.get("dsString"));
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getElementsByTagName("*");
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0 ");
        rtf.append(rtfText("doctypeid: " + params.get("doctypeid"))).append("\\par\n");
        for (int i = 0; i < elements.getLength(); i++) {
            Element value = (Element) elements.item(i);
            if (value.getElementsByTagName("*").getLength() == 0) {
                rtf.append(rtfText(value.getTagName() + ": " + value.getTextContent())).append("\\par\n");
            }
        }
        return Base64.getEncoder().encodeToString(rtf.append("}").toString().getBytes("US-ASCII"));
    }

    /** RTF text: \ { } escaped, characters past ASCII as \\uN? */
    private static String rtfText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c > 127) {
                sb.append("\\u").append((int) (short) c).append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
