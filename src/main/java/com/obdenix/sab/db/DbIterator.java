/*
 * An Iterator over query results fetched one page at a time, with the page size and first page set
 * before iterating.
 */
package com.obdenix.sab.db;

import java.util.Iterator;

public interface DbIterator extends Iterator {
    public void setPageSize(int pageSize);

    public int getPageSize();

    public void setStartPage(int startPage);

    public int getStartPage();

}
