/*
 * Tests metadata records (catalogs, entities and their properties) stored through Hibernate in the
 * per-test database MetaDBTestBase provides. It also checks what an Entity generates: table DDL,
 * select statements, Java source and a Hibernate mapping file. defineBook builds the shared
 * fixture most tests start from. One test also wires CacheContext to a second in-memory database
 * to check which saves reach that cache.
 */
package com.obdenix.sab.metadb;

import static org.junit.Assert.*;

import com.obdenix.sab.cache.CacheContext;
import com.obdenix.sab.exception.DBException;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.mapping.PersistentClass;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** Metadata records through MetaDBSubsys, and what an Entity generates. */
public class EntityTest extends MetaDBTestBase {

	/**
	 * Saves a catalog whose name contains an apostrophe, an entity "book" on T_BOOK in it, and
	 * three properties of types 1, 2 and 3; type 2 is Property.TYPE_INTEGER, and type 3 exports as
	 * double.
	 */
	private Entity defineBook() {
		EntityCatalog c = new EntityCatalog();
		c.setName("o'books");
		c.save();
		Entity e = new Entity();
		e.setName("book");
		e.setTableName("T_BOOK");
		e.setClassName("com.example.hbm.HBM_Book");
		e.setBrief("a book");
		c.save(e);
		String[][] props = {{"title", "1"}, {"pages", "2"}, {"price", "3"}};
		for (String[] p : props) {
			Property property = new Property();
			property.setName(p[0]);
			property.setColumnName(p[0].toUpperCase());
			property.setPropertyType(Integer.parseInt(p[1]));
			e.save(property);
		}
		return e;
	}

	@Test
	public void recordsAreSavedListedFoundAndDeleted() {
		Entity e = defineBook();
		EntityCatalog c = EntityCatalog.get("o'books");
		assertEquals(c.getId(), e.getCatalog().getId());
		assertEquals(1, c.getEntityList().size());
		assertEquals(1, EntityCatalog.getList().size());
		// Looking up "Book" finds the entity saved as "book", so lookup by name ignores case; the
		// table name is stored in column db_tablename.
		assertEquals("T_BOOK", Entity.get("Book").getTableName());
		assertEquals("T_BOOK", jdbc.queryForObject("select db_tablename from entity where entity_name='book'", String.class));
		assertEquals(e.getId(), Entity.get(e.getId()).getId());
		assertEquals(1, Entity.getEntitysByCatalog(c.getId()).size());
		assertEquals("price", ((Property) e.getPropertyList().get(2)).getName());
		assertTrue(e.hasProperty("pages"));
		assertFalse(e.hasProperty("isbn"));
		Property pages = e.getPropertyByName("pages");
		assertEquals("PAGES", ((Property) pages.clone()).getColumnName());
		Entity2 e2 = new Entity2();
		e2.setClassName2("x");
		assertEquals("x", ((Entity2) e2.clone()).getClassName2());
		assertEquals(Property.TYPE_INTEGER, e.getPropertyById(pages.getId()).getPropertyType());

		pages.setCaption("Pages");
		pages.save();
		assertEquals("Pages", Property.get(pages.getId()).getCaption());
		// delete(false) removes the record and resets the object's id to 0.
		e.delete(false);
		assertNull(Entity.get("book"));
		assertEquals(0, e.getId());
		c.delete();
		assertNull(EntityCatalog.get(c.getId()));
	}

