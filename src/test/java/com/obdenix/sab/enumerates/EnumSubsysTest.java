/*
 * Tests the enum lookup subsystem, which keeps enums and their items in a static in-memory cache
 * over an ENUMITEM table. Each test gets its own in-memory HSQLDB named enum1, enum2 and so on. A
 * test seeds rows either by raw JDBC, which then needs EnumSubsys.load, or by saving EnumItem
 * objects, which fill the cache directly. It then checks lookups, sorting, saves and deletes
 * against both the cache and table row counts. The cache and the session factory in EnumConfig are
 * static, so setUp must install a fresh factory before any call, and tearDown must empty the cache
 * and unset the factory before the next test.
 */
package com.obdenix.sab.enumerates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.enumerates.exception.EnumNameNotFoundException;
import com.obdenix.sab.enumerates.exception.EnumNotFoundException;
import com.obdenix.sab.enumerates.exception.EnumValueNotFoundException;

public class EnumSubsysTest {
	/**
	 * Static because JUnit makes a new instance per test, so only a static counter can give each
	 * test a distinct database name.
	 */
	private static int count = 0;
	private SessionFactory sf;
	private JdbcTemplate jdbc;

	@Before
	public void setUp() throws Exception {
		// Pre-increment, so the first test's database is "enum1", not "enum0".
		String name = "enum" + (++count);
		DataSource ds = TestDb.mainDb(name);
		jdbc = new JdbcTemplate(ds);
		// Points Hibernate's URL at the same in-memory database TestDb just created under that
		// name, so JDBC seeding and Hibernate reads share one set of tables; sql.syntax_ora makes
		// HSQLDB accept Oracle syntax.
		sf = new Configuration().configure().setProperty("hibernate.connection.url",
				"jdbc:hsqldb:mem:" + name + ";sql.syntax_ora=true").buildSessionFactory();
		EnumConfig.setSessionFactory(sf);
	}

	@After
	public void tearDown() throws Exception {
		clearCache();
		EnumConfig.setSessionFactory(null);
		sf.close();
	}

	/**
	 * Deletes each cached enum under its lower-cased name, matching the lower-case enum names the
	 * cache reports (a row saved as "Color" comes back as "color").
	 */
	private static void clearCache() {
		for (Object o : EnumSubsys.getAllEnumItems()) {
			EnumSubsys.deleteEnumDataFromCache(((EnumItem) o).getEnumName().toLowerCase());
		}
	}

	/**
	 * Writes straight to the table and bypasses the cache, so the row is only visible to lookups
	 * after EnumSubsys.load.
	 */
	private void insert(String enumName, String name, int value, String catalog, String brief) {
		jdbc.update("INSERT INTO ENUMITEM (ENUMNAME, NAME, VALUE, CATALOG, BRIEF) VALUES (?, ?, ?, ?, ?)",
				new Object[] { enumName, name, value, catalog, brief });
	}

	/**
	 * Builds an unsaved item with no brief; callers decide whether to save it.
	 */
	private static EnumItem item(String enumName, String name, int value, String catalog) {
		EnumItem item = new EnumItem(enumName, name, value);
		item.setCatalog(catalog);
		return item;
	}

	private static List<String> names(List list) {
		List<String> names = new ArrayList<String>();
		for (Object o : list) {
			names.add(((EnumItem) o).getName());
		}
		return names;
	}

	/**
	 * The where text is concatenated into the SQL as given, so callers pass literal conditions
	 * such as "1 = 1" to count every row.
	 */
	private int rows(String where) {
		return jdbc.queryForInt("SELECT COUNT(*) FROM ENUMITEM WHERE " + where);
	}

	/** Items saved, then read back into an empty cache and looked up. */
	@Test
	public void savedItemsLoadIntoNewCache() throws Exception {
		item("color", "red", 1, "ui").save();
		item("color", "blue", 2, "ui").save();
		item("yesno", "yes", 1, "base").save();
		// Dropping what save put in the cache means the lookups below can pass only if load reads
		// the rows back from the table.
		clearCache();

		assertTrue(EnumSubsys.load());
		assertEquals(2, EnumSubsys.getEnumData("color").getValueByName("blue"));
		assertEquals("yes", EnumSubsys.getEnumData("yesno").getNameByValue(1));
		// Asking for catalog "UI" finds the enum saved under "ui", so catalog matching ignores
		// case.
		assertEquals(Arrays.asList("color"), EnumSubsys.getEnumNameListByCatalog("UI"));
	}

