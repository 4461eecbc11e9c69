/*
 * Keeps global settings in a static in-memory map mirrored in the CFG_GLOBAL table. load() copies
 * every table row into the map, put() writes to the table and then to the map, and get() reads
 * only the map. All three share the map and DataSourceHelper's database DataSource, so load()
 * should run once that DataSource is set and before settings are read or changed. Spring calls
 * setApplicationContext, which prepares a temp directory under the context root.
 */
package com.obdenix.sab.common;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;

public class GlobalConfig implements ApplicationContextAware {
	private static final Logger LOGGER = Logger
			.getLogger(GlobalConfig.class);

	private static Map<String, String> configs = new HashMap<String, String>();

	private static String tempDirectory = null;

	public static String get(String item) {
		// Upper-cases the key, so "timeout" and "TIMEOUT" reach the same entry; a null item throws
		// NullPointerException.
		return configs.get(item.toUpperCase());
	}

	public static void put(String item, String value) {
		// Null, empty or whitespace-only keys are ignored without touching the table or the map.
		if (StringUtils.isNotBlank(item)) {
			String item_up = item.toUpperCase();
			JdbcTemplate jdbcTemplate = new JdbcTemplate(DataSourceHelper
					.getDbDataSource());
			// The map, not the table, decides between insert and update, so a key is only known to
			// exist if load() or an earlier put() brought it into the map.
			if (!configs.containsKey(item_up)) {
				jdbcTemplate
						.update(
								"insert into CFG_GLOBAL(ITEM,VALUE) values(?,?)",
								new Object[] { item_up, value });
			} else {
				jdbcTemplate.update(
						"update CFG_GLOBAL set VALUE=? where ITEM=?",
						new Object[] { value, item_up });
			}
			// The map changes only after the database call returns, so a failed insert or update
			// leaves the cached value as it was.
			configs.put(item_up, value);
		}
	}

	public static void load() {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(DataSourceHelper
				.getDbDataSource());
		List<Map> list = jdbcTemplate
				.queryForList("select ITEM,VALUE from CFG_GLOBAL");
		for (Map map : list) {
			// A null ITEM or VALUE column becomes the empty string rather than null.
			String item = "";
			String value = "";
			if (map.get("ITEM") != null)
				item = String.valueOf(map.get("ITEM"));
			if (map.get("VALUE") != null)
				value = String.valueOf(map.get("VALUE"));
			// Keys are stored exactly as the table returns them, while get() upper-cases its
			// argument, so only upper-case table keys can be found.
			configs.put(item, value);
		}
	}

	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		try {
			// The directory sits under the context's root resource and ends with a slash, so
			// callers can append file names directly.
			String dir = context.getResource("").getFile().getAbsolutePath()
					+ "/T_M__P___/";
			if (!new File(dir).isDirectory()) {
				new File(dir).mkdir();
				LOGGER.debug("创建临时目录" + dir);
			}
			tempDirectory = dir;
		} catch (Exception ex) {
			LOGGER.warn("创建临时目录失败！", ex);
		}
		LOGGER.debug("临时目录：" + tempDirectory);
	}

	public static String getTempDirectory() {
		return tempDirectory;
	}

	public static void setTempDirectory(String tempDirectory) {
		GlobalConfig.tempDirectory = tempDirectory;
	}

	public static Map<String, String> getConfigs() {
		return configs;
	}

	private static void setConfigs(Map<String, String> configs) {
		GlobalConfig.configs = configs;
	}

	public static void main(String[] arg) {
	}
}
