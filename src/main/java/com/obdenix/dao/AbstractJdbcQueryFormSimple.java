/*
 * Holds the state of a paged query and turns it into a count query and a row-window query over
 * rownum. Subclasses supply the base select through getTableName or getSelectSql. The where and
 * sort fragments and their bind values sit in protected fields that processSql resets. Set
 * nrOfElements before asking for row bounds, because getInternalPage clamps page against
 * getPageCount and writes the clamped page back.
 */
package com.obdenix.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.support.MutableSortDefinition;

public class AbstractJdbcQueryFormSimple implements Serializable {
    // 分页起始值
    protected int pageStartFrom = 1;
    /**
     * Total row count of the unpaged query; getPageCount, and so all page clamping, is derived
     * from it.
     */
    protected int nrOfElements;
    /**
     * When non-null, getRowStart and getRowEnd ignore page and return a window of pageSize rows
     * starting here.
     */
    protected Integer fixedRowStart;

    protected int page;
    protected int pageSize = 20;
    protected int resultSize;

    protected String sqlwhere;
    protected String sqlsort;
    protected List<Object> sqlParams;

    protected MutableSortDefinition sort = new MutableSortDefinition();

    public AbstractJdbcQueryFormSimple() {
        System.out.println("constructing AbstractJdbcQueryForm");
    }

    /**
     * 从0 或 1开始分页
     * 
     * @return 分页起始值
     */
    public int getPageStartFrom() {
        return pageStartFrom;
    }

    /**
     * @param pageStartFrom
     *            从0 或 1开始分页
     */
    public void setPageStartFrom(int pageStartFrom) {
        this.pageStartFrom = pageStartFrom;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getNrOfElements() {
        return nrOfElements;
    }

    public void setNrOfElements(int nrOfElements) {
        this.nrOfElements = nrOfElements;
    }

    public MutableSortDefinition getSort() {
        return sort;
    }

    public void setSort(MutableSortDefinition sort) {
        this.sort = sort;
    }

    /**
     * Rounds up, and no rows still give one page; pageSize must be non-zero. Example: with size 20,
     * 45 rows give 3 pages and 40 rows 2.
     */
    public int getPageCount() {
        return nrOfElements == 0 ? 1 : (nrOfElements + pageSize - 1) / pageSize;
    }

    /**
     * set table name in subclass
     * 
     * @return table name
     */
    protected String getTableName() {
        // Returns null by default; subclasses override it so that getSelectSql has a table to read
        // from.
        return null;
    }

    // 默认select sql，如需修改，请override子类中的该方法，如select * from (select ...)
    protected String getSelectSql() {
        System.out.println("getSelectSql");
        return "select * from " + getTableName();
    }

    /**
     * Appends where and order by only when their fragments are non-empty. Example: table T, where
     * "a=?" and sort "b" give select * from T where a=? order by b.
     */
    private String getFromSql() {
        System.out.println("getFromSql");
        String sql = getSelectSql();
        if (!StringUtils.isEmpty(sqlwhere))
            sql += " where " + sqlwhere;
        if (!StringUtils.isEmpty(sqlsort))
            sql += " order by " + sqlsort;
        return sql;
    }

    public String getCountSql() {
        System.out.println("getCountSql");
        return "select count(*) from (" + getFromSql() + ")";
    }

    public String getPageSql() {
        System.out.println("getPageSql");
        String sql = getFromSql();
        // The inner select numbers the ordered rows as row_num. The outer filter has two
        // placeholders to bind: getRowStart() and getRowEnd().
        sql = "select a.*, rownum as row_num from (" + sql + ") a";
        sql = "select * from (" + sql + ") where row_num>=? and row_num<=?";
        return sql;
    }

    /**
     * Turns page into a zero-based index clamped to 0..pageCount-1 and stores the clamped page
     * back. Example with pageStartFrom 1, size 20 and 45 rows (3 pages): page 5 gives index 2 and
     * page becomes 3; page 0 gives index 0 and page becomes 1.
     */
    protected int getInternalPage() {
        int r = page - pageStartFrom;
        if (r < 0) {
            r = 0;
            page = pageStartFrom;
        } else if (r > getPageCount() - 1) {
            r = getPageCount() - 1;
            page = getPageCount() - (1 - pageStartFrom);
        }
        return r;
    }

    /**
     * Compares the stored page as it is, so it reflects clamping only after getRowStart or
     * getRowEnd has run.
     */
    public boolean isFirstPage() {
        return page == pageStartFrom;
    }

    public boolean isLastPage() {
        return page == (getPageCount() - (1 - pageStartFrom));
    }

    /**
     * Bounds are 1-based and inclusive to match the rownum placeholders. Page 2 of size 20 with
     * base 1 gives 21..40, and fixedRowStart 5 gives 5..24. Each call runs getInternalPage, so
     * page may change.
     */
    public int getRowStart() {
        if (fixedRowStart == null)
            return getInternalPage() * pageSize + 1;
        else
            return fixedRowStart;
    }

    public int getRowEnd() {
        if (fixedRowStart == null)
            return (getInternalPage() + 1) * pageSize;
        else
            return fixedRowStart + pageSize - 1;
    }

    public Integer getFixedRowStart() {
        return fixedRowStart;
    }

    public void setFixedRowStart(Integer fixedRowStart) {
        this.fixedRowStart = fixedRowStart;
    }

    public List<Object> getSqlParams() {
        return sqlParams;
    }

    public int getResultSize() {
        return resultSize;
    }

    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
    }

    /**
     * Until this runs, getSqlParams returns null.
     */
    public void processSql() {
        sqlwhere = null;
        sqlsort = null;
        sqlParams = new ArrayList<Object>();
        System.out.println("params cleared!");
    }
}
