/*
 * Subclasses read these protected fields directly. Nothing is checked here, so pageSize stays 0
 * and startPage stays 1 until they are set.
 */
package com.obdenix.sab.db;

/**
 * Holds the query, its parameters, the paging and the row callback of a paged iterator.
 */
public abstract class AbstractDbIterator implements DbIterator {
    protected String sql;
    protected Object[] params;
    protected int pageSize;
    /**
     * Stays 1 when setStartPage is never called.
     */
    protected int startPage = 1;
    protected IRowCallbackHandler rowCallbackHandler;

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setParams(Object[] params) {
        // The array is held by reference, not copied, so later changes to it reach the iterator.
        this.params = params;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setRowCallbackHandler(IRowCallbackHandler rowCallbackHandler) {
        this.rowCallbackHandler = rowCallbackHandler;
    }
}
