/*
 * Manual check that parses a fixed XML string with dom4j and loads it into a DataSet. The string
 * has the same Values/Value/column shape that TestSOAP writes. Nothing is printed, so the result
 * can only be inspected in a debugger.
 */
package com.obdenix.sab.common.dataset;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class TestReadXML {

	public static void main(String[] args) throws DocumentException {
		String data = "<Values>\n<Value>\n<StkCode>000001</StkCode>\n<QuoteEndDate>2006-04-27</QuoteEndDate>\n<CmprCodeList>000001</CmprCodeList>\n<SecondTitle>"
				+ "测试副标题"
				+ "</SecondTitle>\n<TargetPriceHigh>12</TargetPriceHigh>\n<StkName>"
				+ "深发展A"
				+ "</StkName>\n<InvestRankName>"
				+ "买入"
				+ "</InvestRankName>\n<QuoteBeginDate>2005-04-27</QuoteBeginDate>\n<IndustryName>"
				+ "银行业"
				+ "</IndustryName>\n<CmprMktList>1</CmprMktList>\n<CmprNameList>"
				+ "上证指数"
				+ "</CmprNameList>\n<InvestRank>20</InvestRank>\n<DataURL>http://192.168.1.100:8015/WordComApp/DataRequest.asmx</DataURL>\n<MktCode>2</MktCode>\n<IndustryCode>010901</IndustryCode>\n<AuthorId>34</AuthorId>\n<Title>"
				+ "测试报告"
				+ "</Title>\n</Value>\n</Values>";
		SAXReader reader = new SAXReader();
		Document doc = reader.read(new StringReader(data));
		// The empty name is replaced by the root element name "Values" during readXML.
		DataSet ds = new DataSet("");
		ds.readXML(doc.getRootElement());
		// Reached only if parsing succeeds; a malformed string throws DocumentException before
		// this point.
		System.exit(0);
	}

}
