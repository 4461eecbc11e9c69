/*
 * Builds one-row ExcelSheets, writes them through ExcelExporter to a file or a stream, and reads
 * the bytes back with POI's HSSFWorkbook. It checks sheet names and order, the title row, the cell
 * type each kind of value gets and dates stored as formatted numbers. It also checks replacing a
 * sheet at an index and the messages for a missing path or file name. Row 0 holds the column names
 * and data start at row 1.
 */
package com.obdenix.sab.utils.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DateUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelExporterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The row has no value for the Missing column and an extra NotAColumn key, so tests can check
	 * that an absent value gives a blank cell and that keys outside the column list are not
	 * written.
	 */
	private ExcelSheet sheet(String name, Object... values) {
		ExcelSheet sheet = new ExcelSheet(name);
		sheet.setColumnNameList(Arrays.asList("S", "D", "N", "B", "Missing"));
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("S", values[0]);
		row.put("D", values[1]);
		row.put("N", values[2]);
		row.put("B", values[3]);
		row.put("NotAColumn", "x");
		sheet.getDataList().add(row);
		return sheet;
	}

	@Test
	public void exportToFileCreatesFolderAndFile() throws Exception {
		File dir = new File(tmp.getRoot(), "out");
		// The path is padded with spaces and its folder does not exist yet; the test expects the
		// exporter to trim the path and create the folder before writing a.xls.
		ExcelExporter exporter = new ExcelExporter(" " + dir.getPath() + " ", "a.xls");
		exporter.addSheet(sheet("testSheet", "测试中文", new Date(), 12.56, true));
		exporter.exportToFile();
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(new File(dir, "a.xls")));
		assertEquals("testSheet", wb.getSheetName(0));
		assertEquals("测试中文", wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void writeToStreamCellTypesAndSheetOrder() throws Exception {
		// A fixed instant in milliseconds; the value read back must equal it exactly, so the date
		// survives the round trip through Excel's numeric form to the millisecond.
		Date date = new Date(1146096000000L);
		ExcelExporter exporter = new ExcelExporter();
		exporter.addSheet(sheet("first", "text", date, Integer.valueOf(15), Boolean.FALSE));
		exporter.addSheet(sheet("second", "t2", date, 13.56, true));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.write(out);

		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals("first", wb.getSheetName(0));
		assertEquals("second", wb.getSheetName(1));
		HSSFRow title = wb.getSheetAt(0).getRow(0);
		assertEquals("S", title.getCell(0).getStringCellValue());
		// getLastCellNum is one past the last cell index, so 5 means cells 0 to 4: one per listed
		// column and none for NotAColumn.
		assertEquals(5, title.getLastCellNum());
		HSSFRow row = wb.getSheetAt(0).getRow(1);
		assertEquals(HSSFCell.CELL_TYPE_STRING, row.getCell(0).getCellType());
		HSSFCell dateCell = row.getCell(1);
		assertEquals(HSSFCell.CELL_TYPE_NUMERIC, dateCell.getCellType());
		// Excel stores a date as a number, and only the date format on its style makes it read
		// back as a date.
		assertEquals("m/d/yy h:mm", dateCell.getCellStyle().getDataFormatString());
		assertTrue(DateUtil.isCellDateFormatted(dateCell));
		assertEquals(date, dateCell.getDateCellValue());
		assertEquals(15.0, row.getCell(2).getNumericCellValue(), 0.0);
		assertEquals(HSSFCell.CELL_TYPE_BOOLEAN, row.getCell(3).getCellType());
		assertEquals(false, row.getCell(3).getBooleanCellValue());
		// The Missing column has no value, yet its cell exists and is blank.
		assertEquals(HSSFCell.CELL_TYPE_BLANK, row.getCell(4).getCellType());
		assertEquals(5, row.getLastCellNum());
		assertEquals(13.56, wb.getSheetAt(1).getRow(1).getCell(2).getNumericCellValue(), 0.0);
	}

	@Test
	public void setSheetAtIndexThenWrite() throws Exception {
		ExcelExporter exporter = new ExcelExporter();
		// Both calls use index 1; the test expects getSize to report 2 but the written workbook to
		// hold one sheet named stock, so the second call replaced the first.
		exporter.setSheet(sheet("old", "s", null, 1, true), 1);
		exporter.setSheet(sheet("stock", "s", null, 1, true), 1);
		assertEquals(2, exporter.getSize());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.write(out);
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, wb.getNumberOfSheets());
		assertEquals("stock", wb.getSheetName(0));
	}

	@Test
	public void fiveThousandDatesInOneWorkbook() throws Exception {
		// 5000 rows share one map, each holding a date, and row 5000 is the last data row because
		// the title takes row 0. An .xls workbook allows only about 4000 cell styles, so HSSF
		// would throw if a new style were made for every date cell.
		ExcelSheet dates = sheet("dates", "s", new Date(0), 1, true);
		for (int i = 1; i < 5000; i++) {
			dates.getDataList().add(dates.getDataList().get(0));
		}
		ExcelExporter exporter = new ExcelExporter();
		exporter.addSheet(dates);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.write(out);
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(new Date(0), wb.getSheetAt(0).getRow(5000).getCell(1).getDateCellValue());
	}

	@Test
	public void blankNameOrPathFails() {
		File dir = new File(tmp.getRoot(), "never");
		// messages[i] is the message expected for cases[i]: a blank file name with a real path,
		// then an empty path; the check on dir afterwards shows neither attempt created the
		// folder.
		String[][] cases = { { dir.getPath(), " " }, { "", "a.xls" } };
		String[] messages = { "文件名属性不能为空", "导入路径不能为空" };
		for (int i = 0; i < cases.length; i++) {
			try {
				new ExcelExporter(cases[i][0], cases[i][1]).exportToFile();
				fail();
			} catch (ExcelExportException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
		assertEquals(false, dir.exists());
	}
}
