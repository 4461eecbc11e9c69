/*
 * Checks the Hibernate 3 user types BooleanCharType, DateCharType and RemoveTagType, and
 * MetaDBIDGenerator, against table T_ROW in an in-memory HSQLDB database. setUp creates the table
 * through JdbcTemplate and builds a SessionFactory from an inline mapping whose connection URL
 * names the same in-memory database. Rows saved through Hibernate can therefore be read back by
 * JDBC as raw column text, and raw writes can be read through Hibernate. tearDown has to run
 * SHUTDOWN, because the next setUp creates T_ROW again and would fail if the table still existed.
 */
package com.obdenix.sab.metadb.hibernate3;

import static org.junit.Assert.*;

import com.obdenix.sab.TestDb;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** A class mapped by the test with the Hibernate 3 user types and MetaDBIDGenerator. */
public class Hibernate3TypesTest {

	/**
	 * Mapped with default-access='field', so Hibernate reads and writes these fields directly and
	 * no accessors are needed. The generator fills in id during save.
	 */
	public static class Row {
		Integer id;
		Boolean flag;
		Date day;
		Integer removed;
	}

	JdbcTemplate jdbc;
	SessionFactory sf;

	@Before
	public void setUp() throws Exception {
		jdbc = new JdbcTemplate(TestDb.mainDb("hb3types"));
		// All three mapped value columns hold text, so the assertions can see exactly what each
		// user type writes.
		jdbc.execute("CREATE TABLE T_ROW(OBJID INT PRIMARY KEY, FLAG CHAR(1), DAY VARCHAR2(20), REMOVED VARCHAR2(1))");
		// Closes a column attribute and opens a type attribute. For example, "FLAG" + p +
		// "BooleanCharType" yields column='FLAG'
		// type='com.obdenix.sab.metadb.hibernate3.BooleanCharType'.
		String p = "' type='com.obdenix.sab.metadb.hibernate3.";
		sf = new Configuration().addXML("<?xml version='1.0'?><!DOCTYPE hibernate-mapping PUBLIC '-//Hibernate/"
				+ "Hibernate Mapping DTD 3.0//EN' 'http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd'>"
				+ "<hibernate-mapping default-access='field'><class name='" + Row.class.getName() + "' table='T_ROW'>"
				+ "<id name='id' column='OBJID' type='integer'><generator class='" + MetaDBIDGenerator.class.getName()
				+ "'><param name='name'>t_row</param><param name='checkEntityMaxId'>true</param></generator></id>"
				+ "<property name='flag' column='FLAG" + p + "BooleanCharType'/>"
				+ "<property name='day' column='DAY" + p + "DateCharType'/>"
				+ "<property name='removed' column='REMOVED" + p + "RemoveTagType'/></class></hibernate-mapping>")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect")
				.setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:hb3types;sql.syntax_ora=true")
				.setProperty("hibernate.connection.username", "SA").buildSessionFactory();
	}

	@After
	public void tearDown() {
		sf.close();
		jdbc.execute("SHUTDOWN");
	}

	/**
	 * Commits before returning, so later JdbcTemplate queries see the row. The returned Row
	 * carries the id the generator assigned.
	 */
	private Row save(Boolean flag, Date day, Integer removed) {
		Row r = new Row();
		r.flag = flag;
		r.day = day;
		r.removed = removed;
		Session s = sf.openSession();
		s.beginTransaction();
		s.save(r);
		s.getTransaction().commit();
		s.close();
		return r;
	}

	private Row load(int id) {
		Session s = sf.openSession();
		Row r = (Row) s.get(Row.class, new Integer(id));
		s.close();
		return r;
	}

	@Test
	public void valuesAndNullsRoundTrip() throws Exception {
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2021-05-06 07:08:09");
		assertEquals(new Integer(1), save(Boolean.TRUE, d, 0).id);
		assertEquals(new Integer(3), save(null, null, 7).id);
		assertEquals("{FLAG=1, DAY=2021-05-06 07:08:09, REMOVED=0}",
				jdbc.queryForMap("select FLAG, DAY, REMOVED from T_ROW where OBJID=1").toString());
		// A null date is stored as an empty string and removed 7 as '1'. The next check shows that
		// a null removed value is also stored as '1'.
		assertEquals("{DAY=, REMOVED=1}", jdbc.queryForMap("select DAY, REMOVED from T_ROW where OBJID=3").toString());
		assertEquals("1", jdbc.queryForObject("select REMOVED from T_ROW where OBJID=" + save(null, null, null).id, String.class));
		Row r = load(1);
		assertEquals(Boolean.TRUE, r.flag);
		assertEquals(d, r.day);
		assertEquals(new Integer(0), r.removed);
		// Raw writes test the read path: '0' must read as false, the empty DAY as null, and a NULL
		// REMOVED as 1.
		jdbc.update("update T_ROW set FLAG='0', REMOVED=NULL where OBJID=3");
		r = load(3);
		assertEquals(Boolean.FALSE, r.flag);
		assertNull(r.day);
		assertEquals(new Integer(1), r.removed);
	}

	@Test
	public void idsLeaveTheCallersWorkUncommitted() {
		Session s = sf.openSession();
		s.beginTransaction();
		for (int i = 0; i < 2; i++) {
			Row r = new Row();
			r.removed = 0;
			s.save(r);
			// Flushing sends each insert to the database inside the open transaction, so the
			// rollback and the zero count show that the generator did not commit the caller's
			// work.
			s.flush();
		}
		s.getTransaction().rollback();
		s.close();
		assertEquals(0, jdbc.queryForInt("select count(*) from T_ROW"));
	}

	@Test
	public void idsMovePastTheLargestObjid() {
		// This row is inserted without the generator. With checkEntityMaxId the next id must skip
		// past it, and the ENTITYCONFIG counter for T_ROW must record 21.
		jdbc.update("insert into T_ROW(OBJID) values(20)");
		assertEquals(new Integer(21), save(null, null, 0).id);
		assertEquals(21, jdbc.queryForInt("select current_id from ENTITYCONFIG where name='T_ROW'"));
		assertEquals(new Integer(22), save(null, null, 0).id);
	}
}
