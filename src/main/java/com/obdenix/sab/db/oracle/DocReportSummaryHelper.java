/*
 * Binds the generic CLOB save and read of OracleDataSourceHelper to the SUMMARY column of
 * DOCREPORT, keyed by OBJID. Callers pass only a row id and text, and the constructors only choose
 * how the parent gets its connection.
 */
package com.obdenix.sab.db.oracle;

import oracle.jdbc.pool.OracleDataSource;

import org.springframework.context.ApplicationContext;

/**
 * 用于录入查询 DOCREPORT 表 SUMMARY 字段的 Clob 内容
 * @see OracleDataSourceHelper
 */
public class DocReportSummaryHelper extends OracleDataSourceHelper {
    private String tablename = "DOCREPORT";
    private String clobColumnName = "SUMMARY";
    private String pkColumnName = "OBJID";

    public DocReportSummaryHelper() {
        super();
    }

    public DocReportSummaryHelper(ApplicationContext context) {
        super(context);
    }

    public DocReportSummaryHelper(OracleDataSource dataSource) {
        super(dataSource);
    }

    public void saveSummary(int id, String summary) throws Exception {
        super.saveClobContent(id, summary, tablename, clobColumnName, pkColumnName);
    }

    /**
     * Returns null when no row has this OBJID or its SUMMARY is null.
     */
    public String getSummary(int id) throws Exception {
        return super.getClobContent(id, tablename, clobColumnName, pkColumnName);
    }
}
