/*
 * Wraps two Hibernate templates, one over a cache-side session factory and one over the database,
 * so that writes go to both sides and reads go to one. The constructor resolves the mapped table
 * names of UserLocalImpl and OnlineInfoLocalImpl and enables the cache side only when CacheContext
 * reports both tables as cached. Each write goes first to the cache template when enabled, then to
 * the database template. Reads go through getQueryTemplate. Every database write and every query
 * gets one retry after a one-second pause when the first attempt throws DataAccessException, and
 * an exception from the retry reaches the caller.
 */
package com.obdenix.sab.usermgr.util;

import com.obdenix.sab.cache.CacheContext;
import com.obdenix.sab.usermgr.local.OnlineInfoLocalImpl;
import com.obdenix.sab.usermgr.local.UserLocalImpl;

import java.util.List;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate.HibernateTemplate;

public class HibernateUtil {

    private static final Logger logger = Logger.getLogger(HibernateUtil.class);

    /**
     * 数据访问时候是否使用缓存
     */
    private boolean isCacheEnable = false;

    /**
     * Hibernate模板
     */
    protected HibernateTemplate htCache = null;

    /**
     * Template over the database session factory; every write reaches it whether caching is on or
     * off.
     */
    protected HibernateTemplate htDb = null;

    /**
     * Table name from the UserLocalImpl mapping, set once in the constructor and used for the
     * cache check.
     */
    protected String userTableName = null;

    /**
     * Table name from the OnlineInfoLocalImpl mapping, set once in the constructor.
     */
    protected String onlineInfoTableName = null;

    /**
     * 获取SessionFactory
     * @param sfCache
     * @param sfDb
     * @param cfg
     */
    public HibernateUtil(SessionFactory sfCache,SessionFactory sfDb,Configuration cfg) {
        // Both templates are always built, but with caching off no write or read path uses
        // htCache.
        htCache = new HibernateTemplate(sfCache);
        htDb = new HibernateTemplate(sfDb);

        //获取user表名和online表名
        userTableName = cfg.getClassMapping(UserLocalImpl.class).getTable().getName();
        onlineInfoTableName = cfg.getClassMapping(OnlineInfoLocalImpl.class).getTable().getName();

        //判断表是否要缓存
        isCacheEnable = CacheContext.isTableInCache(userTableName) &&
                        CacheContext.isTableInCache(onlineInfoTableName);

    }

    /**
     * 添加或修改
     */
    public void save(Object obj)
    {
        // The cache write comes first and has no retry, so a DataAccessException here propagates
        // before the database is touched.
        if(isCacheEnable)
        {

            htCache.saveOrUpdate(obj);
        }

        try
        {
            htDb.saveOrUpdate(obj);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate saveOrUpdate failed, retry 1:"+sme_db.getMessage());

            try
            {
                // An InterruptedException is swallowed, so an interrupted pause only makes the
                // retry happen sooner.
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            // Second and last attempt; a failure here is not caught and reaches the caller.
            htDb.saveOrUpdate(obj);
        }
    }

    /**
     * 添加
     */
    public void insert(Object obj)
    {
        // Same cache-then-database order and single retry as save, but with plain save, which
        // always inserts instead of choosing between insert and update.
        if(isCacheEnable)
        {
            htCache.save(obj);
        }

        try
        {
            htDb.save(obj);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate save failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            htDb.save(obj);
        }
    }

    /**
     * 删除
     */
    public void delete(Object obj)
    {
        // Same order and retry pattern as save, with the object removed on each side.
        if(isCacheEnable)
        {
            htCache.delete(obj);
        }

        try
        {
            htDb.delete(obj);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate delete failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            htDb.delete(obj);
        }
    }

    /**
     * 修改
     */
    public void update(Object obj)
    {
        // Same order and retry pattern as save, using update, which expects the object to exist
        // already.
        if(isCacheEnable)
        {
            htCache.update(obj);
        }

        try
        {
            htDb.update(obj);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate update failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            htDb.update(obj);
        }
    }

    /**
     * query
     */
    public List query(String hql)
    {
        List ret = null;

        try
        {
            // With caching on, queries read only from the cache template and never reach the
            // database.
            ret = getQueryTemplate().find(hql);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate query failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            ret = getQueryTemplate().find(hql);
        }

        return ret;
    }

    /**
     * query
     */
    public List query(String hql, Object[] params)
    {
        List ret = null;

        try
        {
            ret = getQueryTemplate().find(hql,params);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate query failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            ret = getQueryTemplate().find(hql,params);
        }

        return ret;
    }

    /**
     * Same retry pattern, passing an explicit Hibernate type for each positional parameter.
     */
    public List query(String hql, Object[] params,Type[] types)
    {
        List ret = null;

        try
        {
            ret = getQueryTemplate().find(hql,params,types);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate query failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            ret = getQueryTemplate().find(hql,params,types);
        }

        return ret;
    }

    /**
     * Same retry pattern for a query with exactly one positional parameter.
     */
    public List query(String hql, Object param)
    {
        List ret = null;

        try
        {
            ret = getQueryTemplate().find(hql,param);
        }
        catch(DataAccessException sme_db)
        {
            logger.error("hibernate query failed, retry 1:"+sme_db.getMessage());

            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException ie)
            {}

            ret = getQueryTemplate().find(hql,param);
        }

        return ret;
    }

    protected HibernateTemplate getQueryTemplate()
    {
        // The flag is fixed in the constructor, so both attempts of a query always hit the same
        // template.
        return isCacheEnable?htCache:htDb;
    }
}
