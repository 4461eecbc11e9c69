/*
 * Copies data from a source database connection into a cache database connection. For a SELECT,
 * initialize creates the cache table from the result's column classes and the source primary key,
 * then inserts each row as a literal INSERT. reload deletes the old rows unless asked to append,
 * then inserts again. Any other statement runs directly on the cache connection. The same isSelect
 * test picks the branch in the constructor, initialize and reload.
 */
package com.obdenix.sab.cache;

import com.obdenix.sab.cache.exception.CacheException;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SQLCommander implements CacheCommander, DBTypeMap
{
    private static final Logger logger = Logger.getLogger(SQLCommander.class);

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat timeStampFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Keys are the class names reported by ResultSetMetaData.getColumnClassName; a class not
     * listed makes table creation fail in initialize.
     */
    protected static Map typeMap = new HashMap();
    static
    {
        typeMap.put("java.lang.Integer", "INTEGER");
        typeMap.put("java.lang.Double", "NUMERIC");
        typeMap.put("java.lang.String", "VARCHAR");
        typeMap.put("java.sql.Date", "DATETIME");
        typeMap.put("java.sql.Time", "DATETIME");
        typeMap.put("java.sql.Timestamp", "DATETIME");
        typeMap.put("java.math.BigDecimal", "DECIMAL");
        typeMap.put("java.lang.Boolean", "BOOLEAN ");
        typeMap.put("java.lang.Byte", "TINYINT");
        typeMap.put("java.lang.Short", "SMALLINT");
        typeMap.put("java.lang.Long", "BIGINT");
        typeMap.put("java.sql.Clob", "VARCHAR");
        typeMap.put("oracle.sql.CLOB", "VARCHAR");
        typeMap.put("byte[]", "BINARY");
        typeMap.put("java.lang.Object", "OBJECT");
    }

    /**
     * Either a query read from the source database or a statement run as it stands on the cache
     * database.
     */
    protected String sql;

    /**
     * Name of the table created and filled in the cache database, and also the table whose primary
     * keys are read from the source.
     */
    protected String tableName;

    protected CacheTableMeta meta;

    /**
     * tableName must be non-null when sql is a SELECT, because meta upper-cases it; other
     * statements record the table as N/A.
     */
    public SQLCommander(String sql, String tableName)
    {
        this.sql = sql;
        this.tableName = tableName;
        meta = new CacheTableMeta();
        meta.setSqlStmt(sql);
        if (isSelect(sql))
        {
            meta.setTargetTable(tableName);
        }
        else
        {
            meta.setTargetTable("N/A");
        }
    }

    /**
     * Leaves sql, tableName and meta null for subclasses to set.
     */
    protected SQLCommander()
    {

    }

    /**
     * Returns the rows inserted, or 0 for a non-SELECT statement or a result without columns. The
     * create statement runs unconditionally, so a cache table that already exists makes this fail
     * with CacheException.
     */
    public int initialize(Connection dbConn, Connection cacheConn) throws CacheException
    {
        long startTime = System.currentTimeMillis();

        if (!isSelect(sql))
        {
            int count = executeSQL(sql, cacheConn);
            logger.debug("SQL execute success, " + count + " updated");
            return 0;

        }
        ResultSet rs = getResultSet(sql, dbConn);

        try
        {
            ResultSetMetaData metaData = rs.getMetaData();

            int colCount = metaData.getColumnCount();
            if (colCount < 1)
            {
                logger.warn("SQL statement [" + sql + "]'s result contain 0 column");
                return 0;
            }

            // A null schema does not narrow the primary key lookup; the table name is passed as
            // given, so it must match the way the source database stores it, including case.
            String[] primaryKeys = getPrimaryKey(dbConn, null, tableName);

            // 创建目标表
            StringBuffer createSQL = new StringBuffer();
            // Example: columns ID (Integer) and NAME (String) with source key ID build create
            // table T ( ID INTEGER, NAME VARCHAR, CONSTRAINT PK_T PRIMARY KEY (ID) ), with one
            // item per line.
            createSQL.append("create table ").append(tableName).append(" (");
            for (int i = 1; i <= colCount; i++)
            {
                String columnName = metaData.getColumnName(i);
                createSQL.append("\n");
                createSQL.append(columnName);
                createSQL.append(" ");

                // Sizes are passed as 0; this class's getColumnType ignores them and maps by class
                // name alone.
                String columnType = getColumnType(metaData.getColumnClassName(i), 0, 0);
                if (columnType == null)
                {
                    // 无法映射
                    logger.error("Table [" + tableName + "] cannot be created in Cache DB, "
                            + "because column[" + columnName + "] with type["
                            + metaData.getColumnClassName(i) + "] cannot be mapped into CacheDB");
                    throw new CacheException("Table [" + tableName + "] create failed");
                }
                createSQL.append(columnType);
                createSQL.append(",");
            }
            // 是否有主键？
            if (primaryKeys.length > 0)
            {
                // 增加主键
                createSQL.append("\nCONSTRAINT PK_");
                createSQL.append(tableName);
                createSQL.append(" PRIMARY KEY (");
                createSQL.append(primaryKeys[0]);
                for (int i = 1; i < primaryKeys.length; i++)
                {
                    createSQL.append(", ").append(primaryKeys[i]);
                }
                // The key clause ends with a comma just as each column does, so the single
                // deletion below always removes exactly one trailing comma.
                createSQL.append(")\n,");

            }
            // 抛弃最后一个逗号
            createSQL.deleteCharAt(createSQL.length() - 1);
            createSQL.append("\n)");
            logger.debug("ready to create table [" + tableName + "] sql=\n" + createSQL.toString());
            // A failing DDL statement surfaces as CacheException from executeSQL and skips the
            // import; the finally block still closes the source result set.
            executeSQL(createSQL.toString(), cacheConn);
            int importCount = importResultSet(cacheConn, rs, tableName);
            logger.debug("table [" + tableName + "] load successful! " + importCount
                    + " rows loaded");
            long endTime = System.currentTimeMillis();

            // Timed from entry, so this covers the source query, the primary key lookup, table
            // creation and import; reload does not update it.
            meta.setExecTime(endTime - startTime);

            return importCount;
        }
        catch (SQLException ex)
        {
            logger.error("SQLException occur during initializing", ex);
            throw new CacheException("SQLException occur during initializing", ex);
        }
        finally
        {
            close(rs);
        }

    }

    /**
     * Full refresh: the existing rows are deleted before the import. No throws clause is needed
     * because CacheException is unchecked, as translateData throws it without declaring it.
     */
    public int reload(Connection dbConn, Connection cacheConn)
    {
        return this.reload(dbConn, cacheConn, false);
    }

    /**
     * Returns the rows inserted, or 0 for a non-SELECT statement or a result without columns. With
     * isSyn true the fresh rows are added to those already present, and a primary key created by
     * initialize rejects duplicate keys with CacheException.
     */
    public int reload(Connection dbConn, Connection cacheConn, boolean isSyn)
            throws CacheException
    {

        if (!isSelect(sql))
        {
            int count = executeSQL(sql, cacheConn);
            logger.debug("SQL execute success, " + count + " updated");
            return 0;

        }

        ResultSet rs = getResultSet(sql, dbConn);
        try
        {
            ResultSetMetaData metaData = rs.getMetaData();

            int colCount = metaData.getColumnCount();
            if (colCount < 1)
            {
                logger.warn("SQL statement [" + sql + "]'s result contain 0 column");
                return 0;
            }
            if (!isSyn)
            {
                // 需要删除老数据
                String command = "delete from " + tableName;
                // The delete runs only after the source query has succeeded, so a failing query
                // leaves the old rows in place.
                int deleteRow = executeSQL(command, cacheConn);
                logger.debug(deleteRow + " row deleted from table [" + tableName + "]");
            }
            int importRow = importResultSet(cacheConn, rs, tableName);

            logger.debug("table [" + tableName + "] reload successful! " + importRow
                    + " row reloaded");
            return importRow;
        }
        catch (SQLException ex)
        {
            logger.error("SQLException occur during initializing", ex);
            throw new CacheException("SQLException occur during initializing", ex);
        }
        finally
        {
            close(rs);
        }

    }

    /**
     * Returns null, after a warning, for an unmapped class name; length and floatLength are not
     * used here.
     */
    public String getColumnType(String javaType, int length, int floatLength)
    {
        String result = (String) typeMap.get(javaType);
        if (result == null)
        {
            logger.warn("javaType[" + javaType + "] cannot match to a SQL type in HSQLDB");
        }
        return result;
    }

    public CacheTableMeta getMeta()
    {
        return this.meta;
    }

    /**
     * Skips leading non-letters, then compares the next six characters with select, ignoring case.
     * Example: '  (SELECT a FROM t' starts at S and yields true; 'sel' has fewer than six
     * characters left and yields false, as do null and empty text.
     */
    private boolean isSelect(String sql)
    {
        if (null == sql || sql.length() == 0) return false;
        char[] charArray = sql.toCharArray();
        int startPos = -1;
        for (int i = 0; i < charArray.length; i++)
        {
            if (Character.isLetter(charArray[i]))
            {
                startPos = i;
                break;
            }
        }
        if (startPos < 0) return false;
        int length = 6 > (charArray.length - startPos) ? (charArray.length - startPos) : 6;

        if (length < 6) return false;
        String command = new String(charArray, startPos, length);
        return "select".equalsIgnoreCase(command);

    }

    /**
     * Returns the JDBC update count, which is -1 when the statement produced a result set or no
     * count. Every failure, not only SQLException, becomes CacheException, and the statement is
     * closed either way.
     */
    private int executeSQL(String sql, Connection cacheConnection) throws CacheException
    {
        Statement stmt = null;
        try
        {
            stmt = cacheConnection.createStatement();
            stmt.execute(sql);
            return stmt.getUpdateCount();
        }
        catch (Exception ex)
        {
            logger.error("Execute SQL statement failed", ex);
            throw new CacheException(ex);
        }
        finally
        {
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (SQLException ex)
            {
                // The statement's own outcome stands; a failed close changes nothing.
            }
        }
    }

    /**
     * Scroll-insensitive, so importResultSet can rewind with beforeFirst. The statement is not
     * closed here; close(ResultSet) closes it through rs.getStatement.
     */
    private ResultSet getResultSet(String sql, Connection dbConnection) throws CacheException
    {

        try
        {
            Statement stmt = dbConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            return stmt.executeQuery(sql);
        }
        catch (SQLException ex)
        {
            throw new CacheException("Execute SQL statement failed", ex);
        }
    }

    /**
     * Closes a result set of getResultSet together with the statement that made it.
     */
    private void close(ResultSet rs)
    {
        try
        {
            Statement stmt = rs.getStatement();
            rs.close();
            stmt.close();
        }
        catch (SQLException ex)
        {
            // The load's own outcome stands; a failed close changes nothing.
        }
    }

    /**
     * Builds the column list once, then runs one INSERT per row with the values written inline by
     * translateData. Returns the sum of update counts, normally one per row, and leaves the result
     * set rewound before its first row.
     */
    private int importResultSet(Connection cacheConnection, ResultSet rs, String targetTableName)
            throws CacheException
    {
        try
        {

            int insertCount = 0;
            ResultSetMetaData metaData = rs.getMetaData();
            StringBuffer sqlCommand = new StringBuffer();
            sqlCommand.append("insert into ");
            sqlCommand.append(targetTableName);
            sqlCommand.append(" (");
            int columnCount = metaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++)
            {
                sqlCommand.append(metaData.getColumnName(i));
                sqlCommand.append(",");
            }
            sqlCommand.deleteCharAt(sqlCommand.length() - 1);
            sqlCommand.append(") values( ");

            while (rs.next())
            {
                StringBuffer sql = new StringBuffer(sqlCommand.toString());
                for (int i = 1; i <= columnCount; i++)
                {
                    sql.append(translateData(rs.getObject(i)));
                    sql.append(",");
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(")");
                insertCount += executeSQL(sql.toString(), cacheConnection);
            }
            rs.beforeFirst();
            return insertCount;
        }
        catch (SQLException sqle)
        {
            logger.error("Import data from ResultSet failed", sqle);
            throw new CacheException("Import data from ResultSet failed", sqle);
        }
    }

    /**
     * Returns the distinct primary key column names in the order the driver reports them, possibly
     * none; a SQLException becomes CacheException.
     */
    private String[] getPrimaryKey(Connection dbConnection, String schema, String table)
            throws CacheException
    {
        try
        {
            DatabaseMetaData metaData = dbConnection.getMetaData();

            ResultSet keys = metaData.getPrimaryKeys(null, schema, table);
            List primaryKeys = new ArrayList();
            while (keys.next())
            {
                // Column 4 of the JDBC primary key result is COLUMN_NAME.
                String columnName = keys.getString(4);
                // With a null catalog and schema, same-named tables in several schemas can report
                // a column more than once; it is kept once.
                if (!primaryKeys.contains(columnName))
                {
                    primaryKeys.add(columnName);
                }
            }
            keys.close();
            String[] result = new String[primaryKeys.size()];
            primaryKeys.toArray(result);
            if (result == null || result.length == 0)
            {
                logger.warn("No Primary key found on Table[" + table + "]");
            }
            return result;
        }
        catch (SQLException sqle)
        {
            throw new CacheException("Get Database Meta failed", sqle);
        }
    }

    private boolean isPrimaryKey(String[] primaryKeys, String colName)
    {
        if(colName==null||primaryKeys==null)
        {
            logger.warn("colName or primaryKeys is null, cannot determine whether this column is primary key, return false");
            return false;
        }
        for(int i=0;i<primaryKeys.length;i++)
        {
            if(colName.equalsIgnoreCase(primaryKeys[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns one column value into an SQL literal for the INSERT text.
     */
    private String translateData(Object obj)
    {
        // A null value becomes the unquoted keyword null.
        if (obj == null) return "null";

        StringBuffer sb = new StringBuffer();
        if (String.class.isAssignableFrom(obj.getClass()))
        {
            sb.append("'");
            sb.append((String) obj);
            int length = sb.length();
            // sb charAt(1)才去处理
            for (int i = 1; i < length; i++)
            {
                if ('\'' == sb.charAt(i))
                {
                    // Example: O'Brien gives 'O'Brien in sb. At i = 2 a second quote is inserted,
                    // giving 'O''Brien, and i skips past it so the doubled quote is not doubled
                    // again.
                    sb.insert(i, "'");
                    length++;
                    i++;
                }
            }
            sb.append("'");
            return sb.toString();
        }
        if (Date.class.isAssignableFrom(obj.getClass()))
        {
            sb.append("'");
            // Every java.util.Date subclass, including java.sql.Date and Time, is written with the
            // pattern yyyy-MM-dd HH:mm:ss.SSS.
            sb.append(timeStampFormat.format(obj));
            sb.append("'");
            return sb.toString();
        }
        if (Clob.class.isAssignableFrom(obj.getClass()))
        {
            Clob clob = (Clob) obj;
            try
            {
                // The whole Clob is read as a String and quoted through the String branch; its
                // length is cast to int.
                return translateData(clob.getSubString(1, (int) clob.length()));
            }
            catch (Exception e)
            {
                logger.error("Read clob into string failed", e);
                throw new CacheException("Read Clob error");
            }
        }
        // Numbers, booleans and other types use toString unquoted, so Integer 42 is written as 42.
        return obj.toString();
    }
}
