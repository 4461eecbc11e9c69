/*
 * Runs SQL through Spring's JdbcTemplate and returns one page of rows, each mapped by the optional
 * RowMapper or turned into a map of column values. It also derives a count query from the same
 * SQL. Paging is done in Java by counting rows as they arrive, so the SQL itself is never changed
 * for a page.
 */
package com.obdenix.sab.db;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

public class JdbcExecutor implements IDbExecutor {

    protected JdbcTemplate jdbcTemplate = null;
    protected RowMapper rowMapper = null;

    /**
     * The page becomes a 1-based inclusive row range: pageNo 2 with pageSize 10 keeps rows 11 to
     * 20. The whole result still passes through the handler, and rows outside the range are
     * skipped.
     */
    @Override
    public List query(final String sql, final Object[] params,
                      final int pageNo, final int pageSize) {
        final List _result = new ArrayList();
        int _pageNo = pageNo;
        if (_pageNo <= 0) {
            _pageNo = 1;
        }
        final int _start = (_pageNo - 1) * pageSize + 1;
        final int _end = (_start + pageSize - 1);
        jdbcTemplate.query(sql, params, new RowCallbackHandler() {
            // Counts every row seen so far, starting at 1, and is the row number passed to the
            // mapper.
            int i = 0;

            public void processRow(ResultSet rs) throws SQLException {
                i++;
                if (i >= _start && i <= _end) {
                    if (rowMapper != null) {
                        _result.add(rowMapper.mapRow(rs, i));
                    } else {
                        // Without a mapper, each row becomes a HashMap keyed by upper-cased column
                        // name. A later column with the same upper-cased name overwrites an
                        // earlier one.
                        Map _item = new HashMap();
                        ResultSetMetaData _meta = rs.getMetaData();
                        int _count = _meta.getColumnCount();
                        for (int j = 1; j <= _count; j++) {
                            _item.put(_meta.getColumnName(j).toUpperCase(), rs.getObject(j));
                        }
                        _result.add(_item);
                    }

                }
            }
        });

        return _result;
    }

    /**
     * Replaces everything before the first "from" word with "select count(*) from" and runs it
     * with the same parameters. For example, "select id, name from t where x = ?" becomes "select
     * count(*) from  t where x = ?". Returns 0 when no such word is found.
     */
    @Override
    public int count(String sql, Object[] params) {
        int _result = 0;
        Pattern _pattern = Pattern.compile("\\b[f|F][r|R][o|O][m|M]\\s");
        Matcher _matcher = _pattern.matcher(sql);
        if (_matcher.find()) {
            int _index = _matcher.start();

            StringBuffer _sb = new StringBuffer();
            _sb.append("select count(*) from ").append(
                    sql.substring(_index + 4));
            String _sql = _sb.toString();
            _result = jdbcTemplate.queryForInt(_sql, params);
        }
        return _result;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void setRowMapper(RowMapper rowMapper) {
        this.rowMapper = rowMapper;
    }

}
