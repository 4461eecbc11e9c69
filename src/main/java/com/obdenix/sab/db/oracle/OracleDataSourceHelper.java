/*
 * Reads and writes Oracle CLOB and BLOB columns of rows picked by one or more key columns. Each
 * save or get first takes a connection, either the direct one given in the constructor or one from
 * discoverDataSource. A save resets the column to an empty LOB, selects the locator back, unwraps
 * a pooled ResultSet through getOracleResultSet, and streams data in with fillClob or fillBlob; a
 * get streams the value out through dumpClob or dumpBlob. compatibleMode is shared by both fill
 * methods and picks which driver call opens the LOB's output stream. With a direct connection the
 * caller owns commit, rollback and close; otherwise each save runs in its own transaction and
 * every call closes its connection.
 */
package com.obdenix.sab.db.oracle;

import com.obdenix.sab.common.DataSourceHelper;
import com.obdenix.sab.exception.OracleDataSourceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.commons.dbcp.DelegatingResultSet;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * Oracle Clob 和 Blob 字段的读写工具。<br />
 * 可使用直连、指定的DataSource，或从ApplicationContext中查找的数据源。
 */
public class OracleDataSourceHelper {

    /**
     * getClass() runs on the actual instance, so a subclass such as a summary helper logs under
     * its own class name.
     */
    protected Logger logger = Logger.getLogger(getClass());

    // 从ApplicationContext中查找数据源时使用的bean名称
    private String defaultOrclDsName = "orcl_ds";

    // 用于查找数据源的ApplicationContext
    private ApplicationContext context;

    // 指定的数据源
    private DataSource dataSource;

    // 直连；设置后不从数据源获取连接，也不由本类提交或关闭
    private Connection connection;

    // 兼容模式：true时用getCharacterOutputStream/getBinaryOutputStream写入，false时用setCharacterStream/setBinaryStream
    private boolean compatibleMode = true;

    // setters & getters
    public String getDefaultOrclDsName() {
        return defaultOrclDsName;
    }

    public void setDefaultOrclDsName(String defaultOrclDsName) {
        this.defaultOrclDsName = defaultOrclDsName;
    }

    public boolean isCompatibleMode() {
        return compatibleMode;
    }

    public void setCompatibleMode(boolean compatibleMode) {
        this.compatibleMode = compatibleMode;
    }

    public OracleDataSourceHelper() {
    }

    public OracleDataSourceHelper(ApplicationContext context) {
        this.context = context;
    }

