/*
 * Data of one sheet. columnNameList gives the column order, and each row map is read by those
 * names. The getters return the live lists, so rows and columns can be added in place, and the
 * setters replace the lists.
 */
package com.obdenix.sab.utils.excel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个工作表: 列名按顺序, 每行数据是列名到值的映射.
 */
public class ExcelSheet {
    private String sheetName;
    private List<String> columnNameList = new ArrayList<String>();
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    public ExcelSheet(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }

    public List<String> getColumnNameList() {
        return columnNameList;
    }

    public void setColumnNameList(List<String> columnNameList) {
        this.columnNameList = columnNameList;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }
}