	@Test
	public void lookupsHitAndMiss() throws Exception {
		insert("Color", "blue", 2, "UI", "cold");
		insert("Color", "red", 1, "UI", "warm");
		insert("size", "big", 1, "misc", null);
		EnumSubsys.load();
		// Lookup by "COLOR" finds the rows inserted as "Color", and the enum and catalog names
		// come back lower-cased.
		EnumData color = EnumSubsys.getEnumData("COLOR");
		assertEquals("color", color.getEnumName());
		assertEquals("ui", color.getCatalog());
		// Items come out in ascending value order (red 1, blue 2), not in insertion order (blue
		// first) and not by name.
		assertEquals(Arrays.asList("red", "blue"), names(color.getList()));
		assertEquals(Arrays.asList("big"), names(EnumSubsys.getEnumItemListByCatalog("Misc")));
		assertTrue(EnumSubsys.getEnumNameListByCatalog("none").isEmpty());

		assertEquals(1, color.getValueByName("RED"));
		assertEquals("blue", color.getNameByValue(2));
		// Briefs are found by name with any case ("Blue") or by value (1 gives "warm").
		assertEquals("cold", color.getBrief("Blue"));
		assertEquals("warm", color.getBrief(1));
		assertEquals("red", color.getEnumItemByName("red").getName());
		try {
			color.getValueByName("green");
			fail();
		} catch (EnumNameNotFoundException ex) {
			assertEquals("color:value not found by name \"green\"", ex.getMessage());
		}
		try {
			color.getNameByValue(9);
			fail();
		} catch (EnumValueNotFoundException ex) {
			assertEquals("color:name not found by value 9", ex.getMessage());
		}
		try {
			color.getBrief("green");
			fail();
		} catch (EnumNameNotFoundException ex) {
		}
		try {
			color.getBrief(9);
			fail();
		} catch (EnumValueNotFoundException ex) {
		}
		try {
			color.getEnumItemByName("green");
			fail();
		} catch (EnumNotFoundException ex) {
		}
		try {
			EnumSubsys.getEnumData("shape");
			fail();
		} catch (EnumNotFoundException ex) {
		}
	}

	@Test
	public void sortedAndClonedLists() throws Exception {
		insert("color", "blue", 1, "ui", null);
		insert("color", "red", 3, "ui", null);
		insert("color", "Green", 2, "ui", null);
		EnumSubsys.load();
		EnumData color = EnumSubsys.getEnumData("color");

		// The name sort ignores case: "Green" falls between "blue" and "red", while a
		// case-sensitive sort would put it first because upper-case letters sort before lower-case
		// ones.
		assertEquals(Arrays.asList("blue", "Green", "red"), names(color.getNameSortedList(true)));
		assertEquals(Arrays.asList("red", "Green", "blue"), names(color.getNameSortedList(false)));
		assertEquals(Arrays.asList("blue", "Green", "red"), names(color.getValueSortedList(true)));
		assertEquals(Arrays.asList("red", "Green", "blue"), names(color.getValueSortedList(false)));

		// Editing and shrinking the list from getList(true) must leave the cache with three items
		// and red at 3, while getList(false) returns the very list getList() does.
		List<EnumItem> copy = color.getList(true);
		copy.get(0).setValue(99);
		copy.remove(1);
		assertEquals(3, color.getList().size());
		assertEquals(3, color.getValueByName("red"));
		assertSame(color.getList(), color.getList(false));
	}