    /**
     * 使用指定的数据源
     *
     * @param dataSource
     */
    public OracleDataSourceHelper(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 使用外部传入的直连
     *
     * @param connection
     */
    public OracleDataSourceHelper(Connection connection) {
        this.connection = connection;
    }

    /**
     * Every save and get checks this to decide whether it may change auto-commit, commit, roll
     * back and close the connection; with a direct connection it touches none of these.
     */
    public boolean useDirectConnection() {
        return connection != null;
    }

    /**
     * 依次从指定的DataSource、DataSourceHelper、ApplicationContext中查找数据源。
     *
     * @return
     * @throws OracleDataSourceException
     */
    public DataSource discoverDataSource() throws OracleDataSourceException {
        // The first source found wins: an explicit DataSource, then the shared one from
        // DataSourceHelper, then the ApplicationContext. With none of them set it throws instead
        // of returning null.
        DataSource r = null;
        if (dataSource != null) {
            r = dataSource;
        } else if (DataSourceHelper.getDbDataSource() != null) {
            r = DataSourceHelper.getDbDataSource();
        } else if (context != null) {
            // 查找是否有DataSource类型的bean
            String[] beanNames = context.getBeanNamesForType(DataSource.class);
            // One DataSource bean is taken directly. With two, for example a pool bean and a bean
            // named orcl_ds, only an error is logged here and the named lookup below resolves to
            // orcl_ds.
            if (beanNames != null && beanNames.length > 0) {
                if (beanNames.length == 1) {
                    r = (DataSource) context.getBean(beanNames[0]);
                } else {
                    logger.error("有重复的OracleDataSource Bean定义需要手工指定");
                }
            }
            // The bean named defaultOrclDsName is fetched only when none was found above. When it
            // is not a DataSource this throws.
            Object obj = r != null ? r : context.getBean(defaultOrclDsName);
            if (obj instanceof DataSource) {
                r = (DataSource) obj;
            } else {
                throw new OracleDataSourceException("无法找到orcl_ds为OracleDataSource类型，请修改context.xml定义OracleDataSource类型的数据源！");
            }
        } else {
            throw new OracleDataSourceException("DataSource和ApplicationContext都未设置！");
        }

        if (r != null) {
            logger.debug(r.getClass());
            return r;
        } else {
            throw new OracleDataSourceException("无法找到任何datasource！");
        }
    }

    /**
     * @return 是否存在tomcat的dbcp连接池类
     */
    public boolean isTomcat() {
        // Only tests whether Tomcat's repackaged DBCP class can be loaded, not whether that pool
        // is the one in use.
        try {
            Class.forName("org.apache.tomcat.dbcp.dbcp.BasicDataSource");
            return true;
        } catch (ClassNotFoundException e) {
            logger.debug("not tomcat!");
            return false;
        }
    }

    /**
     * 从可能被连接池包装的ResultSet中取出OracleResultSet
     *
     * @param rs
     * @return
     */
    public OracleResultSet getOracleResultSet(ResultSet rs) throws OracleDataSourceException {
        logger.debug("ResultSet:" + rs.getClass() + "\tOracleResultSet:" + OracleResultSet.class.getResource("OracleResultSet.class"));
        // Tried in order: a driver result set as is, a Commons DBCP wrapper, then Tomcat's
        // repackaged DBCP wrapper. Any other class ends in OracleDataSourceException.
        if (rs instanceof OracleResultSet) {
            return (OracleResultSet) rs;
        } else if (rs instanceof DelegatingResultSet) {
            // getInnermostDelegate peels every wrapper layer, so nested pool wrappers still reach
            // the driver's result set.
            ResultSet _rs = ((DelegatingResultSet) rs).getInnermostDelegate();
            if (_rs != null) {
                logger.debug("Delegate ResultSet class:" + _rs.getClass());
                String _s = _rs.getClass().getSimpleName() + ".class";
                logger.debug(_rs.getClass().getResource(_s));
                // If the innermost result set is not Oracle's, the cast throws ClassCastException,
                // which is turned into OracleDataSourceException naming the actual class.
                try {
                    return (OracleResultSet) _rs;
                } catch (Exception e) {
                    throw new OracleDataSourceException("强制转换失败，ResultSet的类不是oracle.jdbc.OracleResultSet：" + _rs.getClass() + "\t" + e.getMessage());
                }
            } else {
                throw new OracleDataSourceException("apapche的DelegatingResultSet的getDelegate返回null");
            }

        } else {
            // The Tomcat class is named only after isTomcat has loaded it, so the instanceof below
            // does not have to resolve a class that is absent from the classpath.
            if (isTomcat()) {
                if (rs instanceof org.apache.tomcat.dbcp.dbcp.DelegatingResultSet) {
                    ResultSet _rs = ((org.apache.tomcat.dbcp.dbcp.DelegatingResultSet) rs).getInnermostDelegate();
                    if (_rs != null) {
                        logger.debug("Delegate ResultSet class:" + _rs.getClass());
                        String _s = _rs.getClass().getSimpleName() + ".class";
                        logger.debug(_rs.getClass().getResource(_s));
                        try {
                            return (OracleResultSet) _rs;
                        } catch (Exception e) {
                            throw new OracleDataSourceException("强制转换失败，ResultSet的类不是oracle.jdbc.OracleResultSet：" + _rs.getClass() + "\t" + e.getMessage());
                        }
                    } else {
                        throw new OracleDataSourceException("tomcat的DelegatingResultSet的getDelegate返回null");
                    }
                } else {
                    throw new OracleDataSourceException("输入的ResultSet的类型不可识别：" + rs.getClass());
                }
            } else {
                throw new OracleDataSourceException("没有使用OracleDataSource也不是tomcat" + rs.getClass());
            }
        }
    }

    /**
     * 通用Oracle Clob 的 保存方法
     * @return void
     */
    public void saveClobContent(String[] keyColumnNames, Object[] keyValues, String content, String table, String clobColumnName)
            throws Exception {
        // content must not be null, because this check dereferences it. The check only logs; the
        // save path is the same for any length.
        if (content.length() > 4000) {
            logger.debug("CLOB is larger than 4000!");
        }
        Connection conn;
        if (useDirectConnection()) {
            conn = connection;
        } else {
            conn = discoverDataSource().getConnection();
        }

        try {
            // Auto-commit is turned off so the EMPTY_CLOB() reset and the written content commit
            // or roll back together. A direct connection keeps whatever mode its owner set.
            if (useDirectConnection() == false) {
                conn.setAutoCommit(false); // 设置为事务
            }

            String w = "";
            // Builds the shared WHERE clause, for example {"OBJID","FILEID"} gives "OBJID=? AND
            // FILEID=? ". keyColumnNames must not be empty, and keyValues must hold one value per
            // name in the same order.
            for (String s : keyColumnNames) {
                if (w.length() > 0) {
                    w += " AND ";
                }
                w += (s + "=? ");
            }
            // 先清空字段，再取出空的CLOB写入内容
            String sql = "UPDATE " + table + " SET " + clobColumnName + "=EMPTY_CLOB() WHERE " + w;
            logger.debug(sql);
            PreparedStatement stmt = conn.prepareStatement(sql);
            // JDBC parameters are 1-based, hence keyValues[i - 1]. The same binding is repeated
            // for the SELECT because each prepared statement carries its own parameters.
            for (int i = 1; i <= keyValues.length; i++) {
                stmt.setObject(i, keyValues[i - 1]);
            }
            stmt.executeUpdate();
            stmt.close();
            logger.debug("Content Cleared!");

            sql = "SELECT " + clobColumnName + " FROM " + table + " WHERE " + w;
            stmt = conn.prepareStatement(sql);
            for (int i = 1; i <= keyValues.length; i++) {
                stmt.setObject(i, keyValues[i - 1]);
            }
            ResultSet rset = stmt.executeQuery();
            logger.debug(sql);
            // Every matching row gets the same content. When no row matches, nothing is written
            // and the commit still runs without an error.
            while (rset.next()) {
                logger.debug("Found Row!");

                OracleResultSet orclrset = getOracleResultSet(rset);

                CLOB clob = orclrset.getCLOB(1);
                if (clob != null) {
                    // The empty locator is opened for writing, and the finally block closes it
                    // even when fillClob fails.
                    clob.open(CLOB.MODE_READWRITE);
                    try {
                        // A write failure is logged and rethrown, so the commit below is skipped
                        // and the transaction is rolled back.
                        fillClob(clob, content);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        e.printStackTrace();
                        throw e;
                    } finally {
                        clob.close();
                    }
                    logger.debug("Content saved!");
                } else {
                    logger.error("Clob IS NUll!");
                }
            }
            // The commit comes only after every matched row has been written, so a failure on any
            // row undoes all of them.
            if (useDirectConnection() == false) {
                conn.commit();
            }
            rset.close();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            e.printStackTrace();
            if (useDirectConnection() == false) {
                // The rollback also undoes the EMPTY_CLOB() reset, so a failed save leaves the
                // previous value in place.
                conn.rollback();
            }
            throw e;
        } finally {
            if (useDirectConnection() == false) {
                // A pooled connection is closed whether the save succeeded or failed; a direct
                // connection stays open for its owner.
                conn.close();
            }
            logger.debug("Connection closed!");
        }
    }

    /**
     * 通用Oracle Clob 的 保存方法
     * @return void
     */
    public void saveClobContent(int id, String content, String table, String clobColumnName, String keyColumnName) throws Exception {
        logger.debug("saveClobContent for:" + id + "\t" + (content != null ? content.length() : "NULL"));
        if (content.length() > 4000) {
            logger.debug("CLOB is larger than 4000!");
        }
        Connection conn;
        if (useDirectConnection()) {
            conn = connection;
        } else {
            conn = discoverDataSource().getConnection();
        }

        try {
            if (useDirectConnection() == false) {
                conn.setAutoCommit(false); // 设置为事务
            }
            Statement stmt = conn.createStatement();
            // Single-key variant: the int id is concatenated into the SQL, so id 7 with key OBJID
            // gives "WHERE OBJID=7". The other steps match the key-array version.
            String sql = "UPDATE " + table + " SET " + clobColumnName + "=EMPTY_CLOB() WHERE " + keyColumnName + "=" + id;
            stmt.execute(sql);
            logger.debug("Content Cleared!");
            stmt.close();

            sql = "SELECT " + clobColumnName + " FROM " + table + " WHERE " + keyColumnName + "=" + id;
            stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            logger.debug(sql);
            while (rset.next()) {
                logger.debug("Found Row!");

                OracleResultSet orclrset = getOracleResultSet(rset);

                CLOB clob = orclrset.getCLOB(1);
                if (clob != null) {
                    clob.open(CLOB.MODE_READWRITE);
                    try {
                        fillClob(clob, content);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        e.printStackTrace();
                        throw e;
                    } finally {
                        clob.close();
                    }
                    logger.debug("Content saved!");
                } else {
                    logger.error("Clob IS NUll!");
                }
            }
            if (useDirectConnection() == false) {
                conn.commit();
            }
            rset.close();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            e.printStackTrace();
            if (useDirectConnection() == false) {
                conn.rollback();
            }
            throw e;
        } finally {
            if (useDirectConnection() == false) {
                conn.close();
            }
            logger.debug("Connection closed!");
        }

    }


    /**
     * 通用clob数据取出方法.
     *
     * @param id
     * @param table
     * @param clobColumnName
     * @param keyColumnName
     * @return
     * @throws Exception
     */
    public String getClobContent(int id, String table, String clobColumnName, String keyColumnName) throws Exception {
        logger.debug("getClobContent for:" + id);
        Connection conn;
        if (useDirectConnection()) {
            conn = connection;
        } else {
            conn = discoverDataSource().getConnection();
        }

        // Stays null when no row matches or the column is null. With several matching rows, the
        // value from the last row read is returned.
        String content = null;
        try {
            // A read only, so auto-commit and the transaction are left as they are, and nothing is
            // committed or rolled back.
            Statement stmt = conn.createStatement();
            String sql = "SELECT " + clobColumnName + " FROM " + table + " WHERE " + keyColumnName + "=" + id;
            ResultSet rset = stmt.executeQuery(sql);
            logger.debug(sql);
            while (rset.next()) {
                logger.debug("Found row!");

                OracleResultSet orclrset = getOracleResultSet(rset);

                CLOB clob = orclrset.getCLOB(1);
                if (clob != null) {
                    // Opened read-only. The whole value is copied into a String before the
                    // connection is closed in the finally block.
                    clob.open(CLOB.MODE_READONLY);
                    content = dumpClob(clob);
                    clob.close();
                    logger.debug("Content retrieved!" + (content != null ? content.length() : "NULL"));
                } else {
                    logger.debug("Content in CLOB IS NUll!");
                }
            }
            rset.close();
            stmt.close();
        } catch (SQLException e) {
            // SQLExceptions are printed and rethrown to the caller.
            e.printStackTrace();
            throw e;
        } finally {
            if (useDirectConnection() == false) {
                conn.close();
            }
            logger.debug("Connection closed!");
        }
        return content;
    }

    /**
     * 保存Blob内容进表字段
     *
     * @param keyColumnNames like {"OBJID", "FILEID"}
     * @param keyValues      like {1, 3}
     * @param is
     * @param table
     * @param blobColumnName
     * @throws Exception
     */
    public void saveBlobContent(String[] keyColumnNames, Object[] keyValues, InputStream is, String table, String blobColumnName) throws Exception {
        Connection conn;
        if (useDirectConnection()) {
            conn = connection;
        } else {
            conn = discoverDataSource().getConnection();
        }

        try {
            if (useDirectConnection() == false) {
                // Same clear-then-write flow as the key-array CLOB save, but it uses EMPTY_BLOB()
                // and fillBlob.
                conn.setAutoCommit(false);
            }

            String w = "";
            for (String s : keyColumnNames) {
                if (w.length() > 0) {
                    w += " AND ";
                }
                w += (s + "=? ");
            }
            // 先清空字段，再取出空的BLOB写入内容
            String sql = "UPDATE " + table + " SET " + blobColumnName + "=EMPTY_BLOB() WHERE " + w;
            logger.debug(sql);
            PreparedStatement stmt = conn.prepareStatement(sql);
            for (int i = 1; i <= keyValues.length; i++) {
                stmt.setObject(i, keyValues[i - 1]);
            }
            stmt.executeUpdate();
            logger.debug(sql + "\tcontent Cleared!");
            stmt.close();

            sql = "SELECT " + blobColumnName + " FROM " + table + " WHERE " + w;
            stmt = conn.prepareStatement(sql);
            for (int i = 1; i <= keyValues.length; i++) {
                stmt.setObject(i, keyValues[i - 1]);
            }
            ResultSet rset = stmt.executeQuery();
            logger.debug(sql);
            // The input stream is consumed by the first matching row. A later matching row finds
            // it at its end and is left as an empty BLOB, so the keys should match one row.
            while (rset.next()) {
                logger.debug("Found Row!");

                OracleResultSet orclrset = getOracleResultSet(rset);

                BLOB blob = orclrset.getBLOB(1);
                if (blob != null) {
                    blob.open(BLOB.MODE_READWRITE);
                    try {
                        // A write failure is rethrown, as on the CLOB path. The commit below is
                        // then skipped and the transaction is rolled back.
                        fillBlob(blob, is);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        e.printStackTrace();
                        // The wrapper keeps the cause and adds a message, unlike the CLOB path,
                        // which rethrows the original exception.
                        throw new Exception("保存Blob内容失败:" + e.getMessage(), e);
                    } finally {
                        blob.close();
                    }

                    logger.debug("CONTENT saved!");
                } else {
                    logger.error("CONTENT IS NUll!");
                }
            }
            if (useDirectConnection() == false) {
                conn.commit();
            }
            rset.close();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (useDirectConnection() == false) {
                conn.rollback();
            }
            throw e;
        } finally {
            if (useDirectConnection() == false) {
                conn.close();
            }
            logger.debug("Connection closed!");
        }
    }

    public void saveBlobContent(int id, InputStream is, String table, String blobColumnName, String keyColumnName) throws Exception {
        logger.debug("saveBlobContent for:" + id);
        Connection conn;
        if (useDirectConnection()) {
            conn = connection;
        } else {
            conn = discoverDataSource().getConnection();
        }

        try {
            if (useDirectConnection() == false) {
                conn.setAutoCommit(false); // 设置为事务
            }

            Statement stmt = conn.createStatement();
            // Single-key variant: the int id is concatenated, so id 12 with key OBJID gives "WHERE
            // OBJID=12". The other steps match the key-array BLOB save.
            String sql = "UPDATE " + table + " SET " + blobColumnName + "=EMPTY_BLOB() WHERE " + keyColumnName + "=" + id;
            stmt.execute(sql);
            logger.debug(sql + "\tcontent Cleared!");
            stmt.close();

            stmt = conn.createStatement();
            sql = "SELECT " + blobColumnName + " FROM " + table + " WHERE " + keyColumnName + "=" + id;
            ResultSet rset = stmt.executeQuery(sql);
            logger.debug(sql);
            while (rset.next()) {
                logger.debug("Found Row!");

                OracleResultSet orclrset = getOracleResultSet(rset);

                BLOB blob = orclrset.getBLOB(1);
                if (blob != null) {
                    blob.open(BLOB.MODE_READWRITE);
                    try {
                        fillBlob(blob, is);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                        e.printStackTrace();
                        throw new Exception("保存Blob内容失败:" + e.getMessage(), e);
                    } finally {
                        blob.close();
                    }
                    logger.debug("CONTENT saved!");
                } else {
                    logger.error("CONTENT IS NUll!");
                }
            }
            if (useDirectConnection() == false) {
                conn.commit();
            }
            rset.close();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (useDirectConnection() == false) {
                conn.rollback();
            }
            throw e;
        } finally {
            if (useDirectConnection() == false) {
                conn.close();
            }
            logger.debug("Connection closed!");
        }
    }

    /**
     * Copies the whole BLOB into memory before the connection closes, so the returned stream stays
     * readable afterwards. It returns null when no row matches or the value is null; with several
     * rows the last row read wins.
     */
    public InputStream getBlobContent(int id, String table, String blobColumnName, String keyColumnName) throws Exception {
        logger.debug("getBlobContent for id:" + id);
        Connection conn;
        if (useDirectConnection()) {
            conn = connection;
        } else {
            conn = discoverDataSource().getConnection();
        }

        InputStream is = null;
        try {
            Statement stmt = conn.createStatement();
            String sql = "SELECT " + blobColumnName + " FROM " + table + " WHERE " + keyColumnName + "=" + id;
            ResultSet rset = stmt.executeQuery(sql);
            logger.debug(sql);
            while (rset.next()) {
                logger.debug("Found row!");

                OracleResultSet orclrset = getOracleResultSet(rset);

                BLOB blob = orclrset.getBLOB(1);

                logger.debug("blob got!");
                if (blob != null) {
                    blob.open(BLOB.MODE_READONLY);
                    is = dumpBlob(blob);
                    blob.close();
                    logger.debug("Content retrieved!");
                } else {
                    logger.debug("Content in BLOB IS NUll!");
                }
            }
            rset.close();
            stmt.close();
        } catch (SQLException e) {
            // Only SQLException is logged here. Other failures, such as OracleDataSourceException
            // from unwrapping or an IOException from dumpBlob, propagate unlogged, and a pooled
            // connection is still closed by the finally block.
            logger.error(e.getMessage());
            e.printStackTrace();
            throw e;
        } finally {
            if (useDirectConnection() == false) {
                conn.close();
            }
            logger.debug("Connection closed!");
        }
        return is;
    }

    protected String dumpClob(CLOB clob) throws Exception {
        // The length goes to standard output as well as to the debug log. The CLOB is then read
        // through its character stream 100 chars at a time, and an empty CLOB yields an empty
        // string, not null.
        System.out.println("length:" + clob.length());
        Reader instream = clob.getCharacterStream();
        char[] buffer = new char[100];
        int length = 0;
        StringBuffer sb = new StringBuffer();
        while ((length = instream.read(buffer)) != -1) {
            sb.append(buffer, 0, length);
        }
        instream.close();
        logger.debug("Content length:" + sb.length());
        return sb.toString();
    }

    /**
     * 填充Clob的实现，用兼容模式还是非兼容模式。<br />
     * compatiblemode:false --> clob.setCharacterStream(1); <br />
     * compatiblemode:true --> clob.getCharacterOutputStream();
     *
     * @param clob
     * @param str
     * @throws Exception
     */
    protected void fillClob(CLOB clob, String str) throws Exception {
        logger.debug("compatiblemode:" + compatibleMode + "\tget Writer: clob.getCharacterOutputStream()");
        // Position 1 is the first character in JDBC, so either stream writes from the start of the
        // freshly emptied CLOB.
        Writer outstream = compatibleMode ? clob.getCharacterOutputStream() : clob.setCharacterStream(1);
        // Write the data into the stream.
        int i = 0;
        int chunk = 100;
        // chunk is capped by what remains. For 250 chars the writes are 100, 100 and 50; for an
        // empty string chunk becomes 0 and the loop never runs, which leaves an empty CLOB.
        if (str.length() - i < chunk) {
            chunk = str.length() - i;
        }
        while (i < str.length()) {
            outstream.write(str, i, chunk);
            i += chunk;
            if (str.length() - i < chunk) {
                chunk = str.length() - i;
            }
        }
        // Closing the writer pushes the data into the CLOB. The CLOB itself is closed by the
        // calling save method.
        outstream.close();
    }

    protected InputStream dumpBlob(BLOB blob) throws Exception {
        InputStream instream = blob.getBinaryStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The whole BLOB is buffered in memory in 1024-byte reads, so memory use grows with the
        // BLOB size.
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = instream.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
        os.close();
        instream.close();
        logger.debug("Content length:" + os.size());
        // A new in-memory stream is returned, independent of the driver stream closed above.
        return new ByteArrayInputStream(os.toByteArray());
    }

    /**
     * 填充Blob的实现，用兼容模式还是非兼容模式。<br />
     * compatiblemode:false --> blob.setBinaryStream(1); <br />
     * compatiblemode:true --> blob.getBinaryOutputStream();
     *
     * @param blob
     * @param is
     * @throws Exception
     */
    protected void fillBlob(BLOB blob, InputStream is) throws Exception {
        logger.debug("compatiblemode:" + compatibleMode + "\tget outputstream: blob.getBinaryOutputStream()");
        // compatibleMode is shared with fillClob, so a single setting picks the write call for
        // both LOB kinds.
        OutputStream outstream = compatibleMode ? blob.getBinaryOutputStream() : blob.setBinaryStream(1);
        // Write the data into the stream.
        int i = 0;
        byte[] buffer = new byte[100];
        // Copies 100 bytes at a time until read returns -1. An empty stream leaves the BLOB empty,
        // and is is not closed here.
        while ((i = is.read(buffer)) != -1) {
            outstream.write(buffer, 0, i);
        }
        // Closing the output stream pushes the bytes into the BLOB. The BLOB itself is closed by
        // the calling save method.
        outstream.close();
    }

}
