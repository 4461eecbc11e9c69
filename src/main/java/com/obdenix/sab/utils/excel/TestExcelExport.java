/*
 * Manual run that builds a one-sheet export with five columns, one per supported value type
 * (String, Date, Double, Integer, Boolean). It fills two rows, one holding a non-ASCII string, and
 * writes them as testExport.xls under c:\ through exportToFile.
 */
package com.obdenix.sab.utils.excel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestExcelExport {

    public static void main(String[] args) {
        ExcelExporter exporter = new ExcelExporter("c:\\", "testExport.xls");
        ExcelSheet sheet = new ExcelSheet("testSheet");
        String column1 = "ColumnString";
        String column2 = "ColumnDate";
        String column3 = "ColumnDouble";
        String column4 = "ColumnInt";
        String column5 = "ColumnBoolean";
        // The list order sets the column order in the sheet. Each HashMap row is read by these
        // names, so the map's own iteration order does not matter.
        List<String> columnNames = new ArrayList<String>();
        columnNames.add(column1);
        columnNames.add(column2);
        columnNames.add(column3);
        columnNames.add(column4);
        columnNames.add(column5);
        sheet.setColumnNameList(columnNames);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Map<String, Object> row1 = new HashMap<String, Object>();
        row1.put(column1, "TestString");
        row1.put(column2, new Date());
        row1.put(column3, new Double(12.56));
        row1.put(column4, new Integer(15));
        row1.put(column5, true);
        rows.add(row1);
        Map<String, Object> row2 = new HashMap<String, Object>();
        row2.put(column1, "测试中文");
        row2.put(column2, new Date());
        row2.put(column3, new Double(13.56));
        row2.put(column4, new Integer(13));
        row2.put(column5, false);
        rows.add(row2);
        sheet.setDataList(rows);
        exporter.addSheet(sheet);
        exporter.exportToFile();
    }

}
