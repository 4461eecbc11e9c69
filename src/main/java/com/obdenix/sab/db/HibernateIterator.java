/*
 * Iterates over an HQL query's results page by page and fetches the next page only when the
 * current one is used up. The query, parameters, page size, start page and row handler are
 * inherited AbstractDbIterator fields, and the session factory must be set before the first
 * hasNext call. Each page loads in its own transaction, and the row handler sees every row of a
 * page as soon as it is fetched, before next returns any of them.
 */
package com.obdenix.sab.db;

import java.util.Iterator;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class HibernateIterator extends AbstractDbIterator {

    private SessionFactory sessionFactory = null;
    private TransactionTemplate transactionTemplate;

    private int currentPage = 0;
    private Iterator buffer = null;
    private IDbExecutor executor = null;
    /**
     * Becomes false for good once a fetched page is empty, and after that no call queries again.
     */
    private boolean hasNext = true;

    @Override
    public boolean hasNext() {
        if (hasNext) {
            // The first call starts at startPage and builds a new HibernateExecutor on the session
            // factory, replacing any executor given to setExecutor.
            if (buffer == null) {
                currentPage = startPage;
                executor = new HibernateExecutor();
                ((HibernateExecutor) executor).setHibernateTemplate(new HibernateTemplate(sessionFactory));
                transactionTemplate = new TransactionTemplate(
                        new HibernateTransactionManager(sessionFactory));
                transactionTemplate
                        .execute(new TransactionCallbackWithoutResult() {
                            protected void doInTransactionWithoutResult(
                                    TransactionStatus status) {
                                List _list = executor.query(sql, params,
                                        currentPage, pageSize);
                                if (rowCallbackHandler != null) {
                                    for (Object _object : _list) {
                                        rowCallbackHandler.processRow(_object);
                                    }
                                }

                                buffer = _list.iterator();
                            }
                        });
                hasNext = buffer.hasNext();
            } else if (!this.buffer.hasNext()) {
                currentPage++;
                transactionTemplate
                        .execute(new TransactionCallbackWithoutResult() {
                            protected void doInTransactionWithoutResult(
                                    TransactionStatus status) {
                                List _list = executor.query(sql, params,
                                        currentPage, pageSize);
                                if (rowCallbackHandler != null) {
                                    for (Object _object : _list) {
                                        rowCallbackHandler.processRow(_object);
                                    }
                                }
                                buffer = _list.iterator();
                            }
                        });
                hasNext = buffer.hasNext();
            }
        }
        return hasNext;
    }

    @Override
    public Object next() {
        Object _result = null;
        if (hasNext()) {
            _result = buffer.next();
        }
        return _result;
    }

    @Override
    public void remove() {

    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void setExecutor(IDbExecutor executor) {
        this.executor = executor;
    }
}
