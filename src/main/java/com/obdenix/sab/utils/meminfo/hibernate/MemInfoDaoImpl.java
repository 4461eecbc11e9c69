/*
 * Hibernate implementation of the memory sample store, with each call going through the
 * HibernateTemplate supplied by HibernateDaoSupport. Lookups by day and time, and range queries,
 * compare memDate as an integer and memTime as an HH:mm:ss string, matching how MemInfo fills
 * them.
 */
package com.obdenix.sab.utils.meminfo.hibernate;

import com.obdenix.sab.utils.meminfo.IMemInfoDao;
import com.obdenix.sab.utils.meminfo.MemInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class MemInfoDaoImpl extends HibernateDaoSupport implements IMemInfoDao {
    private static final Logger LOGGER = Logger.getLogger(MemInfoDaoImpl.class);
    
    public void save(final MemInfo msg) {
        HibernateTemplate _ht = getHibernateTemplate();
        // saveOrUpdate inserts an object that has no identifier yet and updates one that already
        // has one.
        _ht.saveOrUpdate(msg);
    }
    
    public void update(final MemInfo msg) {
        HibernateTemplate _ht = getHibernateTemplate();
        _ht.update(msg);
    }
    
    public void delete(final MemInfo msg) {
        HibernateTemplate _ht = getHibernateTemplate();
        _ht.delete(msg);
    }
    
    public MemInfo get(final int id) {
        HibernateTemplate _ht = getHibernateTemplate();
        return (MemInfo) _ht.get(MemInfo.class, id);
    }
    
    @SuppressWarnings("rawtypes")
    public MemInfo get(final int mDate, final String mTime) {
        HibernateTemplate _ht = getHibernateTemplate();
        String _sql = "from MemInfo m where m.memDate=? and m.memTime=?";
        // Returns the first match, or null when none exists. The query has no ordering, so when
        // several rows share a day and time, which one comes first is not fixed.
        List r = _ht.find(_sql, new Object[]{mDate, mTime});
        if (r.size()>0)
            return (MemInfo)r.get(0);
        else
            return null;
    }
    
    @SuppressWarnings("unchecked")
    public List<MemInfo> find(final Date start, final Date end) {
        HibernateTemplate _ht = getHibernateTemplate();
        // date and time are compared together so that ranges spanning several days work
        String _sql = "from MemInfo m where (m.memDate>? or (m.memDate=? and m.memTime>=?)) and (m.memDate<? or (m.memDate=? and m.memTime<?)) order by m.memDate, m.memTime";
        DateFormat dfd = new SimpleDateFormat("yyyyMMdd");
        DateFormat dft = new SimpleDateFormat("HH:mm:ss");
        Object[] p = new Object[6];
        // Each placeholder needs its own value, so each day is passed twice. The start bound is
        // inclusive and the end bound exclusive. For example, with start on day N at 23:00:00 and
        // end on day N+1 at 01:00:00, samples at day N 23:30:00 and day N+1 00:30:00 both match,
        // but one at day N+1 01:00:00 does not.
        p[0] = Integer.parseInt(dfd.format(start));
        p[1] = p[0];
        p[2] = dft.format(start);
        p[3] = Integer.parseInt(dfd.format(end));
        p[4] = p[3];
        p[5] = dft.format(end);
        // The query and its six parameters are logged at info level on every call.
        LOGGER.info(_sql+"\t"+Arrays.toString(p));
        return _ht.find(_sql, p);
    }

    @SuppressWarnings("unchecked")
    public List<MemInfo> findAll() {
        HibernateTemplate _ht = getHibernateTemplate();
        // Returns every sample, ordered by day and then by time string.
        String _sql = "from MemInfo m order by m.memDate, m.memTime";
        return _ht.find(_sql);
    }
    
}
