/*
 * Tests paged iteration over query results through JdbcIterator and HibernateIterator, and the
 * count queries of their executors. setUp fills DOCREPORT with OBJIDs 1 to 6 once for the class.
 * walk sets a page size of 2 so every walk crosses page boundaries, and registers a row callback.
 * The tests then check that hasNext and next return the same rows, in the same order, that the
 * callback receives.
 */
package com.obdenix.sab.db;

import static org.junit.Assert.assertEquals;

import com.obdenix.sab.TestDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oraclemem.OracleMemDataSource;

import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class DbIteratorTest {

    private static OracleMemDataSource ds;

    /** DOCREPORT 的 Hibernate 3 映射类 */
    public static class Report {
        /**
         * Hibernate reads and writes this field directly, as the mapping's access='field' states,
         * so no getter or setter is needed.
         */
        int objid;
    }

    @BeforeClass
    public static void setUp() throws Exception {
        ds = new OracleMemDataSource("oraiterator");
        TestDb.runScript(ds, "schema.sql");
        for (int i = 1; i <= 6; i++) {
            new JdbcTemplate(ds).update("INSERT INTO DOCREPORT (OBJID) VALUES (?)", new Object[]{i});
        }
    }

    private static List<Integer> walk(AbstractDbIterator it, final List<Integer> called) {
        // With 6 rows and pages of 2, a full walk loads three pages.
        it.setPageSize(2);
        it.setRowCallbackHandler(new IRowCallbackHandler() {
            public void processRow(Object row) {
                // Each row passed to the callback is recorded, so its order can be compared with
                // the rows next returns.
                called.add(toId(row));
            }
        });
        List<Integer> ids = new ArrayList<Integer>();
        while (it.hasNext()) {
            ids.add(toId(it.next()));
        }
        return ids;
    }

    private static int toId(Object row) {
        // JDBC rows come back as maps keyed by column name, Hibernate rows as Report objects.
        return row instanceof Report ? ((Report) row).objid : ((Number) ((Map) row).get("OBJID")).intValue();
    }

    @Test
    public void jdbcIteratorWalksThreePagesWithBothExecutors() {
        // The same iterator setup must work with both executors.
        for (JdbcExecutor executor : new JdbcExecutor[]{new JdbcExecutor(), new OracleJdbcExecutor()}) {
            executor.setJdbcTemplate(new JdbcTemplate(ds));
            JdbcIterator it = new JdbcIterator();
            it.setDataSource(ds);
            it.setExecutor(executor);
            it.setSql("select OBJID from DOCREPORT where OBJID > ? order by OBJID");
            it.setParams(new Object[]{0});
            List<Integer> called = new ArrayList<Integer>();
            assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), walk(it, called));
            assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), called);
        }
    }

    @Test
    public void countCutsTheSelectList() {
        JdbcExecutor executor = new JdbcExecutor();
        executor.setJdbcTemplate(new JdbcTemplate(ds));
        // OBJID > 2 matches 3, 4, 5 and 6, so 4. The count must hold whether the select list has
        // several columns or an alias.
        assertEquals(4, executor.count("select OBJID, SUMMARY FROM DOCREPORT where OBJID > ?", new Object[]{2}));
        assertEquals(4, executor.count("select OBJID as REF_FROM FROM DOCREPORT where OBJID > ?", new Object[]{2}));
    }

    @Test
    public void hibernateIteratorWalksAMappedClass() throws Exception {
        // The mapping is built inline and loaded from a byte array, so no mapping file is needed.
        String mapping = "<?xml version='1.0'?><!DOCTYPE hibernate-mapping PUBLIC '-//Hibernate/Hibernate Mapping DTD 3.0//EN'"
                + " 'http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd'><hibernate-mapping>"
                + "<class name='" + Report.class.getName() + "' entity-name='Report' table='DOCREPORT' lazy='false'>"
                + "<id name='objid' column='OBJID' type='int' access='field'><generator class='assigned'/></id></class></hibernate-mapping>";
        LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
        factory.setDataSource(ds);
        factory.setMappingLocations(new Resource[]{new ByteArrayResource(mapping.getBytes("UTF-8"))});
        Properties props = new Properties();
        props.setProperty("hibernate.dialect", "org.hibernate.dialect.Oracle9Dialect");
        factory.setHibernateProperties(props);
        factory.afterPropertiesSet();
        SessionFactory sessionFactory = (SessionFactory) factory.getObject();

        HibernateIterator it = new HibernateIterator();
        it.setSessionFactory(sessionFactory);
        it.setSql("from Report where objid > ? order by objid");
        // objid > 1 leaves 2 to 6: five rows over three pages of 2.
        it.setParams(new Object[]{1});
        List<Integer> called = new ArrayList<Integer>();
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), walk(it, called));
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), called);

        HibernateExecutor executor = new HibernateExecutor();
        executor.setHibernateTemplate(new HibernateTemplate(sessionFactory));
        // The Hibernate executor counts the same HQL condition: 5.
        assertEquals(5, executor.count("from Report where objid > ?", new Object[]{1}));
        sessionFactory.close();
    }
}
