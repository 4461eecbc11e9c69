/*
 * Binds the generic BLOB save and read of OracleDataSourceHelper to the CONTENT column of
 * ATTACHMENT, keyed by OBJID. Callers pass a row id and a stream, and the parent does all
 * connection and LOB work.
 */
package com.obdenix.sab.db.oracle;

import java.io.InputStream;

import oracle.jdbc.pool.OracleDataSource;

import org.springframework.context.ApplicationContext;

/**
 * 用于录入查询 ATTACHMENT 表 CONTENT 字段的 Blob 内容
 * @see OracleDataSourceHelper
 */
public class AttachmentContentHelper extends OracleDataSourceHelper {
    private String tablename = "ATTACHMENT";
    private String blobColumnName = "CONTENT";
    private String pkColumnName = "OBJID";

    public AttachmentContentHelper() {
        super();
    }

    public AttachmentContentHelper(ApplicationContext context) {
        super(context);
    }

    public AttachmentContentHelper(OracleDataSource dataSource) {
        super(dataSource);
    }

    /**
     * The stream is read to its end but never closed here, so the caller still owns it.
     */
    public void saveContent(int id, InputStream is) throws Exception {
        super.saveBlobContent(id, is, tablename, blobColumnName, pkColumnName);
    }

    /**
     * Returns an in-memory copy that stays readable after the connection closes. It is null when
     * no row has this OBJID or its CONTENT is null.
     */
    public InputStream getContent(int id) throws Exception {
        return super.getBlobContent(id, tablename, blobColumnName, pkColumnName);
    }
}