	/** The shipped cache-config.xml holds ENTITYCATALOG and ENTITY, not PROPERTY. */
	@Test
	public void secondSavesUpdateTheCacheDbToo() throws Exception {
		DriverManagerDataSource cacheDs = new DriverManagerDataSource("jdbc:hsqldb:mem:EntityTestCache;sql.enforce_size=false", "SA", "");
		JdbcTemplate cache = new JdbcTemplate(cacheDs);
		CacheContext.setDbDataSource(jdbc.getDataSource());
		CacheContext.setCacheDataSource(cacheDs);
		// CacheContext is static, so the finally block clears its data sources and resets its
		// private isLoaded flag by reflection, keeping later tests from seeing a loaded cache.
		CacheContext.init(null);
		SessionFactory cacheSf = factory("EntityTestCache");
		MetaDBConfig.setCacheSessionFactory(cacheSf);
		try {
			EntityCatalog c = new EntityCatalog();
			c.save();
			Entity e = new Entity();
			c.save(e);
			Property p = new Property();
			e.save(p);
			c.setCaption("x");
			c.save();
			e.setCaption("x");
			e.save();
			p.setCaption("x");
			p.save();
			EntityCatalog n = new EntityCatalog();
			n.setCaption("x");
			// The count of 3 in the cache database is the updated catalog, the updated entity and
			// catalog n saved through dataOperatorAll; the property update is checked in the main
			// database instead.
			MetaDBSubsys.dataOperatorAll(MetaDBSubsys.OP_TYPE_SAVE, n);
			assertEquals(3, cache.queryForInt("select count(*) from (select CAPTION from ENTITYCATALOG union all select"
					+ " CAPTION from ENTITY) where CAPTION = 'x'"));
			assertEquals(1, jdbc.queryForInt("select count(*) from PROPERTY where CAPTION = 'x'"));
		} finally {
			cacheSf.close();
			MetaDBConfig.setCacheSessionFactory(null);
			Field loaded = CacheContext.class.getDeclaredField("isLoaded");
			loaded.setAccessible(true);
			loaded.set(null, Boolean.FALSE);
			CacheContext.setDbDataSource(null);
			CacheContext.setCacheDataSource(null);
			cache.execute("SHUTDOWN");
		}
	}

	@Test
	public void createsTheTableAndSelectsFromIt() {
		Entity e = defineBook();
		// The select statement without removed rows returns only the row with REMOVETAG 0; with
		// them it returns both.
		e.CreateTable(false);
		jdbc.update("insert into T_BOOK(OBJID, TITLE, CLSID, VERSION, REMOVETAG) values(1, 'a', 1, 1, 0)");
		jdbc.update("insert into T_BOOK(OBJID, TITLE, CLSID, VERSION, REMOVETAG) values(2, 'b', 1, 1, 1)");
		assertEquals(1, jdbc.queryForList(e.getSelectStatement(false)).size());
		assertEquals(2, jdbc.queryForList(e.getSelectStatement(true)).size());
		// true drops and recreates the table, leaving it empty, while false on an existing table
		// fails with a DBException carrying the DDL.
		e.CreateTable(true);
		assertEquals(0, jdbc.queryForInt("select count(*) from T_BOOK"));
		try {
			e.CreateTable(false);
			fail();
		} catch (DBException ex) {
			assertTrue(ex.getMessage().contains("CREATE TABLE T_BOOK"));
		}
	}

	@Test
	public void exportsSourceTheCompilerAcceptsAndMappingHibernateParses() throws Exception {
		Entity e = defineBook();
		File dir = Files.createTempDirectory("metaobj").toFile();
		// The source goes under its package path so that javac -d writes the class where the
		// URLClassLoader below will find it.
		File src = new File(dir, "com/example/hbm/HBM_Book.java");
		src.getParentFile().mkdirs();
		e.exportJavaSource(src.getPath());
		String cp = System.getProperty("java.class.path");
		// Compiles against the test class path; a result of 0 means javac reported no errors.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", cp, "-d",
				dir.getPath(), src.getPath()));
		assertTrue(new String(Files.readAllBytes(src.toPath()), "UTF-8").contains("_TABLE_NAME = \"T_BOOK\""));

		File hbm = new File(dir, "HBM_Book.hbm.xml");
		e.exportHibernateConfigFile(hbm.getPath());
		// The temp-directory loader becomes the context class loader while Hibernate parses the
		// mapping and loads HBM_Book, and the old loader is restored in finally.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		ClassLoader cl = new URLClassLoader(new URL[] {dir.toURI().toURL()}, old);
		Thread.currentThread().setContextClassLoader(cl);
		try {
			Configuration cfg = new Configuration().addFile(hbm);
			PersistentClass pc = cfg.getClassMapping(cl.loadClass("com.example.hbm.HBM_Book"));
			assertEquals("T_BOOK", pc.getTable().getName());
			assertEquals("double", pc.getProperty("price").getType().getName());
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		// With table name DOCREPORT, the generated class extends AbstractDocBase instead.
		e.setTableName("DOCREPORT");
		e.exportJavaSource(src.getPath());
		assertTrue(new String(Files.readAllBytes(src.toPath()), "UTF-8").contains("AbstractDocBase implements Cloneable"));
	}
}
