/*
 * Runs a query for one page of rows, or counts the rows that query would return.
 */
package com.obdenix.sab.db;

import java.util.List;

public interface IDbExecutor {

    public List query(String sql, Object[] params, int pageNo, int pageSize);

    public int count(String sql, Object[] params);

}
