/*
 * Unchecked exception of the Excel export, with a message and an optional cause.
 */
package com.obdenix.sab.utils.excel;

/**
 * Excel 导出的异常, 非受检.
 */
public class ExcelExportException extends RuntimeException {

    public ExcelExportException(String message) {
        super(message);
    }

    public ExcelExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
