/*
 * Binds the generic CLOB save and read of OracleDataSourceHelper to the SUMMARY column of
 * ATTACHMENTADDON, keyed by ID. Callers pass only a row id and text, and the constructors only
 * choose how the parent gets its connection.
 */
package com.obdenix.sab.db.oracle;

import oracle.jdbc.pool.OracleDataSource;

import org.springframework.context.ApplicationContext;

/**
 * 用于录入查询 ATTACHMENTADDON 表 SUMMARY 字段的 Clob 内容
 * @see OracleDataSourceHelper
 */
public class AttachmentAddonSummaryHelper extends OracleDataSourceHelper {
    private String tablename = "ATTACHMENTADDON";
    private String clobColumnName = "SUMMARY";
    private String pkColumnName = "ID";

    public AttachmentAddonSummaryHelper() {
        super();
    }

    public AttachmentAddonSummaryHelper(ApplicationContext context) {
        super(context);
    }

    public AttachmentAddonSummaryHelper(OracleDataSource dataSource) {
        super(dataSource);
    }

    /**
     * Replaces the whole SUMMARY of the row with this id. summary must not be null, because the
     * parent dereferences it to check its length.
     */
    public void saveSummary(int id, String summary) throws Exception {
        super.saveClobContent(id, summary, tablename, clobColumnName, pkColumnName);
    }

    public String getSummary(int id) throws Exception {
        return super.getClobContent(id, tablename, clobColumnName, pkColumnName);
    }
}
