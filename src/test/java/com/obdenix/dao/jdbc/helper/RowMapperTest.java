/*
 * Checks four row mappers against an in-memory Oracle-style table. These are an Entity mapper, a
 * mapper driven by persistant setters, one that rejects a bean without such setters, and one that
 * matches columns to setter names.
 */
package com.obdenix.dao.jdbc.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdenix.dao.domain.BaseEntity;
import com.obdenix.dao.domain.Entity;
import com.obdenix.dao.domain.PropertyDescription;
import com.obdenix.sab.TestDb;

import oraclemem.OracleMemDataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.JdbcTemplate;

public class RowMapperTest {

    private static JdbcTemplate jt;

    /**
     * Persistant setters choose the columns. setBody reads BODY_TEXT instead of its own name, and
     * missing has no column, so its default value must survive mapping.
     */
    public static class Doc extends BaseEntity {
        double amount;
        Boolean done;
        String body;
        String missing = "kept";

        @PropertyDescription(persistant = true)
        public void setAmount(double amount) {
            this.amount = amount;
        }

        @PropertyDescription(persistant = true)
        public void setDone(Boolean done) {
            this.done = done;
        }

        @PropertyDescription(persistant = true, columnName = "BODY_TEXT")
        public void setBody(String body) {
            this.body = body;
        }

        @PropertyDescription(persistant = true)
        public void setMissing(String missing) {
            this.missing = missing;
        }
    }

    /** 按列名小写匹配属性的普通 bean */
    public static class Plain {
        /**
         * None of these setters carries PropertyDescription, so only a mapper that matches columns
         * by name can fill this bean.
         */
        int objid;
        double amount;
        String done;
        long total;

        public void setObjid(int objid) {
            this.objid = objid;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setDone(String done) {
            this.done = done;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        OracleMemDataSource ds = new OracleMemDataSource("oramappers");
        TestDb.runScript(ds, "schema.sql");
        jt = new JdbcTemplate(ds);
        // DOC holds one row: OBJID 7, REMOVETAG '1', AMOUNT 12.5, DONE '1' and a CLOB body. The
        // ENTITY row feeds the Entity mapper test.
        jt.execute("CREATE TABLE DOC (OBJID NUMBER(10), REMOVETAG CHAR(1), AMOUNT NUMBER(10,2), DONE CHAR(1), BODY_TEXT CLOB)");
        jt.update("INSERT INTO DOC VALUES (?, ?, ?, ?, ?)", new Object[]{7, "1", 12.5, "1", "正文"});
        jt.update("INSERT INTO ENTITY (ENTITY_ID, ENTITY_NAME, DB_TABLENAME, ENTITY_DESC) VALUES (?, ?, ?, ?)",
                new Object[]{5, "report", "DOCREPORT", "报表"});
    }

    @Test
    public void entityRowMapperFillsEntity() {
        Entity e = (Entity) jt.query("select * from ENTITY", new EntityRowMapper()).get(0);
        assertEquals(5, e.getEntity_id());
        assertEquals("report", e.getEntity_name());
        assertEquals("报表", e.getEntity_desc());
    }

    @Test
    public void commonEntityRowMapperConvertsColumnValues() {
        Doc d = (Doc) jt.query("select * from DOC", new CommonEntityRowMapper() {
            public BaseEntity getObject() {
                return new Doc();
            }
        }).get(0);
        // OBJID and REMOVETAG fill the BaseEntity fields. The number becomes a double, the '1'
        // char becomes Boolean.TRUE and the CLOB becomes a String.
        assertEquals(7, d.getId());
        assertEquals("1", d.getRemovetag());
        assertEquals(12.5, d.amount, 0);
        assertEquals(Boolean.TRUE, d.done);
        assertEquals("正文", d.body);
        assertEquals("kept", d.missing);
    }

    @Test
    public void generalRowMapperNeedsAPersistentSetter() {
        try {
            jt.query("select * from DOC", new GeneralRowMapper() {
                public Object getObject() {
                    return new Plain();
                }
            });
            // This line is reached only if the mapper accepted Plain. The mapper's failure reaches
            // the test as an UncategorizedSQLException carrying its text.
            fail();
        } catch (UncategorizedSQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("没有指定任何属性进行数据库映射"));
        }
    }

    @Test
    public void baseCommonRowMapperMatchesColumnNames() {
        BaseCommonRowMapper mapper = new BaseCommonRowMapper() {
            public Object getObject() {
                return new Plain();
            }
        };
        // OBJID, AMOUNT and DONE match objid, amount and done. DONE stays the text '1' because
        // that setter takes a String. BODY_TEXT matches no setter.
        Plain p = (Plain) jt.query("select OBJID, AMOUNT, DONE, BODY_TEXT from DOC", mapper).get(0);
        assertEquals(7, p.objid);
        assertEquals(12.5, p.amount, 0);
        assertEquals("1", p.done);
        // a decimal does not go into a long property: the query fails instead of leaving it unset
        try {
            // AMOUNT + 1 is 13.5, which cannot go into setTotal(long). The reflection error
            // "argument type mismatch" ends the query.
            jt.query("select AMOUNT + 1 as TOTAL from DOC", mapper);
            fail();
        } catch (UncategorizedSQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("argument type mismatch"));
        }
    }
}
