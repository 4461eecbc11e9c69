/*
 * Tests GlobalConfig, a static map of configuration items loaded from the CFG_GLOBAL table through
 * DataSourceHelper's data source. setUp gives each test a new database with two items, one of them
 * with a null value. tearDown clears the static map, the temp directory and the data source, since
 * all three outlive a test. put writes through to the table as well as the map.
 */
package com.obdenix.sab.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.obdenix.sab.TestDb;

public class GlobalConfigTest {
	private JdbcTemplate jdbc;

	@Before
	public void setUp() throws Exception {
		// The nanoTime suffix gives each test its own in-memory database.
		DataSourceHelper.setDbDataSource(TestDb.mainDb("globalconfig" + System.nanoTime()));
		jdbc = new JdbcTemplate(DataSourceHelper.getDbDataSource());
		jdbc.update("insert into CFG_GLOBAL(ITEM,VALUE) values('SITE_NAME','测试站点')");
		jdbc.update("insert into CFG_GLOBAL(ITEM,VALUE) values('EMPTY',null)");
	}

	@After
	public void tearDown() {
		GlobalConfig.getConfigs().clear();
		GlobalConfig.setTempDirectory(null);
		DataSourceHelper.setDbDataSource(null);
	}

	@Test
	public void loadsItemsAndGetsThemInAnyCase() {
		GlobalConfig.load();
		assertEquals("测试站点", GlobalConfig.get("site_name"));
		assertEquals("测试站点", GlobalConfig.get("Site_Name"));
		// A null VALUE comes back as an empty string, while an unknown item gives null.
		assertEquals("", GlobalConfig.get("empty"));
		assertNull(GlobalConfig.get("missing"));
	}

	@Test
	public void putInsertsNewItemAndUpdatesKnownOne() {
		GlobalConfig.load();
		GlobalConfig.put("upload_dir", "/data/upload");
		GlobalConfig.put("site_name", "新站点");
		// A blank item name is ignored, so the table ends with 2 seeded items plus UPLOAD_DIR,
		// which makes 3.
		GlobalConfig.put(" ", "ignored");
		// Items are stored under upper-case names whatever case put was given.
		assertEquals("/data/upload", jdbc.queryForObject("select VALUE from CFG_GLOBAL where ITEM='UPLOAD_DIR'", String.class));
		assertEquals("新站点", jdbc.queryForObject("select VALUE from CFG_GLOBAL where ITEM='SITE_NAME'", String.class));
		assertEquals(3, jdbc.queryForInt("select count(*) from CFG_GLOBAL"));
		assertEquals("新站点", GlobalConfig.get("SITE_NAME"));
	}

	@Test
	public void springContextMakesTempDirectoryUnderItsRoot() throws Exception {
		GenericApplicationContext ctx = new GenericApplicationContext();
		// Only registering GlobalConfig as a bean and refreshing the context creates the temp
		// directory.
		ctx.registerBeanDefinition("globalConfig", new RootBeanDefinition(GlobalConfig.class));
		ctx.refresh();
		File root = ctx.getResource("").getFile();
		ctx.close();
		File dir = new File(GlobalConfig.getTempDirectory());
		assertTrue(dir.isDirectory());
		// The directory must exist and sit directly under the context's resource root with the
		// name asserted here.
		assertEquals(new File(root, "T_M__P___").getAbsoluteFile(), dir.getAbsoluteFile());
	}
}
