/*
 * Holds process-wide static slots for a JNDI name and two DataSources, one for the database and
 * one for the cache. Each getter returns null until its setter has run. GlobalConfig builds its
 * JdbcTemplate from the database DataSource, so that slot must be filled before GlobalConfig loads
 * or writes settings.
 */
package com.obdenix.sab.common;

import javax.sql.DataSource;

public class DataSourceHelper {
	private static String jndiString;
	/**
	 * Read by GlobalConfig.put and GlobalConfig.load for every query.
	 */
	private static DataSource dbDataSource;
	private static DataSource cacheDataSource;
	public static String getJndiString() {
		return jndiString;
	}
	public static void setJndiString(String jndiString) {
		DataSourceHelper.jndiString = jndiString;
	}
	public static DataSource getDbDataSource() {
		return dbDataSource;
	}
	public static void setDbDataSource(DataSource dbDataSource) {
		DataSourceHelper.dbDataSource = dbDataSource;
	}
	public static DataSource getCacheDataSource() {
		return cacheDataSource;
	}
	public static void setCacheDataSource(DataSource cacheDataSource) {
		DataSourceHelper.cacheDataSource = cacheDataSource;
	}
	
}
