/*
 * Builds an .xls workbook from an ordered list of sheet descriptions and writes it to a stream or
 * to a file under a directory. Callers fill the list through addSheet or setSheet, then call
 * exportToFile or write. Each of those calls rebuilds the workbook from the list as it stands.
 * createWorkbook turns every non-null entry into a sheet. fillSheetData writes a header row of
 * column names and then one row per data map. setCellValue picks the cell type from the Java type
 * of each value and shares one lazily made date style per workbook.
 */
package com.obdenix.sab.utils.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel 导出类
 */
public class ExcelExporter {
    /**
     * 导出文件名称
     */
    private String              fileName;
    /**
     * 导出路径（在硬盘上的绝对路径）
     */
    private String              exportPath;
    /**
     * Sheets in output order. setSheet may leave null slots, and createWorkbook skips them, so a
     * gap does not become an empty sheet.
     */
    private ArrayList<ExcelSheet> excelSheet = new ArrayList<ExcelSheet>();
    /**
     * The one date style of the workbook being built; an .xls workbook holds at most 4000 styles.
     */
    private HSSFCellStyle dateStyle;

    public ExcelExporter(String fileName) {
        this.fileName = fileName;
    }

    public ExcelExporter(String exportPath, String fileName) {
        this.exportPath = exportPath;
        this.fileName = fileName;
    }

    public ExcelExporter() {
    }

    public void addSheet(ExcelSheet sheet) {
        excelSheet.add(sheet);
    }

    public void setSheet(ExcelSheet sheet, int index) {
        // Pads with nulls until index is a valid position, then replaces that slot. For example,
        // with size 1 and index 3 it adds three nulls and then sets slot 3.
        while (index > excelSheet.size() - 1) {
            excelSheet.add(null);
        }
        excelSheet.set(index, sheet);
    }

    public void clearSheet() {
        excelSheet.clear();
    }

    public ExcelSheet getSheet(int index) {
        // An index past the end returns null instead of throwing, and a padded slot from setSheet
        // also returns null.
        if (index < excelSheet.size()) {
            return excelSheet.get(index);
        }
        return null;
    }

    public Iterator<ExcelSheet> getIterator() {
        return excelSheet.iterator();
    }

    public int getSize() {
        return excelSheet.size();
    }

    /**
     * 导出至文件
     * @throws ExcelExportException
     */
    public void exportToFile() throws ExcelExportException {
        // These checks throw before the try block, so their messages reach the caller unwrapped.
        if (StringUtils.isBlank(fileName)) {
            throw new ExcelExportException("文件名属性不能为空");
        }
        if (StringUtils.isBlank(exportPath)) {
            throw new ExcelExportException("导入路径不能为空");
        }
        try {
            exportPath = exportPath.trim();
            File file = new File(exportPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Adds a separator only when the path lacks one before the trimmed file name is
            // appended. For example, /tmp/out becomes /tmp/out/, while a path ending in a
            // backslash is left as it is.
            if (!exportPath.endsWith("\\") && !exportPath.endsWith("/")) {
                exportPath = exportPath + "/";
            }
            file = new File(exportPath + fileName.trim());
            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream is closed in finally even when writing fails. Any exception in this
            // block, including one from directory or file creation, is wrapped in
            // ExcelExportException.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                write(fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            throw new ExcelExportException("导出失败", e);
        }
    }

    /**
     * Builds a fresh workbook and writes it to os without closing it, so the caller keeps
     * ownership of the stream.
     */
    public void write(OutputStream os) throws ExcelExportException {
        try {
            HSSFWorkbook wb = createWorkbook();
            wb.write(os);
        } catch (Exception e) {
            throw new ExcelExportException("导出失败", e);
        }
    }
        
    private HSSFWorkbook createWorkbook() {
        HSSFWorkbook workbook = new HSSFWorkbook();
        // A cell style belongs to one workbook, so the date style from an earlier build is dropped
        // and made again on first use.
        dateStyle = null;
        for (int i=0; i<excelSheet.size(); i++) {
            ExcelSheet sheet = excelSheet.get(i);
            if (sheet != null) {
                // Sheets are created in list order, so a null entry shifts every later sheet down
                // by one index in the workbook.
                HSSFSheet sfSheet = workbook.createSheet();
                workbook.setSheetName(workbook.getSheetIndex(sfSheet), sheet.getSheetName());
                fillSheetData(sfSheet, sheet, workbook);
            }
        }
        return workbook;
    }
    
    private void fillSheetData(HSSFSheet sfSheet, ExcelSheet sheet, HSSFWorkbook wb) {
        // Row 0 holds the column names, and data row i goes to sheet row i+1. The column list
        // fixes both the order of cells and which map keys are read.
        HSSFRow rowTitle = sfSheet.createRow(0);
        for (short i=0; i<sheet.getColumnNameList().size(); i++) {
            String columnName = sheet.getColumnNameList().get(i);
            HSSFCell cell = rowTitle.createCell(i);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(new HSSFRichTextString(columnName));
        }
        
        for (int i=0; i<sheet.getDataList().size(); i++) {
            HSSFRow row = sfSheet.createRow(i+1);
            Map<String, Object> rowMap = sheet.getDataList().get(i);
            for (short j=0; j<sheet.getColumnNameList().size(); j++) {
                String columnName = sheet.getColumnNameList().get(j);
                HSSFCell cell = row.createCell(j);
                // A key missing from the map gives null, which setCellValue turns into a blank
                // cell. Map keys that are not in the column list are never read.
                Object value = rowMap.get(columnName);
                setCellValue(cell, value, wb);
            }
        }
    }
    
    /**
     * A value of any type other than String, Boolean, Number or Date falls through every branch
     * and leaves the cell as created, with no value.
     */
    private void setCellValue(HSSFCell cell, Object value, HSSFWorkbook wb) {
        if (value == null) {
            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
        }
        else {
            if (value instanceof String) {
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                cell.setCellValue(new HSSFRichTextString((String)value));
            }
            else if (value instanceof Boolean) {
                cell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
                cell.setCellValue((Boolean)value);
            }
            else if (value instanceof Number) {
                cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                // Every Number is stored as a double, so Integer 15 is written as the numeric
                // value 15.0.
                cell.setCellValue(((Number)value).doubleValue());
            }
            else if (value instanceof Date) {
                // Created on the first date cell of a build and reused for every later date cell
                // in any sheet of that workbook.
                if (dateStyle == null) {
                    dateStyle = wb.createCellStyle();
                    dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm"));
                }
                cell.setCellStyle(dateStyle);
                cell.setCellValue((Date)value);
            }
        }
    }
    
    /**
     * 获取导出路径
     */
    public String getExportPath() {
        return exportPath;
    }

    /**
     * 设置导出路径
     */
    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    /**
     * 获取文件名称
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件名称
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
