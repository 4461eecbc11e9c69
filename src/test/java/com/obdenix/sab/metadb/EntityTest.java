package com.obdenix.sab.metadb;

import static org.junit.Assert.*;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.exception.DBException;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.mapping.PersistentClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** M1 and M2: metadata records through MetaDBSubsys, and what an Entity generates. */
public class EntityTest {

	JdbcTemplate jdbc;

	/** A Hibernate 2 factory on a fresh main DB, mapping the metadata classes and the extra XML. */
	static SessionFactory mainFactory(String db, JdbcTemplate[] jdbc, String... xml) throws Exception {
		jdbc[0] = new JdbcTemplate(TestDb.mainDb(db));
		Configuration cfg = new Configuration().addClass(EntityCatalog.class).addClass(Entity.class)
				.addClass(Property.class)
				.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.Oracle9Dialect")
				.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver")
				.setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:" + db + ";sql.syntax_ora=true")
				.setProperty("hibernate.connection.username", "SA");
		for (String x : xml) {
			cfg.addXML(x);
		}
		SessionFactory sf = cfg.buildSessionFactory();
		MetaDBConfig.setDbSessionFactory(sf);
		return sf;
	}

	@Before
	public void setUp() throws Exception {
		JdbcTemplate[] j = new JdbcTemplate[1];
		mainFactory("entitytest", j);
		jdbc = j[0];
	}

	@After
	public void tearDown() throws Exception {
		MetaDBConfig.getDbSessionFactory().close();
		MetaDBConfig.setDbSessionFactory(null);
		jdbc.execute("SHUTDOWN");
	}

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
			Property p1 = new Property();
			p1.setName(p[0]);
			p1.setColumnName(p[0].toUpperCase());
			p1.setPropertyType(Integer.parseInt(p[1]));
			e.save(p1);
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
		assertEquals("T_BOOK", Entity.get("Book").getTableName());
		assertEquals("T_BOOK", jdbc.queryForObject("select db_tablename from entity where entity_name='book'", String.class));
		assertEquals(e.getId(), Entity.get(e.getId()).getId());
		assertEquals(1, Entity.getEntitysByCatalog(c.getId()).size());
		assertEquals(Arrays.asList("title", "pages", "price"), names(e.getPropertyList()));
		assertTrue(e.hasProperty("pages"));
		assertFalse(e.hasProperty("isbn"));
		Property pages = e.getPropertyByName("pages");
		assertEquals(Property.TYPE_INTEGER, e.getPropertyById(pages.getId()).getPropertyType());

		pages.setCaption("Pages");
		pages.save();
		assertEquals("Pages", Property.get(pages.getId()).getCaption());
		e.delete(false);
		assertNull(Entity.get("book"));
		assertEquals(0, e.getId());
		c.delete();
		assertNull(EntityCatalog.get(c.getId()));
	}

	private static List names(List props) {
		String[] n = new String[props.size()];
		for (int i = 0; i < n.length; i++) {
			n[i] = ((Property) props.get(i)).getName();
		}
		return Arrays.asList(n);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unsavedEntityCannotHoldProperties() {
		new Entity().save(new Property());
	}

	@Test
	public void createsTheTableAndSelectsFromIt() {
		Entity e = defineBook();
		e.CreateTable(false);
		jdbc.update("insert into T_BOOK(OBJID, TITLE, CLSID, VERSION, REMOVETAG) values(1, 'a', 1, 1, 0)");
		jdbc.update("insert into T_BOOK(OBJID, TITLE, CLSID, VERSION, REMOVETAG) values(2, 'b', 1, 1, 1)");
		assertEquals(1, jdbc.queryForList(e.getSelectStatement(false)).size());
		assertEquals(2, jdbc.queryForList(e.getSelectStatement(true)).size());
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
		File src = new File(dir, "com/example/hbm/HBM_Book.java");
		src.getParentFile().mkdirs();
		e.exportJavaSource(src.getPath());
		String cp = System.getProperty("java.class.path");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", cp, "-d",
				dir.getPath(), src.getPath()));
		assertTrue(new String(Files.readAllBytes(src.toPath()), "UTF-8").contains("_TABLE_NAME = \"T_BOOK\""));

		File hbm = new File(dir, "HBM_Book.hbm.xml");
		e.exportHibernateConfigFile(hbm.getPath());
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
	}
}
