/*
 * Base for the Hibernate 2 metadata tests. Before each test it opens an in-memory database named
 * after the test class through TestDb.mainDb. It builds a session factory over the same database,
 * mapping the metadata classes plus whatever mapping() returns, and installs it in MetaDBConfig.
 * After each test it closes the factory, unsets it and shuts the database down.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.TestDb;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.junit.After;
import org.junit.Before;
import org.springframework.jdbc.core.JdbcTemplate;

/** Hibernate 2 tests: a fresh main DB and a MetaDBConfig factory mapping the metadata classes and mapping(). */
public abstract class MetaDBTestBase {

	/**
	 * addXML needs a whole document, so this Hibernate 2 mapping DOCTYPE is put before a
	 * subclass's mapping.
	 */
	public static final String DTD = "<?xml version='1.0'?><!DOCTYPE hibernate-mapping PUBLIC '-//Hibernate/"
			+ "Hibernate Mapping DTD 2.0//EN' 'http://hibernate.sourceforge.net/hibernate-mapping-2.0.dtd'>";

	protected JdbcTemplate jdbc;
	protected SessionFactory sf;

	/**
	 * Subclasses return extra mapping XML without the DOCTYPE; null adds nothing.
	 */
	protected String mapping() {
		return null;
	}

	@Before
	public void openDb() throws Exception {
		String db = getClass().getSimpleName();
		jdbc = new JdbcTemplate(TestDb.mainDb(db));
		sf = factory(db);
		MetaDBConfig.setDbSessionFactory(sf);
	}

	/** A session factory on the in-memory DB of that name. */
	protected SessionFactory factory(String db) throws Exception {
		// The Oracle 9 dialect is paired with HSQLDB's Oracle syntax mode in the URL, so the
		// generated SQL runs on the in-memory database.
		Configuration cfg = new Configuration().addClass(EntityCatalog.class).addClass(Entity.class)
				.addClass(Property.class)
				.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.Oracle9Dialect")
				.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver")
				.setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:" + db + ";sql.syntax_ora=true")
				.setProperty("hibernate.connection.username", "SA");
		if (mapping() != null) {
			cfg.addXML(DTD + mapping());
		}
		return cfg.buildSessionFactory();
	}

	@After
	public void closeDb() throws Exception {
		sf.close();
		MetaDBConfig.setDbSessionFactory(null);
		// SHUTDOWN discards the in-memory database, so the next test reusing the class name starts
		// with no tables.
		jdbc.execute("SHUTDOWN");
	}
}
