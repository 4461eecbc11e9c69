/*
 * Checks the paging arithmetic of the query form against a real table. A subclass sets the table,
 * a where clause and a sort. A helper then runs the count SQL and the page SQL for a chosen page,
 * with four rows per page.
 */
package com.obdenix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdenix.sab.TestDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oraclemem.OracleMemDataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class AbstractJdbcQueryFormSimpleTest {

    private static JdbcTemplate jt;

    /** 子类设定表名、条件和排序 */
    static class ReportForm extends AbstractJdbcQueryForm {
        protected String getTableName() {
            return "DOCREPORT";
        }

        public void processSql() {
            super.processSql();
            sqlwhere = "OBJID > ?";
            sqlParams.add(1);
            sqlsort = "OBJID desc";
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        OracleMemDataSource ds = new OracleMemDataSource("oraqueryform");
        TestDb.runScript(ds, "schema.sql");
        jt = new JdbcTemplate(ds);
        // OBJIDs 1 to 11 go in. The where clause OBJID > 1 leaves 10 rows, from 11 down to 2.
        for (int i = 1; i <= 11; i++) {
            jt.update("INSERT INTO DOCREPORT (OBJID) VALUES (?)", new Object[]{i});
        }
    }

    /** Counts, then reads the asked page with its row start and row end bound; gives the OBJIDs. */
    private static List<Integer> page(AbstractJdbcQueryFormSimple form, int page) {
        form.setPageSize(4);
        form.processSql();
        // The count is set before setPage, because the page is clamped to the page count derived
        // from it.
        form.setNrOfElements(jt.queryForInt(form.getCountSql(), form.getSqlParams().toArray()));
        form.setPage(page);
        // Row start and row end are bound after the where parameters, matching their place in the
        // page SQL.
        List<Object> params = new ArrayList<Object>(form.getSqlParams());
        params.add(form.getRowStart());
        params.add(form.getRowEnd());
        List<Integer> ids = new ArrayList<Integer>();
        for (Object row : jt.queryForList(form.getPageSql(), params.toArray())) {
            ids.add(((Number) ((Map) row).get("OBJID")).intValue());
        }
        return ids;
    }

    @Test
    public void firstMiddleAndClampedPagesOfAWhereAndSortQuery() {
        ReportForm form = new ReportForm();
        assertEquals("[11, 10, 9, 8]", page(form, 1).toString());
        assertEquals(10, form.getNrOfElements());
        // 10 rows at 4 per page give 3 pages, holding 4, 4 and 2 rows.
        assertEquals(3, form.getPageCount());
        assertTrue(form.isFirstPage());
        assertEquals("[7, 6, 5, 4]", page(form, 2).toString());
        assertEquals(8, form.getRowEnd());
        // Page 9 is clamped to the last page, 3, which holds the two remaining rows.
        assertEquals("[3, 2]", page(form, 9).toString());
        assertEquals(3, form.getPage());
        assertTrue(form.isLastPage());
        form.setPageStartFrom(0);
        // With pages counted from 0, -3 is clamped to page 0, the first four rows.
        assertEquals("[11, 10, 9, 8]", page(form, -3).toString());
        assertEquals(0, form.getPage());
        form.setNrOfElements(8);
        assertEquals(2, form.getPageCount());
        form.setNrOfElements(0);
        // No rows still count as one page.
        assertEquals(1, form.getPageCount());
    }
}
