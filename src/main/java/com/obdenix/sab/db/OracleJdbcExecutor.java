/*
 * Pages on the database side by wrapping the query in an Oracle rownum subquery instead of
 * counting rows in Java. Rows are then mapped by the RowMapper or returned as column maps.
 */
package com.obdenix.sab.db;

import java.util.List;

public class OracleJdbcExecutor extends JdbcExecutor {

    @Override
    public List query(String sql, Object[] params, int pageNo, int pageSize) {
        int _pageNo = pageNo;
        if (_pageNo <= 0) {
            _pageNo = 1;
        }
        final int _start = (_pageNo - 1) * pageSize + 1;
        final int _end = (_start + pageSize - 1);
        StringBuffer sb = new StringBuffer();
        // pageNo 2 with pageSize 10 gives "select A.* from (select B.*, rownum as row_count from
        // (<sql>) B where rownum <= 20) A where row_count >= 11". Each row also carries the
        // row_count column.
        sb.append("select A.* from (select B.*, rownum as row_count from (\n");
        sb.append(sql);
        // With pageNo 1 and pageSize 0, _end is 0, so no upper bound is added and row_count >= 1
        // returns every row.
        if (_end > 0) {
            sb.append(") B where rownum <= ").append(_end);
        } else {
            sb.append(") B \n");
        }
        if (_start > 0) {
            sb.append(") A\n where row_count >= ").append(_start);
        } else {
            sb.append(") A");
        }
        sql = sb.toString();

        List _result = null;
        if (rowMapper != null) {
            _result = jdbcTemplate.query(sql, params, rowMapper);
        } else {
            _result = jdbcTemplate.queryForList(sql, params);
        }
        return _result;
    }

}
