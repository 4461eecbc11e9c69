/*
 * Stand-in for an Oracle server, which cannot run here: an oracle.jdbc.pool.OracleDataSource over
 * an in-memory HSQLDB in Oracle syntax mode (sql.syntax_ora=true) named by the constructor. It
 * adds the functions EMPTY_CLOB() and EMPTY_BLOB(), opens statements updatable, and gives result
 * sets that are oracle.jdbc.OracleResultSet, whose getCLOB/getBLOB give oracle.sql.CLOB/BLOB
 * objects reading the column of the current row and writing a new value back into that row
 * (updateString/updateBytes and updateRow), as Oracle LOB locators do. Its connections are
 * oracle.jdbc.internal.OracleConnections (the getConnection() of their statements and metadata
 * gives them back) that make temporary BLOBs holding their bytes in memory (BLOB.createTemporary,
 * as Spring's OracleLobHandler calls it); binding one with setBlob stores its bytes. Other calls go
 * to HSQLDB.
 * The tables are the caller's to create (e.g. by running schema.sql).
 */
package oraclemem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ConnectionBuilder;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.ShardingKey;
import java.sql.Statement;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.pool.OracleConnectionBuilderImpl;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.BLOB;
import oracle.sql.BlobDBAccess;
import oracle.sql.CLOB;

public class OracleMemDataSource extends OracleDataSource {

    private final String hsqlUrl;

