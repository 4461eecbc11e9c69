/*
 * Manual Axis client that builds a one-row DataSet and Base64-encodes its XML. It sends that text
 * as the third argument of a remote SOAP operation and writes the returned bytes to a local file.
 * The XML it sends has the form <Values><Value><Title>…</Title>…</Value></Values>.
 */
package com.obdenix.sab.common.dataset;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;

import sun.misc.BASE64Encoder;

public class TestSOAP {
	public static void main(String[] args) throws Exception {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new URL(
				"http://localhost:9999/WordTmplWS/WordTmpl.asmx"));
		// The order of the three parameters declared below must match the argument array passed to
		// invoke: an int, a URL string, then the encoded data set.
		call.setOperationName(new QName("http://tempuri.org/", "createDoc4j"));
		call.addParameter(new QName("http://tempuri.org/", "doctypeid"),
				XMLType.XSD_INT, ParameterMode.IN);
		call.addParameter(new QName("http://tempuri.org/", "getDataUrl"),
				XMLType.XSD_STRING, ParameterMode.IN);
		call.addParameter(new QName("http://tempuri.org/", "dsString"),
				XMLType.XSD_STRING, ParameterMode.IN);
		// A base64 return type makes invoke return a byte[], which the cast further down relies
		// on.
		call.setReturnType(XMLType.XSD_BASE64);
		call.setUseSOAPAction(true);
		// Turns off xsi:type attributes on the parameters sent.
		call.setProperty("sendXsiTypes", false);
		call.setSOAPActionURI("http://tempuri.org/createDoc4j");

		// These names become the root and row tag names in the written XML.
		DataSet ds = new DataSet("Values");
		DataTable dt = new DataTable("Value");
		ds.addDataTable(dt);
		DataRow dr = new DataRow();
		dr.addValue("DataURL", "http://192.168.1.100:8015/WordComApp/DataRequest.asmx");
		dr.addValue("Title", "测试报告");
		dr.addValue("SecondTitle", "测试副标题");
		dr.addValue("AuthorId", "34");
		dr.addValue("StkCode", "000001");
		dr.addValue("MktCode", "2");
		dr.addValue("StkName", "深发展A");
		dr.addValue("IndustryName", "银行业");
		dr.addValue("IndustryCode", "010901");
		dr.addValue("InvestRank", "20");
		dr.addValue("InvestRankName", "买入");
		dr.addValue("TargetPriceHigh", "12");
		dr.addValue("QuoteBeginDate", "2005-04-27");
		dr.addValue("QuoteEndDate", "2006-04-27");
		dr.addValue("CmprCodeList", "000001");
		dr.addValue("CmprMktList", "1");
		dr.addValue("CmprNameList", "上证指数");
		// The row must be added before writeXML, which serializes only rows already in the table.
		dt.addDataRow(dr);
		BASE64Encoder en = new BASE64Encoder();
		call.setEncodingStyle(null);
		call.setOperationUse(Use.getUse("encoded"));
		// getBytes() uses the platform default charset, so the bytes of the Chinese values depend
		// on it; the empty second argument fills the URL parameter.
		byte[] document = (byte[]) call.invoke(new Object[] { 6, "",
				en.encode(ds.writeXML().getBytes()) });

		File file = new File("c:\\test.doc");
		if (!file.exists()) {
			file.createNewFile();
		}
		// The stream is opened without append mode, so any previous content of the file is
		// replaced.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(document);
		fos.flush();
		fos.close();
	}
}
