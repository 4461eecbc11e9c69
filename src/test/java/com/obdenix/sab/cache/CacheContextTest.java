/*
 * Tests the static cache loader that copies tables from a main database into a separate in-memory
 * HSQLDB cache database and records each copied table's source query in a TABLES meta table. Every
 * test builds fresh databases under a new number and points CacheContext at them before any init
 * or load call. tearDown then clears the loaded flag, init list and data sources, so the next test
 * starts with nothing loaded. The tests drive the loader through init with a file, a folder or no
 * name, through setInitList followed by load, and through reload by all, by group, by table or by
 * SQL.
 */
package com.obdenix.sab.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.cache.exception.CacheException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class CacheContextTest {

	/**
	 * Static so each test in the one JVM gets distinct in-memory database names; an HSQLDB mem
	 * database keeps its rows under its name for as long as the JVM runs.
	 */
	private static int dbCount = 0;
	private DataSource mainDs;
	private DriverManagerDataSource cacheDs;
	private JdbcTemplate main;
	private JdbcTemplate cache;

	@Before
	public void setUp() throws Exception {
		dbCount++;
		mainDs = TestDb.mainDb("cacheMain" + dbCount);
		TestDb.runScript(mainDs, "cache-test.sql");
		cacheDs = new DriverManagerDataSource();
		cacheDs.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
		// sql.enforce_size=false stops HSQLDB from checking string lengths against declared column
		// sizes in the cache tables.
		cacheDs.setUrl("jdbc:hsqldb:mem:cacheDb" + dbCount + ";sql.enforce_size=false");
		cacheDs.setUsername("SA");
		cacheDs.setPassword("");
		// init and load read both data sources from CacheContext's static state, so they must be
		// set first.
		CacheContext.setDbDataSource(mainDs);
		CacheContext.setCacheDataSource(cacheDs);
		main = new JdbcTemplate(mainDs);
		cache = new JdbcTemplate(cacheDs);
	}

	/** CacheContext is static: put back the state a fresh JVM has. */
	@After
	public void tearDown() throws Exception {
		// isLoaded has no setter, so reflection clears it. load does nothing once loaded, as
		// setInitListThenLoadAndReload shows, so a flag left true would make the next test's load
		// skip its copy.
		Field loaded = CacheContext.class.getDeclaredField("isLoaded");
		loaded.setAccessible(true);
		loaded.set(null, Boolean.FALSE);
		CacheContext.setInitList(null);
		CacheContext.setDbDataSource(null);
		CacheContext.setCacheDataSource(null);
	}

	@Test
	public void initCopiesTablesAndRecordsThemInMetaTable() {
		assertFalse(CacheContext.isTableInCache("T1"));
		// Before init the cache has no T1; after it, T1's two rows sit in the cache database.
		CacheContext.init("cacheTestCfg/a.xml");

		List rows = cache.queryForList("select ID, NAME, CREATED from T1 order by ID");
		assertEquals(2, rows.size());
		Map first = (Map) rows.get(0);
		// A value holding a single quote and a null timestamp both arrive unchanged, so the copy
		// must not break on quoting or on nulls.
		assertEquals("it's", first.get("NAME"));
		assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), first.get("CREATED"));
		assertEquals(null, ((Map) rows.get(1)).get("CREATED"));
		// The meta row keys the table by the name as the config spells it ('t1') and keeps the
		// query that filled it; isTableInCache matches it as 't1' as well as 'T1'.
		assertEquals("select * from T1",
				cache.queryForObject("select SQL_STMT from TABLES where TARGET_TABLE = 't1'", String.class));
		assertTrue(CacheContext.isTableInCache("t1"));

		// The BLOB column of T3 has no cache type: T3 alone is left out.
		assertFalse(CacheContext.isTableInCache("T3"));
		// Only the table that copied gets a meta row, so one row in all.
		assertEquals(1, cache.queryForInt("select count(*) from TABLES"));
	}

	@Test
	public void initWithoutNameReadsShippedConfig() {
		main.update("insert into ENTITYCATALOG (ID, NAME) values (1, 'cat')");
		main.update("insert into ENTITY (ENTITY_ID, ENTITY_NAME, CATALOGID, CREATETIME) values (7, 'e', 1, sysdate)");
		// With a null name, init falls back to a default config that lists ENTITYCATALOG and
		// ENTITY; rows are inserted first so the copy has data to check.
		CacheContext.init(null);
		assertTrue(CacheContext.isTableInCache("ENTITYCATALOG"));
		assertTrue(CacheContext.isTableInCache("entity"));
		assertEquals("e", cache.queryForObject("select ENTITY_NAME from ENTITY where CATALOGID = 1", String.class));
	}

	@Test
	public void initByFolderReadsEveryFile() {
		CacheContext.initByFolder("cacheTestCfg");
		// Each config file in the folder adds one entry to the init list: two files give two
		// entries.
		assertEquals(2, CacheContext.getInitList().size());
		assertTrue(CacheContext.isTableInCache("T1"));
		assertTrue(CacheContext.isTableInCache("T2"));
		assertEquals("x", cache.queryForObject("select NAME from T2 where ID = 1", String.class));
	}

	@Test
	public void setInitListThenLoadAndReload() {
		// loadInitListFromFile only parses the config; nothing is copied until load runs.
		List list = CacheConfig.loadInitListFromFile("cacheTestCfg/b.xml");
		CacheContext.setInitList(list);
		CacheContext.load();
		assertTrue(CacheContext.isTableInCache("T2"));

		main.update("update T2 set NAME = 'y' where ID = 1");
		main.update("insert into T2 values (2, 'z', null)");
		// This second load does nothing because the context is already loaded, so the cache still
		// holds only the one old row.
		CacheContext.load();
		assertEquals(1, cache.queryForInt("select count(*) from T2"));
		// reload copies again from the main database and picks up both the update and the new row:
		// 2 rows.
		CacheContext.reload();
		assertEquals("y", cache.queryForObject("select NAME from T2 where ID = 1", String.class));
		assertEquals(2, cache.queryForInt("select count(*) from T2"));
	}

	@Test
	public void reloadBeforeLoadAndUnknownGroupFail() {
		// reload before any load fails with CacheException.
		try {
			CacheContext.reload();
			fail();
		} catch (CacheException expected) {
		}
		CacheContext.init("cacheTestCfg/b.xml");
		try {
			// Group names match by exact case: 'G2' is unknown, while 'g2' below reloads.
			CacheContext.reloadGroup("G2");
			fail();
		} catch (CacheException expected) {
		}
		main.update("delete from T2");
		// After the delete, reloading the group leaves T2 empty, so a reload replaces rows instead
		// of adding to them.
		CacheContext.reloadGroup("g2");
		assertEquals(0, cache.queryForInt("select count(*) from T2"));
	}

	@Test
	public void reloadTableMatchesAnyCase() {
		CacheContext.init("cacheTestCfg/a.xml");
		main.update("update T1 set NAME = 'new' where ID = 2");
		// The table name matches ignoring case and surrounding spaces; an unknown name, as below,
		// returns without an exception.
		CacheContext.reloadTable("t1 ");
		assertEquals("new", cache.queryForObject("select NAME from T1 where ID = 2", String.class));
		CacheContext.reloadTable("NOSUCH");
	}

	@Test
	public void reloadSQLAddsRowsOrRefillsTable() {
		CacheContext.init("cacheTestCfg/a.xml");
		main.update("insert into T1 values (3, 'c', null)");

		// With true, the query's rows are added to the cached table and the meta row keeps its old
		// query: 2 rows plus ID 3 gives 3.
		CacheContext.reloadSQL("select * from T1 where ID = 3", "T1", true);
		assertEquals(3, cache.queryForInt("select count(*) from T1"));
		assertEquals("select * from T1",
				cache.queryForObject("select SQL_STMT from TABLES where TARGET_TABLE = 'T1'", String.class));

		String sql = "select * from T1 where ID > 1";
		// With false, the table is refilled from the new query, which leaves IDs 2 and 3. Both the
		// meta row and the commander in the first group's init list now hold this query.
		CacheContext.reloadSQL(sql, "T1", false);
		assertEquals(2, cache.queryForInt("select count(*) from T1"));
		assertEquals(sql, cache.queryForObject("select SQL_STMT from TABLES where TARGET_TABLE = 'T1'", String.class));
		InitGroup group = (InitGroup) CacheContext.getInitList().get(0);
		assertEquals(sql, ((CacheCommander) group.getInitList().get(0)).getMeta().getSqlStmt());

		// The replaced commander is the one later reloads run.
		main.update("delete from T1 where ID = 2");
		// Reloading T1 now runs 'ID > 1', so after ID 2 is deleted only ID 3 is left.
		CacheContext.reloadTable("T1");
		assertEquals(1, cache.queryForInt("select count(*) from T1"));
	}

	@Test
	public void timestampKeepsMilliseconds() {
		Timestamp stamp = Timestamp.valueOf("2020-01-02 10:20:30.050");
		main.execute("CREATE TABLE T4 (ID INTEGER NOT NULL PRIMARY KEY, STAMP TIMESTAMP)");
		main.update("INSERT INTO T4 VALUES (1, ?)", new Object[] { stamp });
		InitGroup group = new InitGroup("g4");
		group.getInitList().add(new TableCommander("T4"));
		// load with an explicit list copies a table that is built in code; the stamp's .050
		// seconds must survive the copy.
		CacheContext.load(Collections.singletonList(group));
		assertEquals(stamp, cache.queryForObject("select STAMP from T4", Timestamp.class));
	}

	/** The connection's statements are added to made as they are created. */
	private static Connection tracked(final Connection c, final List<Statement> made) {
		// A dynamic proxy forwards every Connection call and records each returned Statement;
		// prepared and callable statements count too, since they extend Statement.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (p, m, a) -> {
			try {
				Object r = m.invoke(c, a);
				if (r instanceof Statement) {
					made.add((Statement) r);
				}
				return r;
			} catch (InvocationTargetException e) {
				// Rethrows the target's own exception, such as an SQLException, in place of the
				// reflective wrapper.
				throw e.getCause();
			}
		});
	}

	@Test
	public void initializeAndReloadCloseTheirStatements() throws Exception {
		List<Statement> made = new ArrayList<Statement>();
		Connection db = tracked(mainDs.getConnection(), made);
		Connection cacheConn = tracked(cacheDs.getConnection(), made);
		SQLCommander commander = new SQLCommander("select * from T2", "T2");
		// initialize and reload each copy T2's single row and return that count.
		assertEquals(1, commander.initialize(db, cacheConn));
		assertEquals(1, commander.reload(db, cacheConn));
		// Every statement opened on either connection during initialize and reload must be closed
		// by the commander; closing the connections stays with the caller.
		for (Statement s : made) {
			assertTrue(s.isClosed());
		}
		db.close();
		cacheConn.close();
	}
}