    public OracleMemDataSource(String name) throws SQLException {
        hsqlUrl = "jdbc:hsqldb:mem:" + name + ";sql.syntax_ora=true";
        Connection conn = DriverManager.getConnection(hsqlUrl, "SA", "");
        try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME='EMPTY_CLOB'");
            rs.next();
            if (rs.getInt(1) == 0) {
                st.execute("CREATE FUNCTION EMPTY_CLOB() RETURNS CLOB RETURN CAST('' AS CLOB)");
                st.execute("CREATE FUNCTION EMPTY_BLOB() RETURNS BLOB RETURN CAST(X'' AS BLOB)");
            }
        } finally {
            conn.close();
        }
    }

    public Connection getConnection() throws SQLException {
        return (Connection) wrap(DriverManager.getConnection(hsqlUrl, "SA", ""), oracle.jdbc.internal.OracleConnection.class, null);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        // The user and password are ignored and every connection logs in as SA, unlike
        // OracleDataSource, which connects with the credentials given.
        return getConnection();
    }

    /** Only so that javac accepts this subclass: ojdbc8's builder type predates java.sql.ConnectionBuilder. */
    public Builder createConnectionBuilder() {
        return new Builder();
    }

    public static class Builder extends OracleConnectionBuilderImpl implements ConnectionBuilder {
        public Builder user(String user) {
            this.user = user;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder shardingKey(ShardingKey shardingKey) {
            return this;
        }

        public Builder superShardingKey(ShardingKey superShardingKey) {
            return this;
        }

        public OracleConnection build() throws SQLException {
            // Building always fails here, unlike Oracle's builder, which opens a connection;
            // getConnection is the only way to connect.
            throw new SQLFeatureNotSupportedException("use getConnection()");
        }
    }

    /** conn: the wrapped connection the target belongs to (null when the target is that connection). */
    private static Object wrap(final Object target, Class<?> type, Object conn) {
        return Proxy.newProxyInstance(OracleMemDataSource.class.getClassLoader(), new Class[]{type}, (proxy, m, args) -> {
            String name = m.getName();
            int n = args == null ? 0 : args.length;
            Object c = conn == null ? proxy : conn;
            if (name.equals("physicalConnectionWithin")) {
                return c;
            } else if (name.equals("createBlobDBAccess")) {
                // oracle.sql.BLOB.createTemporary 经此调用 createTemporaryBlob
                return Proxy.newProxyInstance(OracleMemDataSource.class.getClassLoader(), new Class[]{BlobDBAccess.class}, (p, bm, a) -> new TempBlob());
            } else if (target instanceof Connection && (name.equals("createStatement") && n == 0 || name.equals("prepareStatement") && n == 1)) {
                // 可更新的结果集才能把 LOB 写回所在行
                args = Arrays.copyOf(n == 0 ? new Object[0] : args, n + 2);
                // Plain createStatement and one-argument prepareStatement yield updatable result
                // sets here, unlike Oracle, where these calls give forward-only, read-only result
                // sets as JDBC specifies.
                args[n] = ResultSet.TYPE_FORWARD_ONLY;
                args[n + 1] = ResultSet.CONCUR_UPDATABLE;
                m = Connection.class.getMethod(name, n == 0 ? new Class[]{int.class, int.class} : new Class[]{String.class, int.class, int.class});
            } else if (target instanceof ResultSet && (name.equals("getCLOB") || name.equals("getBLOB"))) {
                ResultSet rs = (ResultSet) target;
                int col = (Integer) args[0];
                if (rs.getObject(col) == null) {
                    return null;
                }
                return name.equals("getCLOB") ? new MemClob(rs, col) : new MemBlob(rs, col);
            }
            Object r;
            try {
                r = m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (r instanceof Connection) {
                return c;
            }
            if (r instanceof ResultSet) {
                return wrap(r, OracleResultSet.class, c);
            }
            if ((r instanceof Statement || r instanceof DatabaseMetaData) && m.getReturnType().isInterface()) {
                return wrap(r, m.getReturnType(), c);
            }
            return r;
        });
    }

    /** The CLOB of one column of the current row. */
    static class MemClob extends CLOB {
        private final ResultSet rs;
        private final int col;

        MemClob(ResultSet rs, int col) {
            this.rs = rs;
            this.col = col;
        }

        /**
         * open and close do nothing here, while Oracle's CLOB opens and closes the LOB on the
         * database.
         */
        public void open(int mode) {
        }

        public void close() {
        }

        public long length() throws SQLException {
            return rs.getString(col).length();
        }

        public Reader getCharacterStream() throws SQLException {
            return new StringReader(rs.getString(col));
        }

        public Writer getCharacterOutputStream() throws SQLException {
            return setCharacterStream(1);
        }

        /** Keeps the text before pos (counted from 1) and puts what is written after it. */
        public Writer setCharacterStream(long pos) throws SQLException {
            String old = rs.getString(col);
            final String head = old.substring(0, (int) Math.min(Math.max(pos - 1, 0), old.length()));
            return new StringWriter() {
                public void close() throws IOException {
                    try {
                        rs.updateString(col, head + toString());
                        rs.updateRow();
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                }
            };
        }
    }

    /** The BLOB of one column of the current row. */
    public static class MemBlob extends BLOB {
        private final ResultSet rs;
        private final int col;

        MemBlob(ResultSet rs, int col) {
            this.rs = rs;
            this.col = col;
        }

        public void open(int mode) {
        }

        public void close() {
        }

        byte[] bytes() throws SQLException {
            return rs.getBytes(col);
        }

        void store(byte[] b) throws SQLException {
            rs.updateBytes(col, b);
            rs.updateRow();
        }

        public long length() throws SQLException {
            return bytes().length;
        }

        public InputStream getBinaryStream() throws SQLException {
            return new ByteArrayInputStream(bytes());
        }

        public OutputStream getBinaryOutputStream() throws SQLException {
            return setBinaryStream(1);
        }

        /** Keeps the bytes before pos (counted from 1) and puts what is written after them. */
        public OutputStream setBinaryStream(long pos) throws SQLException {
            byte[] old = bytes();
            final byte[] head = Arrays.copyOf(old, (int) Math.min(Math.max(pos - 1, 0), old.length));
            ByteArrayOutputStream out = new ByteArrayOutputStream() {
                public void close() throws IOException {
                    try {
                        store(toByteArray());
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                }
            };
            out.write(head, 0, head.length);
            return out;
        }
    }

    /** A temporary BLOB, as BlobDBAccess.createTemporaryBlob gives: it holds its bytes in memory. */
    public static class TempBlob extends MemBlob {
        private byte[] data = {};

        TempBlob() {
            super(null, 0);
        }

        byte[] bytes() {
            return data;
        }

        void store(byte[] b) {
            data = b;
        }

        /**
         * Freeing only empties the bytes held in memory, where Oracle releases the temporary LOB
         * on the database.
         */
        public void freeTemporary() {
            data = new byte[0];
        }
    }
}
