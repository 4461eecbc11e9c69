/*
 * Exercises the Hibernate 2 user types DateCharType, RemoveTagType and ByteArrayBlobType directly
 * through nullSafeSet and nullSafeGet on a plain JDBC connection, with no session involved. setUp
 * creates table T and seeds three rows: row 0 with nulls, row 1 with space-padded date text and a
 * two-byte blob, and row 2 with unparseable text. write inserts through a type and returns the raw
 * column text, while get reads a column back through a type. tearDown shuts the database down so
 * the next setUp can create T again.
 */
package com.obdenix.sab.metadb.utils;

import static org.junit.Assert.*;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.UserType;
import oraclemem.OracleMemDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Hibernate 2 user types, writing to and reading from plain JDBC rows of T(K, S, B). */
public class UserTypesTest {

	Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = new OracleMemDataSource("usertypes").getConnection();
		conn.createStatement().execute("CREATE TABLE T(K INT, S VARCHAR2(30), B BLOB)");
		conn.createStatement().execute("insert into T(K, S, B) values(0, NULL, NULL), (1, ' 2020-01-02 ', X'0102'), (2, 'bad', NULL)");
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().execute("SHUTDOWN");
		conn.close();
	}

	/** Writes value through the type into row k, column S, and returns what the column holds. */
	private String write(int k, UserType type, Object value) throws Exception {
		// The type binds the value to the single placeholder, so what lands in S is exactly the
		// type's text form.
		PreparedStatement ps = conn.prepareStatement("insert into T(K, S) values(" + k + ", ?)");
		type.nullSafeSet(ps, value, 1);
		ps.execute();
		return read(k, "S").getString(1);
	}

	private ResultSet read(int k, String col) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("select " + col + " from T where K=" + k);
		rs.next();
		return rs;
	}

	private Object get(UserType type, int k, String col) throws Exception {
		// The column name array holds just the selected column, and the owner argument is null.
		return type.nullSafeGet(read(k, col), new String[] {col}, null);
	}

	@Test
	public void dateCharTypeStoresText() throws Exception {
		DateCharType t = new DateCharType();
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05");
		assertEquals("2020-01-02 03:04:05", write(10, t, d));
		assertEquals(d, get(t, 10, "S"));
		// A null date is written as an empty string and reads back as null.
		assertEquals("", write(11, t, null));
		assertNull(get(t, 11, "S"));
		// Seed row 1 holds ' 2020-01-02 ' with surrounding spaces and no time part, and the test
		// expects midnight of that day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), get(t, 1, "S"));
		assertNull(get(t, 2, "S"));
	}

	@Test
	public void removeTagTypeKeepsOnlyZero() throws Exception {
		RemoveTagType t = new RemoveTagType();
		assertEquals("0", write(10, t, new Integer(0)));
		assertEquals(new Integer(0), get(t, 10, "S"));
		// Every value other than zero, including null, is stored as '1'.
		assertEquals("1", write(11, t, null));
		assertEquals("1", write(12, t, new Integer(5)));
		assertEquals(new Integer(1), get(t, 0, "S"));
	}

	@Test
	public void byteArrayBlobTypeWritesAndReadsBlobs() throws Exception {
		ByteArrayBlobType t = new ByteArrayBlobType();
		PreparedStatement ps = conn.prepareStatement("insert into T(K, B) values(10, ?)");
		t.nullSafeSet(ps, null, 1);
		ps.execute();
		assertNull(get(t, 10, "B"));
		// 350 bytes: a 14-character text repeated 25 times.
		byte[] data = "made-up bytes ".repeat(25).getBytes();
		ps = conn.prepareStatement("insert into T(K, B) values(11, ?)");
		t.nullSafeSet(ps, Hibernate.createBlob(data), 1);
		ps.execute();
		assertArrayEquals(data, ((Blob) get(t, 11, "B")).getBinaryStream().readAllBytes());
		byte[] b = new byte[3];
		// The seeded two-byte blob fills only the first two slots of a three-byte buffer, so read
		// returns 2 and the last byte stays zero.
		assertEquals(2, ((Blob) get(t, 1, "B")).getBinaryStream().read(b));
		assertArrayEquals(new byte[] {1, 2, 0}, b);
	}
}
