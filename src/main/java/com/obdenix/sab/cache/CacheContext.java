/*
 * Static facade that fills and refreshes an embedded cache database from a source database.
 * Callers set both DataSources, then call init, initByFolder or load, which run initialize on
 * every CacheCommander of every InitGroup. The isLoaded flag stops a second load, and reload
 * requires it. reload, reloadGroup, reloadTable and reloadSQL run commanders' reload with fresh
 * connections from both DataSources. A meta table in the cache database records each loaded target
 * table with its SQL and execution time, and isTableInCache queries it.
 */
package com.obdenix.sab.cache;

import com.obdenix.sab.cache.exception.CacheException;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class CacheContext {
	private static final Logger logger = Logger.getLogger(CacheContext.class);
	protected static final String DEFAULT_CONFIG_FILE = "cache-config.xml";
	protected static final String DEFAULT_CONFIG_FOLDER = "cacheCfg";

	/**
	 * InitGroup list shared by all load and reload methods; each group holds CacheCommander
	 * objects. It is replaced by load(List) and setInitList.
	 */
	private static List initList;
	private static boolean isLoaded = false;                //标记全局缓存是否已经被装载
	private static final String META_TABLE_NAME = "TABLES"; //存储元数据的表名
	
	private static DataSource dbDataSource;       //源数据库的dataSource，即数据的来源
	private static DataSource cacheDataSource;	   //目标库的dataSource，即嵌入式cache库本身
	
	//
	// ****************** 以下为CacheContext提供的管理缓存的公用方法 ******************
	//--------------------------------------------------------------------------
	/**
	 * 初始化Cache，会将一些对象从数据库表中全部读入cache。
	 * @param fileName 缓存配置文件名。如果此参数为空，则使用默认配置文件cache-config.xml
	 * @see load()
	 */
	public static void init(String fileName) throws CacheException, IllegalArgumentException {
		// A null or empty name falls back to cache-config.xml on the classpath.
		if(fileName==null||fileName.length()==0) fileName = DEFAULT_CONFIG_FILE;
		List initList = CacheConfig.loadInitListFromFile(fileName);
		load(initList);
	}


	/**
	 * 初始化Cache，会将一些对象从数据库表中全部读入cache。
	 * @param folderName 缓存配置文件目录名称。如果此参数为空，则使用默认目录cacheCfg
	 * @see load()
	 */
	public static void initByFolder(String folderName) throws CacheException {
		if(folderName==null||folderName.length()==0) folderName = DEFAULT_CONFIG_FOLDER;
		// This class's own class loader is used here, while CacheConfig.loadInitListFromDir
		// resolves the same folder through the thread context class loader.
		ClassLoader cl = CacheContext.class.getClassLoader();
		logger.info("ClassLoader:"+cl.toString());
		logger.info("folderName:"+folderName);
		URL fileUrl = cl.getResource(folderName);
		if(fileUrl!=null){
			logger.info("folderUrl:"+fileUrl.toString());
			// Strips the "file:" scheme from the URL, e.g. "file:/app/classes/cacheCfg" becomes
			// "/app/classes/cacheCfg".
			File cachFolder = new File(fileUrl.toString().substring(5));
			if(cachFolder.exists()){
				// Loading happens only when the folder exists; otherwise the method just logs and
				// returns without an exception.
				List initList = CacheConfig.loadInitListFromDir(folderName);
				load(initList);
			}else{
				logger.info("CacheFolder Path Not Exists:"+cachFolder.getAbsolutePath());
			}
		}else{
			logger.info("CacheFolderURL NULL:"+folderName);
		}
	}
	
	/**
	 * 遍历此类的初始化列表，对之进行Cache训练。缓存已装载时再次调用不会重复装载。<br/>
	 * 如果要重新进行缓存，则需要调用reload方法。
	 * @throws CacheException 如果取得数据库连接失败则直接向上抛出。单个表装载失败只记录日志。
	 * @see load()
	 * @see reload()
	 */
	public static void load() throws CacheException {
		// A second call returns at once, so changes to initList after the first load only take
		// effect through the reload methods.
		if (isLoaded) {
			logger.warn("Cache has been loaded!");
			return;
		}
		
		
		// dbConnection starts as null so the catch block can close it when only the cache
		// connection failed to open.
		Connection dbConnection = null;
		Connection cacheConnection;
		try {
			dbConnection = dbDataSource.getConnection();
			cacheConnection = cacheDataSource.getConnection();
		} catch(SQLException sqle) {
			logger.error("Cannot open connection from DataSource");
			closeConn(dbConnection);
			throw new CacheException("Cannot get Connection from DataSource", sqle);
		}
		
		// The meta table must exist before loading, because each successful initializer inserts a
		// row into it. If it already exists, the create error is only logged.
		createMetaTable();
		// The flag is set before any commander runs, so the cache counts as loaded even if every
		// table fails, and reload is then allowed.
		isLoaded = true;
		logger.info("Begin to load data into cache");
		long startTime = System.currentTimeMillis();
		//初始化
		for (int i=0; i<initList.size(); i++) {
			InitGroup group = (InitGroup)initList.get(i);
			logger.info("Begin to load group \""+group.getGroupName()+"\"");
			for (int j=0; j<group.getInitList().size(); j++) {
				CacheCommander initer = (CacheCommander)group.getInitList().get(j);
				// A meta row is written only after initialize succeeds. A failure of one commander
				// is logged and the loop moves on to the next.
				try {
					initer.initialize(dbConnection, cacheConnection);
					saveMeta(initer.getMeta());
				} catch (Exception ex) {
					logger.error("Load table["+initer.getMeta().getTargetTable()+"] in Group["+group.getGroupName()+"] failed!", ex);
				}
			}
			logger.info("Group \""+group.getGroupName()+"\" loaded successful");
		}
		long endTime = System.currentTimeMillis();
		logger.info("Cache load complete,"+(endTime-startTime)+" ms used");
		closeConn(dbConnection);
		closeConn(cacheConnection);
	}
	
	/**
	 * 遍历用户传入的初始化列表，对之进行Cache训练(首次加载缓存)。
	 * @param initList 要装载入缓存的对象列表
	 * @throws CacheException
	 */
	public static void load(List initList) throws CacheException {
		// The list is replaced even when load() then returns early because the cache is already
		// loaded.
		CacheContext.initList = initList;
		load();
	}

	/**
	 * 遍历此类的初始化列表，重新装载缓存。<br>
	 * 单个表重新装载失败只记录日志，不会中断此方法。<br>
	 * 缓存加载时使用同步方式，程序会等待直到所有的缓存项都加载完成才会返回。
	 * @throws CacheException
	 * @see load()
	 */
	public static void reload() throws CacheException {
		// reload needs a prior load; unlike reloadGroup and reloadTable, it checks isLoaded.
		if (!isLoaded) {
			logger.error("Cache has not been loaded!");
			throw new CacheException("Cache has not been loaded");
		}
		
		Connection dbConnection = null;
		Connection cacheConnection;
		try {
			dbConnection = dbDataSource.getConnection();
			cacheConnection = cacheDataSource.getConnection();
		} catch(SQLException sqle) {
			logger.error("Cannot open connection from DataSource");
			closeConn(dbConnection);
			throw new CacheException("Cannot get Connection from DataSource", sqle);
		}
		
		logger.info("Begin to reload data into cache"); 
		long startTime = System.currentTimeMillis();
		for (int i=0; i<initList.size(); i++) {
			InitGroup group = (InitGroup)initList.get(i);
			logger.info("Begin to reload group \""+group.getGroupName()+"\"");
			for (int j=0; j<group.getInitList().size(); j++) {
				CacheCommander initer = (CacheCommander)group.getInitList().get(j);
				// Each failing commander is logged by invokeReload and does not stop the remaining
				// ones.
				invokeReload(initer, dbConnection, cacheConnection);
			}
			logger.info("Group \""+group.getGroupName()+"\" reloaded successful");
		}
		long endTime = System.currentTimeMillis();
		logger.info("Cache reload complete,"+(endTime-startTime)+" ms used");
		closeConn(dbConnection);
		closeConn(cacheConnection);
	}

	/**
	 * 装载名称为groupName的整组Cache Initializer，如果name所代表的组不存在，则抛出异常
	 * @param groupName 要装载的组名称
	 * @throws CacheException
	 * @see reload()
	 */
	public static void reloadGroup(String groupName) throws CacheException {
		// Group names must match exactly, including case. An unknown name throws CacheException
		// before any connection is opened.
		InitGroup group = getGroupByName(groupName);		
		Connection dbConnection = null;
		Connection cacheConnection;
		try {
			dbConnection = dbDataSource.getConnection();
			cacheConnection = cacheDataSource.getConnection();
		} catch(SQLException sqle) {
			logger.error("Cannot open connection from DataSource");
			closeConn(dbConnection);
			throw new CacheException("Cannot get Connection from DataSource", sqle);
		}
		
		logger.info("Start reloading group ["+groupName+"]");
		for (int i=0; i<group.getInitList().size(); i++) {
			CacheCommander reloader = (CacheCommander)group.getInitList().get(i);
			invokeReload(reloader, dbConnection, cacheConnection);
		}
		logger.info("Group ["+groupName+"] reloaded successful");
		closeConn(dbConnection);
		closeConn(cacheConnection);
	}

	/**
	 * 装载名称为tableName的表，如果tableName所代表的表并不在Cache预装载列表中，则不做任何操作。
	 * @param tableName 要重新装载的表名称
	 * @throws CacheException
	 * @see reload()
	 */
	public static void reloadTable(String tableName) {
		// A null name returns silently.
		if (tableName == null) return;
		tableName = tableName.toUpperCase().trim();
		
		for (int i=0; i<initList.size(); i++) {
			InitGroup group = (InitGroup)initList.get(i);
			List commands = group.getInitList();
			for (int j=0; j<commands.size(); j++) {
				CacheCommander cc = (CacheCommander)commands.get(j);
				// Only the first commander whose target table matches, ignoring case, is reloaded,
				// and the method returns right after.
				if (cc.getMeta().getTargetTable().equalsIgnoreCase(tableName)) {
					Connection dbConnection = null;
					Connection cacheConnection;
					// Connections are opened only once a matching commander is found, so an
					// unknown table touches neither database.
					try {
						dbConnection = dbDataSource.getConnection();
						cacheConnection = cacheDataSource.getConnection();
						invokeReload(cc, dbConnection, cacheConnection);
					} catch(SQLException sqle) {
						logger.error("Cannot open connection from DataSource");
						closeConn(dbConnection);
						throw new CacheException("Cannot get Connection from DataSource", sqle);
					}
					
					closeConn(dbConnection);
					closeConn(cacheConnection);
					return;
				}
			}
		}
		logger.debug("Table["+tableName+"]not found");
	}

	/**
	 * 重新装载名称为tableName，并且执行sql语句为sqlStmt的数据对象
	 * 前提是此sql语句已经装载到该表中，否则执行会出错。
	 * 使用非同步方式装载缓存。
	 * @param sql 取得影响范围的结果集的SQL语句
	 * @param tableName 装入的目标表名称
	 * 
	 * @throws CacheException
	 */
	public static void reloadSQL(String sql, String tableName) {
		// Delegates with isSyn false, which takes the plain reload path and then records the new
		// SQL.
		reloadSQL(sql, tableName, false);
	}
	
	/**
	 * 重新装载名称为tableName，并且执行sql语句为sqlStmt的数据对象
	 * 前提是此sql语句已经装载到该表中，否则执行会出错。
	 * @param sql 取得影响范围的结果集的SQL语句
	 * @param tableName 装入的目标表名称
	 * @param isSyn 是否使用同步方式重新装入数据
	 * @throws CacheException
	 */
	public static void reloadSQL(String sql, String tableName, boolean isSyn) throws CacheException {
		Connection dbConnection = null;
		Connection cacheConnection;
		try {
			dbConnection = dbDataSource.getConnection();
			cacheConnection = cacheDataSource.getConnection();
		} catch(SQLException sqle) {
			logger.error("Cannot open connection from DataSource");
			closeConn(dbConnection);
			throw new CacheException("Cannot get Connection from DataSource", sqle);
		}
		SQLCommander sqlInit = new SQLCommander(sql, tableName);
		// With isSyn true, SQLCommander.reload is called with its extra flag set to true;
		// otherwise the two-argument reload from CacheCommander is used.
		if (isSyn) {
			invokeSynReload(sqlInit, dbConnection, cacheConnection);
		} else {
			invokeReload(sqlInit, dbConnection, cacheConnection);
		}
		closeConn(dbConnection);
		closeConn(cacheConnection);
		
		//取得一个完整的更新，需要将此commander保存，并更新元数据信息
		if (!isSyn) {
			updateCommander(sqlInit);
			updateMetaIntoTable(sqlInit.getMeta());
		}
	}
	
	/**
	 * 判断是否有符合tableName的表装载在Cache中
	 * 
	 * @param tableName 表名称
	 * @throws CacheException
	 */
	public static boolean isTableInCache(String tableName) throws CacheException {
		// Before the first load the answer is false without querying the cache database.
		if (!isLoaded) return false;
		
		Connection conn = null;
		try {
			conn = cacheDataSource.getConnection();
			String sql = "select * from "+META_TABLE_NAME+" where TARGET_TABLE = ?";
			ResultSet rs = queryCache(sql, tableName.toUpperCase(), conn);
			// True when at least one meta row exists for the table.
			return rs.next();
		} catch(Exception ex) {
			logger.error("Query cache DB failed", ex);
			throw new CacheException("Query cache DB failed", ex);
		} finally {
			closeConn(conn);
		}
	}
	
	//
	// ******************* 以下为CacheContext使用到的一些私有方法 *******************
	//--------------------------------------------------------------------------
	private static InitGroup getGroupByName(String groupName) throws CacheException {
		// Group names are compared with equals, so "Base" does not match "base".
		for (int i=0; i<initList.size(); i++) {
			InitGroup group = (InitGroup)initList.get(i);
			if (group.getGroupName().equals(groupName)) {
				return group;
			}
		}
		throw new CacheException("Group ["+groupName+"] does not exist");
	}
	
	/**
	 * Null connections are ignored and close errors are only logged, so cleanup never throws.
	 */
	private static void closeConn(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch(SQLException sqle) {
				logger.warn("Closs connection error", sqle);
			}
		}
	}
	
	/*
	 * 将Cache的元数据信息保存到数据库中
	 */
	private static void saveMeta(CacheTableMeta meta) {
		// TARGET_TABLE is the primary key, so a second insert for the same table fails; that error
		// is only logged by executeSQLOnCacheDB.
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ");
		sql.append(META_TABLE_NAME);
		sql.append("(TARGET_TABLE, SQL_STMT, EXEC_TIME) values(?, ?, ?)");
		executeSQLOnCacheDB(sql.toString(), meta.getTargetTable(), meta.getSqlStmt(), meta.getExecTime());
	}
	
	private static void createMetaTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table ");
		sb.append(META_TABLE_NAME);
		sb.append(" (\n");
		// VARCHAR_IGNORECASE makes table names that differ only in case collide on the primary key
		// and match each other in lookups.
		sb.append("TARGET_TABLE VARCHAR_IGNORECASE PRIMARY KEY, \n");
		sb.append("SQL_STMT VARCHAR, \n");
		sb.append("EXEC_TIME BIGINT \n");
		sb.append(")");
		
		executeSQLOnCacheDB(sb.toString());
	}
	
	/*
	 * 在cache库上执行sql，params依次绑定到sql中的占位符；失败只记录日志
	 */
	private static void executeSQLOnCacheDB(String sql, Object... params) throws CacheException {
		Connection conn = null;
		try {
			conn = cacheDataSource.getConnection();
			PreparedStatement stmt = conn.prepareStatement(sql);
			// Parameters bind in order starting at index 1; createMetaTable passes none.
			for (int i=0; i<params.length; i++) {
				stmt.setObject(i+1, params[i]);
			}
			stmt.execute();
			stmt.close();
		} catch(Exception ex) {
			// Errors are logged and not rethrown, so callers such as load continue after a failed
			// insert or an existing meta table.
			logger.error("Execute sql on cacheDB fail", ex);
		} finally {
			closeConn(conn);
		}
	}
	
	/*
	 * 本方法被同步提供给Cache的RELOAD，完整的重新装载缓存中的某个表的方法
	 */
    private static void invokeReload(CacheCommander reloader, Connection dbConn, Connection cacheConn) {
    	// Any exception from a commander is logged with its target table and swallowed, so the
    	// calling loop keeps going.
    	try {
    		reloader.reload(dbConn, cacheConn);
    	} catch(Exception ex) {
    		logger.error("A Reloader on Table["+reloader.getMeta().getTargetTable()+"] failed", ex);
    	}
    }

    /*
     * 按照SQL重新装载的方法使用的方法
     */
    private static void invokeSynReload(SQLCommander reloader, Connection dbConn, Connection cacheConn) {
    	try {
    		reloader.reload(dbConn, cacheConn, true);
    	} catch(Exception ex) {
    		logger.error("A Reloader on Table["+reloader.getMeta().getTargetTable()+"] failed", ex);
    	}
    }
    
    /**
     * The statement and result set are left open; the caller closes the connection.
     */
    private static ResultSet queryCache(String sql, String targetTable, Connection conn) throws SQLException {
    	PreparedStatement stmt = conn.prepareStatement(sql);
    	stmt.setString(1, targetTable);
    	return stmt.executeQuery();
    }
    
    /**
     * 用新的Commander代替同表的原有Commander
     * @param commander
     */
    private static void updateCommander(CacheCommander commander) {
    	// Table names are compared with equals, case included. Only the first match is replaced,
    	// and when nothing matches the list stays unchanged and the commander is not added.
    	String tableName = commander.getMeta().getTargetTable();
		for (int i=0; i<initList.size(); i++) {
			InitGroup group = (InitGroup)initList.get(i);
			List commands = group.getInitList();
			for (int j=0; j<commands.size(); j++) {
				CacheCommander comm = (CacheCommander)commands.get(j);
				if (tableName.equals(comm.getMeta().getTargetTable())) {
					commands.set(j, commander);
					return;
				}
			}
		}
    	
    }
    
    /**
     * 将SQL语句和执行时间更新入元数据表
     * @param meta 元数据
     */
    private static void updateMetaIntoTable(CacheTableMeta meta) {
    	// Unlike executeSQLOnCacheDB, a failure here is rethrown as CacheException to the
    	// reloadSQL caller.
    	Connection conn = null;
    	try {
			conn = cacheDataSource.getConnection();
			String sql = "update "+META_TABLE_NAME+" set SQL_STMT=?, EXEC_TIME=? where TARGET_TABLE=?";
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setObject(1, meta.getSqlStmt());
			stmt.setObject(2, meta.getExecTime());
			stmt.setObject(3, meta.getTargetTable());
			stmt.execute();
		} catch(Exception ex) {
			logger.error("Query cache DB failed", ex);
			throw new CacheException("Query cache DB failed", ex);
		} finally {
			closeConn(conn);
		}

    }	
	//
	// ******************* 以下方法为提供给CacheContext的外部用户使用 **********************
	//--------------------------------------------------------------------------
	public static void setInitList(List initList) {
		// Setting a new list does not reset isLoaded, so it is not loaded by load() once the cache
		// has been loaded.
		CacheContext.initList = initList;
	}

	public static void setDbDataSource(DataSource dbDataSource) {
		CacheContext.dbDataSource = dbDataSource;
	}

	public static void setCacheDataSource(DataSource cacheDataSource) {
		CacheContext.cacheDataSource = cacheDataSource;
	}

	public static List getInitList() {
		return initList;
	}

	public static DataSource getDbDataSource() {
		return dbDataSource;
	}

	public static DataSource getCacheDataSource() {
		return cacheDataSource;
	}
}
