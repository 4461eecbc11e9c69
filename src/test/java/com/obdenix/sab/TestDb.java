/*
 * Gives tests an HSQLDB memory database in Oracle syntax mode with schema.sql loaded. mainDb sets
 * up the connection settings. runScript executes a class path script statement by statement on one
 * connection, which is closed in the finally block.
 */
package com.obdenix.sab;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Scanner;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Test helper: an in-memory HSQLDB main DB in Oracle syntax mode, with the shipped schema.sql run.
 */
public class TestDb {

	/** A fresh main DB under the given name, holding the tables of schema.sql. */
	public static DataSource mainDb(String name) throws Exception {
		DriverManagerDataSource ds = new DriverManagerDataSource();
		ds.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
		// sql.syntax_ora=true makes HSQLDB accept Oracle types such as the NUMBER and VARCHAR2
		// used in this code.
		ds.setUrl("jdbc:hsqldb:mem:" + name + ";sql.syntax_ora=true");
		ds.setUsername("SA");
		ds.setPassword("");
		runScript(ds, "schema.sql");
		return ds;
	}

	/** Runs each ';'-ended statement of a class path script; lines starting with -- are skipped. */
	public static void runScript(DataSource ds, String resource) throws Exception {
		InputStream in = TestDb.class.getClassLoader().getResourceAsStream(resource);
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
		Connection conn = ds.getConnection();
		try {
			Statement st = conn.createStatement();
			// Only whole lines starting with -- are removed, so a ';' in a literal or in a
			// trailing comment would still split a statement.
			for (String sql : text.split(";")) {
				if (sql.trim().length() > 0) {
					st.execute(sql.trim());
				}
			}
		} finally {
			conn.close();
		}
	}
}
