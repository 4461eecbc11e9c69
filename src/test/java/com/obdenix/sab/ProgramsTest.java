/*
 * Runs each shipped program or example through its main and checks what it leaves behind. For
 * programs run in a child JVM, it checks the exit code and output. For the others, it checks the
 * written .xls or RTF file, or the captured console output. The SOAP tests start their service's
 * main first, so the client has an endpoint to call.
 */
package com.obdenix.sab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdenix.sab.common.dataset.TestSOAP;
import com.obdenix.sab.common.dataset.TestSOAP2;
import com.obdenix.sab.utils.excel.TestExcelExport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.tempuri.SecurityWebService;
import org.tempuri.WordTmplWS;

/** The programs and the example, each started by its own main as the README starts it. */
public class ProgramsTest {

	/** Runs a main class in a child JVM with this JVM's flags and class path; gives exit code and output. */
	private static String runChild(String mainClass) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// The child gets this JVM's flags and class path, so it loads the same classes and
		// resources.
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output is read fully before waitFor, so a child that writes a lot never blocks on a full
		// pipe. The exit code leads the result, which is why tests check that it starts with 0 and
		// a newline.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		return p.waitFor() + "\n" + out;
	}

	@Test
	public void readXmlExitsZero() throws Exception {
		String result = runChild("com.obdenix.sab.common.dataset.TestReadXML");
		assertTrue(result, result.startsWith("0\n"));
	}

	@Test
	public void excelExportWritesTwoRows() throws Exception {
		File file = new File("c:\\testExport.xls");
		try {
			TestExcelExport.main(new String[0]);
			HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheet("testSheet");
			// getLastRowNum is zero-based, so 2 means three rows, numbered 0 to 2; rows 1 and 2
			// are checked.
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("测试中文", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals(15, sheet.getRow(1).getCell(3).getNumericCellValue(), 0);
		} finally {
			file.delete();
			new File("c:\\").delete();
		}
	}

	@Test
	public void soapWritesDocumentOfDataSet() throws Exception {
		WordTmplWS.main(new String[0]);
		File file = new File("c:\\test.doc");
		try {
			TestSOAP.main(new String[0]);
			// RTF is plain ASCII text, so each field is found as a literal line ending in the par
			// control word.
			String doc = new String(Files.readAllBytes(file.toPath()), "US-ASCII");
			assertTrue(doc, doc.startsWith("{\\rtf1"));
			assertTrue(doc, doc.contains("doctypeid: 6\\par"));
			assertTrue(doc, doc.contains("StkCode: 000001\\par"));
			assertTrue(doc, doc.contains("QuoteEndDate: 2006-04-27\\par"));
		} finally {
			file.delete();
		}
	}

	@Test
	public void soap2PrintsAnswer() throws Exception {
		SecurityWebService.main(new String[0]);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped only around TestSOAP2.main and restored in the finally block, so
		// later tests print to the real console even if it throws.
		System.setOut(new PrintStream(out, true));
		try {
			TestSOAP2.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().endsWith("createDoc4j(abc): 3 characters" + System.lineSeparator()));
	}

	@Test
	public void userMgrExampleRunsThrough() throws Exception {
		// Running in a child JVM lets the example end with its own exit code, which must be 0.
		String result = runChild("com.obdenix.sab.example.UserMgrExample");
		assertTrue(result, result.startsWith("0\n"));
		assertTrue(result, result.contains("event: user demo registered"));
		assertTrue(result, result.contains("after logon: online true"));
		assertTrue(result, result.contains("after logoff: online false"));
	}
}
