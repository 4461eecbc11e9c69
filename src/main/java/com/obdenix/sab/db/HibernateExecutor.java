/*
 * Runs HQL through a Spring HibernateTemplate, returning either one page of results or a row count
 * made by rewriting the query. Parameters are bound by position, in array order starting at index
 * 0.
 */
package com.obdenix.sab.db;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class HibernateExecutor implements IDbExecutor {

    private HibernateTemplate hibernateTemplate = null;

    /**
     * A page number of zero or less counts as page 1, and the page becomes a zero-based offset.
     * For example, pageNo 3 with pageSize 20 sets first result 40 and at most 20 rows.
     */
    @Override
    public List query(final String sql, final Object[] params, final int pageNo,
                      final int pageSize) {
        int _pageNo = pageNo;
        if (_pageNo <= 0) {
            _pageNo = 1;
        }
        final int _start = (_pageNo - 1) * pageSize;
        return (List) hibernateTemplate.execute(new HibernateCallback() {
            public Object doInHibernate(Session session)
                    throws HibernateException, SQLException {
                Query _query = session.createQuery(sql);
                if (params != null) {
                    for (int _i = 0; _i < params.length; _i++) {
                        _query.setParameter(_i, params[_i]);
                    }
                }
                return _query.setFirstResult(_start).setMaxResults(pageSize)
                        .list();
            }
        });
    }

    /**
     * Everything before the first "from" followed by whitespace is replaced by "select count(*)
     * from". For example, "select u from User u where u.age > ?" becomes "select count(*) from
     * User u where u.age > ?". Returns 0 when there is no such word, and otherwise parses the
     * first element of the result list.
     */
    @Override
    public int count(String sql, Object[] params) {
        int _result = 0;
        Pattern _pattern = Pattern.compile("\\b[f|F][r|R][o|O][m|M]\\s");
        Matcher _matcher = _pattern.matcher(sql);
        if (_matcher.find()) {
            int _index = _matcher.start();
            StringBuffer _sb = new StringBuffer();
            _sb.append("select count(*) from ").append(sql.substring(_index + 4));
            String _sql = _sb.toString();
            List _list = hibernateTemplate.find(_sql, params);
            _result = Integer.parseInt(String.valueOf(_list.get(0)));
        }
        return _result;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

}