	@Test
	public void saveInsertsAndUpdates() throws Exception {
		// save both writes the row and caches the item, so getEnumData works here without load,
		// and the catalog "UI" is cached as "ui".
		item("color", "red", 1, "UI").save();
		assertEquals(1, rows("ENUMNAME = 'color' AND NAME = 'red' AND VALUE = 1"));
		EnumData color = EnumSubsys.getEnumData("color");
		assertEquals("ui", color.getCatalog());
		EnumItem cached = color.getEnumItemByName("red");

		// Saving a second item with the same enum and name updates the one row and the already
		// cached item object in place, and moves the enum's catalog to "paint".
		EnumItem changed = item("color", "red", 5, "paint");
		changed.setBrief("warm");
		changed.save();
		assertEquals(1, rows("NAME = 'red' AND VALUE = 5 AND BRIEF = 'warm' AND CATALOG = 'paint'"));
		assertEquals(1, rows("1 = 1"));
		assertEquals(1, color.getList().size());
		assertEquals(5, cached.getValue().intValue());
		assertEquals("warm", cached.getBrief());
		assertEquals("paint", color.getCatalog());

		// The enum name is part of the key: a copy saved under a new enum name is a new item, and
		// the old one stays in its enum, as in the DB.
		EnumItem copy = color.getList(true).get(0);
		copy.setEnumName("shade");
		copy.save();
		assertEquals(2, rows("NAME = 'red'"));
		assertEquals(1, color.getList().size());
		assertEquals(Arrays.asList("red"), names(EnumSubsys.getEnumData("shade").getList()));
	}

	@Test
	public void deleteByName() throws Exception {
		insert("color", "red", 1, "ui", null);
		insert("color", "blue", 2, "ui", null);
		EnumSubsys.load();
		EnumData color = EnumSubsys.getEnumData("color");

		// Deleting ignores the case of the name, and deleting an absent name ("green") throws
		// nothing.
		color.delete("BLUE");
		color.delete("green");
		assertEquals(0, rows("NAME = 'blue'"));
		assertEquals(Arrays.asList("red"), names(color.getList()));
		// Removing the last item also removes the enum itself, so the lookup below throws.
		color.delete("red");
		assertEquals(0, rows("1 = 1"));
		try {
			EnumSubsys.getEnumData("color");
			fail();
		} catch (EnumNotFoundException ex) {
		}
	}

	@Test
	public void deleteByCatalogAndEnumName() throws Exception {
		insert("color", "red", 1, "ui", null);
		insert("size", "big", 1, "UI", null);
		insert("yesno", "yes", 1, "base", null);
		insert("day", "mon", 1, "time", null);
		EnumSubsys.load();
		// Re-saving day/mon with catalog "Time" updates the existing row instead of adding one, as
		// the final count of 1 shows.
		item("day", "mon", 1, "Time").save();

		// "Ui" removes both the "ui" and the "UI" rows, so catalog matching ignores case in the
		// table as well as in the cache.
		EnumSubsys.deleteItemsByCatalog("Ui");
		assertEquals(0, rows("CATALOG IN ('ui', 'UI')"));
		List catalogs = EnumSubsys.getCatalogList();
		assertEquals(2, catalogs.size());
		assertTrue(catalogs.containsAll(Arrays.asList("base", "time")));

		item("Shape", "Circle", 1, "art").save();
		// "YesNo" removes yesno, and the second delete of the already removed shape enum throws
		// nothing.
		EnumSubsys.deleteItemsByEnumName("YesNo");
		EnumSubsys.deleteItemsByEnumName("Shape");
		EnumSubsys.deleteItemsByEnumName("shape");
		assertEquals(Arrays.asList("mon"), names(EnumSubsys.getAllEnumItems()));
		assertEquals(1, rows("1 = 1"));
	}

	@Test
	public void exportTablesCreatesTableInConfiguredDb() throws Exception {
		// exportTables creates the table in the database named in the Hibernate config file, not
		// in the per-test one, so the test connects to that URL itself and drops the table
		// afterwards.
		EnumSubsys.exportTables();
		DriverManagerDataSource ds = new DriverManagerDataSource();
		ds.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
		ds.setUrl(new Configuration().configure().getProperty("hibernate.connection.url"));
		ds.setUsername("SA");
		JdbcTemplate db = new JdbcTemplate(ds);
		db.update("INSERT INTO ENUMITEM (ENUMNAME, NAME, VALUE, CATALOG, BRIEF) VALUES ('a', 'b', 1, 'c', 'd')");
		assertEquals(1, db.queryForInt("SELECT COUNT(*) FROM ENUMITEM"));
		db.execute("DROP TABLE ENUMITEM");
	}
}
