/*
 * Tests OracleDataSourceHelper and its subclasses, which save and read CLOB and BLOB columns by
 * key on the OracleMemDataSource database. setUp creates rows 1 to 3 in each table once for the
 * class, plus three DOCFILE rows that share OBJID 1 and differ by FILEID. The tests cover long
 * text read back in chunks, compatible and non-compatible modes, composite keys, failures that
 * must roll back, missing rows, and finding a data source from the argument, a Spring context or a
 * bare connection. They also cover a pooled DBCP data source.
 */
package com.obdenix.sab.db.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.common.DataSourceHelper;
import com.obdenix.sab.exception.OracleDataSourceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oraclemem.OracleMemDataSource;

import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class OracleDataSourceHelperTest {

    private static OracleMemDataSource ds;
    private static JdbcTemplate jt;

    @BeforeClass
    public static void setUp() throws Exception {
        ds = new OracleMemDataSource("oralobhelper");
        TestDb.runScript(ds, "schema.sql");
        jt = new JdbcTemplate(ds);
        // Three DOCFILE rows share OBJID 1, so only a key including FILEID picks one of them.
        jt.execute("CREATE TABLE DOCFILE (OBJID NUMBER(10), FILEID NUMBER(10), SUMMARY CLOB)");
        for (int i = 1; i <= 3; i++) {
            jt.update("INSERT INTO DOCREPORT (OBJID) VALUES (?)", new Object[]{i});
            jt.update("INSERT INTO ATTACHMENTADDON (ID) VALUES (?)", new Object[]{i});
            jt.update("INSERT INTO ATTACHMENT (OBJID) VALUES (?)", new Object[]{i});
            jt.update("INSERT INTO DOCFILE (OBJID, FILEID) VALUES (1, ?)", new Object[]{i});
        }
    }

    @Test
    public void summariesSavedAndReadBackInChunks() throws Exception {
        // 250 characters, long enough that reading back must join several chunks.
        String summary = "0123456789".repeat(25);
        new DocReportSummaryHelper(ds).saveSummary(1, summary);
        new AttachmentAddonSummaryHelper(ds).saveSummary(1, "附件说明");
        assertEquals(summary, new DocReportSummaryHelper(ds).getSummary(1));
        assertEquals("附件说明", new AttachmentAddonSummaryHelper(ds).getSummary(1));
        // a second save replaces the whole text
        new DocReportSummaryHelper(ds).saveSummary(1, "short");
        assertEquals("short", new DocReportSummaryHelper(ds).getSummary(1));
    }

    @Test
    public void keyColumnsSelectOnlyTheirRowInNonCompatibleMode() throws Exception {
        OracleDataSourceHelper helper = new OracleDataSourceHelper(ds);
        helper.setCompatibleMode(false);
        // Keys OBJID 1 and FILEID 2 pick one DOCFILE row; FILEID 3 was never written and reads
        // back null.
        helper.saveClobContent(new String[]{"OBJID", "FILEID"}, new Object[]{1, 2}, "第一段".repeat(40), "DOCFILE", "SUMMARY");
        assertEquals("第一段".repeat(40), helper.getClobContent(2, "DOCFILE", "SUMMARY", "FILEID"));
        assertNull(helper.getClobContent(3, "DOCFILE", "SUMMARY", "FILEID"));
    }

    @Test
    public void contentSavedAndReadBackInBothModes() throws Exception {
        AttachmentContentHelper helper = new AttachmentContentHelper(ds);
        for (boolean mode : new boolean[]{true, false}) {
            helper.setCompatibleMode(mode);
            // A different payload per mode proves each save replaced the last one.
            byte[] data = ("附件" + mode).repeat(200).getBytes("UTF-8");
            helper.saveContent(2, new ByteArrayInputStream(data));
            assertArrayEquals(data, helper.getContent(2).readAllBytes());
        }
    }

    @Test
    public void nonCompatibleModeWritesFromPositionOne() throws Exception {
        final List<Long> positions = new ArrayList<Long>();
        OracleDataSourceHelper helper = new OracleDataSourceHelper(ds);
        helper.setCompatibleMode(false);
        // Stub LOBs record the position each write starts at; both must start at 1.
        helper.fillClob(new CLOB() {
            public Writer setCharacterStream(long pos) {
                positions.add(pos);
                return new StringWriter();
            }
        }, "text");
        helper.fillBlob(new BLOB() {
            public OutputStream setBinaryStream(long pos) {
                positions.add(pos);
                return new ByteArrayOutputStream();
            }
        }, new ByteArrayInputStream(new byte[4]));
        assertEquals(Arrays.asList(1L, 1L), positions);
    }

    @Test
    public void failuresReachTheCallerAndRollBack() throws Exception {
        final OracleDataSourceHelper plain = new OracleDataSourceHelper(ds);
        // Writes the first two characters, then fails, to test that the partial write is rolled
        // back.
        final OracleDataSourceHelper failing = new OracleDataSourceHelper(ds) {
            protected void fillClob(CLOB clob, String str) throws Exception {
                super.fillClob(clob, str.substring(0, 2));
                throw new IOException("write failed");
            }
        };
        plain.saveClobContent(1, "old", "DOCFILE", "SUMMARY", "FILEID");
        final InputStream in = new ByteArrayInputStream(new byte[4]);
        // Each call must reach the caller as an SQLException or IOException: the two failing
        // writes, then saves and reads that name a column that does not exist.
        for (Callable<?> c : Arrays.<Callable<?>>asList(
                () -> { failing.saveClobContent(1, "new text", "DOCFILE", "SUMMARY", "FILEID"); return null; },
                () -> { failing.saveClobContent(new String[]{"FILEID"}, new Object[]{1}, "new text", "DOCFILE", "SUMMARY"); return null; },
                () -> { plain.saveClobContent(new String[]{"OBJID"}, new Object[]{1}, "x", "DOCREPORT", "NOSUCH"); return null; },
                () -> { plain.saveBlobContent(new String[]{"OBJID"}, new Object[]{1}, in, "ATTACHMENT", "NOSUCH"); return null; },
                () -> { plain.saveBlobContent(1, in, "ATTACHMENT", "NOSUCH", "OBJID"); return null; },
                () -> plain.getClobContent(1, "DOCREPORT", "NOSUCH", "OBJID"),
                () -> plain.getBlobContent(1, "ATTACHMENT", "NOSUCH", "OBJID"))) {
            try {
                c.call();
                fail();
            } catch (SQLException | IOException e) {
            }
        }
        // The "old" text written before the failures is intact, so no failed save committed
        // anything.
        assertEquals("old", plain.getClobContent(1, "DOCFILE", "SUMMARY", "FILEID"));
    }

    @Test
    public void missingRowOrNullColumnGivesNull() throws Exception {
        // Saving for a missing row 99 does not throw, and reading it gives null.
        new DocReportSummaryHelper(ds).saveSummary(99, "nowhere");
        assertNull(new DocReportSummaryHelper(ds).getSummary(99));
        assertNull(new AttachmentContentHelper(ds).getContent(99));
        // DOCREPORT row 3 exists but its SUMMARY was never set, so it reads null.
        assertNull(new DocReportSummaryHelper(ds).getSummary(3));
    }

    @Test
    public void dataSourceDiscovery() throws Exception {
        // Clears the static data source so the helper must find one in the context.
        DataSourceHelper.setDbDataSource(null);
        StaticApplicationContext ctx = new StaticApplicationContext();
        ctx.getBeanFactory().registerSingleton("orcl_ds", ds);
        ctx.refresh();
        // The context's only DataSource bean is found and used.
        new AttachmentAddonSummaryHelper(ctx).saveSummary(2, "from context");
        assertEquals("from context", new AttachmentAddonSummaryHelper(ds).getSummary(2));
        // one DataSource bean under another name is taken as it is
        StaticApplicationContext one = new StaticApplicationContext();
        one.getBeanFactory().registerSingleton("main_ds", ds);
        one.refresh();
        assertEquals("from context", new AttachmentAddonSummaryHelper(one).getSummary(2));

        try {
            // With neither a data source nor a context the helper throws
            // OracleDataSourceException.
            new DocReportSummaryHelper().getSummary(1);
            fail();
        } catch (OracleDataSourceException e) {
            assertEquals("DataSource和ApplicationContext都未设置！", e.getMessage());
        }
    }

    @Test
    public void directConnectionIsLeftToItsOwner() throws Exception {
        Connection conn = ds.getConnection();
        conn.setAutoCommit(false);
        // A helper built on a bare connection neither closes it nor commits; the owner does both.
        OracleDataSourceHelper helper = new OracleDataSourceHelper(conn);
        helper.saveClobContent(3, "direct", "ATTACHMENTADDON", "SUMMARY", "ID");
        assertFalse(conn.isClosed());
        assertEquals("direct", helper.getClobContent(3, "ATTACHMENTADDON", "SUMMARY", "ID"));
        conn.commit();
        assertFalse(conn.isClosed());
        conn.close();
        // Only after the owner's commit do other connections see the text.
        assertEquals("direct", new AttachmentAddonSummaryHelper(ds).getSummary(3));
    }

    @Test
    public void pooledResultSetIsUnwrapped() throws Exception {
        GenericObjectPool pool = new GenericObjectPool(null);
        // The factory registers itself with the pool on construction: no statement pool, no
        // validation query, not read-only, auto-commit on.
        new PoolableConnectionFactory(new DataSourceConnectionFactory(ds), pool, null, null, false, true);
        // Result sets from the pool come wrapped, so the helper must unwrap them to reach the LOB.
        OracleDataSourceHelper helper = new OracleDataSourceHelper(new PoolingDataSource(pool));
        helper.saveClobContent(2, "pooled", "DOCREPORT", "SUMMARY", "OBJID");
        assertEquals("pooled", helper.getClobContent(2, "DOCREPORT", "SUMMARY", "OBJID"));
        pool.close();
    }
}
