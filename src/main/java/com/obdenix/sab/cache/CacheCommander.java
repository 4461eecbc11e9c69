package com.obdenix.sab.cache;

import com.obdenix.sab.cache.exception.CacheException;

import java.sql.Connection;

/**
 * One commander per target table in the embedded cache database. initialize fills it the first
 * time and reload refreshes it; both return a record count.
 */
public interface CacheCommander {
	
	/**
	 * 调用此初始化方法，进行初始化。
	 * @param dbConn 源数据库的connection。
	 * @param cacheConn 要被嵌入的目标数据库connection
	 * @return 初始化完成后的记录数
	 * @throws CacheException 
	 */
	public int initialize(Connection dbConn, Connection cacheConn) throws CacheException; 
	
	/**
	 * 获得元数据
	 * @return CacheMeta元数据
	 */
	public CacheTableMeta getMeta();
	
	/**
	 * 进行数据重新装载
	 * @param dbConn 源数据库的connection。
	 * @param cacheConn 要被嵌入的目标数据库connection
	 * @return 装载后的记录数
	 */
	public int reload(Connection dbConn, Connection cacheConn) throws CacheException;
}
