/*
 * Runs HQL queries through Spring's HibernateTemplate and returns the result lists typed as T.
 * Each find call creates a new template over the stored SessionFactory and a fresh callback
 * holding the query text, the current row limit and any positional parameters. The callback builds
 * and runs the Query in the session the template provides. The row limit is copied when the
 * callback is built, so setMaxRows must come before find to take effect. The cast to List<T> is
 * unchecked, so T has to match what the query returns.
 */
package com.obdenix.sab.utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;

import org.springframework.orm.hibernate.HibernateCallback;
import org.springframework.orm.hibernate.HibernateTemplate;

public class HibernateInquirer<T>
{
    private SessionFactory sessionFactory = null;
    /**
     * 0 or less means no limit; a value stays in force for later find calls until it is changed.
     */
    private int maxRows = 0;

    public HibernateInquirer(SessionFactory sf)
    {
        sessionFactory = sf;
    }

    public List<T> find(String sql)
    {
        HibernateTemplate _ht = new HibernateTemplate(sessionFactory);
        return (List<T>) _ht.executeFind(getHibernateCallback(sql));
    }

    public List<T> find(String sql, Object param, Type type)
    {
        HibernateTemplate _ht = new HibernateTemplate(sessionFactory);
        return (List<T>) _ht.executeFind(getHibernateCallback(sql, param, type));
    }

    public List<T> find(String sql, List params, List<Type> types)
    {
        HibernateTemplate _ht = new HibernateTemplate(sessionFactory);
        return (List<T>) _ht.executeFind(getHibernateCallback(sql, params, types));
    }

    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

    private HibernateCallback getHibernateCallback(String sql)
    {
        HibernateCallbackImpl _impl = new HibernateCallbackImpl();
        _impl.setSql(sql);
        _impl.setMaxRows(maxRows);
        return _impl;
    }

    private HibernateCallback getHibernateCallback(String sql, List params, List<Type> types)
    {
        // The one-argument overload always returns a HibernateCallbackImpl, so this cast holds.
        HibernateCallbackImpl _impl = (HibernateCallbackImpl)getHibernateCallback(sql);
        _impl.setParams(params);
        _impl.setTypes(types);
        return _impl;
    }

    private HibernateCallback getHibernateCallback(String sql, Object param, Type type)
    {
        // Wraps the single parameter and its type as one-element lists, so all parameter binding
        // goes through the list path.
        List<Object> _params = new ArrayList<Object>();
        _params.add(param);
        List<Type> _types = new ArrayList<Type>();
        _types.add(type);
        return getHibernateCallback(sql, _params, _types);
    }

    private static class HibernateCallbackImpl
        implements HibernateCallback
    {

        private int maxRows;
        private String sql;
        private List params;
        private List<Type> types;

        public Object doInHibernate(Session session)
            throws HibernateException, SQLException
        {
            Query _query = session.createQuery(sql);
            if(maxRows > 0)
                _query.setMaxResults(maxRows);
            // Binding happens only when both lists are set. Parameters are bound by position from
            // 0, and types needs an entry for every parameter.
            if(params != null && types != null)
            {
                int _length = params.size();
                for(int i = 0; i < _length; i++)
                {
                    _query.setParameter(i, params.get(i), types.get(i));
                }

            }
            return _query.list();
        }

        public void setMaxRows(int maxRows)
        {
            this.maxRows = maxRows;
        }

        public void setSql(String sql)
        {
            this.sql = sql;
        }

        public void setParams(List params)
        {
            this.params = params;
        }

        public void setTypes(List<Type> types)
        {
            this.types = types;
        }
    }
}
