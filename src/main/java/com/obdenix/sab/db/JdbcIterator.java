/*
 * Iterates over a SQL query's results page by page through the injected IDbExecutor and fetches
 * the next page only when the current one is used up. The query, parameters, page size, start page
 * and row handler are inherited AbstractDbIterator fields. Both the DataSource and the executor
 * must be set before the first hasNext call. Each page loads in its own transaction, and the row
 * handler sees a page's rows when it is fetched, before next returns them.
 */
package com.obdenix.sab.db;

import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class JdbcIterator extends AbstractDbIterator {

    private static final Logger LOGGER = Logger
            .getLogger(JdbcIterator.class);

    private DataSource dataSource;
    private TransactionTemplate transactionTemplate;

    private int currentPage = 0;
    private Iterator buffer = null;
    private IDbExecutor executor = null;
    /**
     * Becomes false for good once a fetched page is empty, so later calls never query again.
     */
    private boolean hasNext = true;

    @Override
    public boolean hasNext() {
        if (hasNext) {
            // The first call starts at startPage and wraps the DataSource in a transaction
            // manager, which later pages reuse. The executor is never created here.
            if (buffer == null) {
                currentPage = startPage;
                transactionTemplate = new TransactionTemplate(
                        new DataSourceTransactionManager(dataSource));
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
                LOGGER.debug("访问数据库");
                hasNext = buffer.hasNext();
            } else if (!buffer.hasNext()) {
                // With JdbcExecutor, 15 rows, pageSize 10 and startPage 2, the first fetch returns
                // rows 11 to 15. Page 3 then comes back empty and ends the iteration.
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
                LOGGER.debug("访问数据库");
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

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setExecutor(IDbExecutor executor) {
        this.executor = executor;
    }
}
