package com.obdenix.sab.metadb.utils;

import static org.junit.Assert.*;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** M4: the Hibernate 2 user types, written and read through plain JDBC. */
public class UserTypesTest {

	Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:hsqldb:mem:usertypes;sql.syntax_ora=true", "SA", "");
		conn.createStatement().execute("CREATE TABLE T(K INT, S VARCHAR2(30), B BLOB)");
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().execute("SHUTDOWN");
		conn.close();
	}

	/** Writes one value through the type's nullSafeSet into column S, or B when blob. */
	private void write(int k, net.sf.hibernate.UserType type, Object value, String col) throws Exception {
		PreparedStatement ps = conn.prepareStatement("insert into T(K, " + col + ") values(" + k + ", ?)");
		type.nullSafeSet(ps, value, 1);
		ps.execute();
	}

	private ResultSet row(int k) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("select S, B from T where K=" + k);
		rs.next();
		return rs;
	}

	@Test
	public void dateCharTypeStoresText() throws Exception {
		DateCharType t = new DateCharType();
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-02 03:04:05");
		write(1, t, d, "S");
		write(2, t, null, "S");
		conn.createStatement().execute("insert into T(K, S) values(3, ' 2020-01-02 '), (4, 'garbage')");
		assertEquals("2020-01-02 03:04:05", row(1).getString(1));
		assertEquals(d, t.nullSafeGet(row(1), new String[] {"S"}, null));
		assertEquals("", row(2).getString(1));
		assertNull(t.nullSafeGet(row(2), new String[] {"S"}, null));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), t.nullSafeGet(row(3), new String[] {"S"}, null));
		assertNull(t.nullSafeGet(row(4), new String[] {"S"}, null));
	}

	@Test
	public void removeTagTypeKeepsOnlyZero() throws Exception {
		RemoveTagType t = new RemoveTagType();
		write(1, t, new Integer(0), "S");
		write(2, t, null, "S");
		write(3, t, new Integer(5), "S");
		conn.createStatement().execute("insert into T(K, S) values(4, NULL)");
		assertEquals("0", row(1).getString(1));
		assertEquals(new Integer(0), t.nullSafeGet(row(1), new String[] {"S"}, null));
		assertEquals("1", row(2).getString(1));
		assertEquals(new Integer(1), t.nullSafeGet(row(3), new String[] {"S"}, null));
		assertEquals(new Integer(1), t.nullSafeGet(row(4), new String[] {"S"}, null));
	}

	@Test
	public void byteArrayBlobTypeReadsBlobs() throws Exception {
		ByteArrayBlobType t = new ByteArrayBlobType();
		write(1, t, null, "B");
		conn.createStatement().execute("insert into T(K, B) values(2, X'0102')");
		assertNull(row(1).getBlob(2));
		assertNull(t.nullSafeGet(row(1), new String[] {"B"}, null));
		Blob b = (Blob) t.nullSafeGet(row(2), new String[] {"B"}, null);
		byte[] read = new byte[3];
		assertEquals(2, b.getBinaryStream().read(read));
		assertArrayEquals(new byte[] {1, 2, 0}, read);
	}
}
