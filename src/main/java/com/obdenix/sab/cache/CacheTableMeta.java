/*
 * Holds what SQLCommander records about one load: the SQL text, the target table name and the load
 * time in milliseconds.
 */
package com.obdenix.sab.cache;

public class CacheTableMeta
{
    public CacheTableMeta()
    {

    }

    private String targetTable;
    private String sqlStmt;
    private long execTime;

    public long getExecTime()
    {
        return execTime;
    }

    public void setExecTime(long execTime)
    {
        this.execTime = execTime;
    }

    public void setTargetTable(String targetTable)
    {
        // Stored upper-cased, so 'orders' reads back as 'ORDERS'; null throws
        // NullPointerException.
        this.targetTable = targetTable.toUpperCase();
    }

    public void setSqlStmt(String sqlStmt)
    {
        this.sqlStmt = sqlStmt;
    }

    public String getSqlStmt()
    {
        return sqlStmt;
    }

    public String getTargetTable()
    {
        return targetTable;
    }
}
