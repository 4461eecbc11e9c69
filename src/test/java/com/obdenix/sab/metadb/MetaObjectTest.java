/*
 * Tests a mapped MetaObject subclass, Book, stored through MetaDBSubsys with ids counted in
 * ENTITYCONFIG. The T_BOOK table is created before each test, and the static save callback is
 * cleared after it. The tests cover save, load, remove, delete, map-style property access and
 * transaction handling around generated ids and batched statements.
 */
package com.obdenix.sab.metadb;

import static org.junit.Assert.*;

import com.obdenix.sab.exception.DBException;
import com.obdenix.sab.metadb.exception.MetaDBPropertyException;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnSaveCallback;

import java.util.Arrays;
import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A mapped MetaObject subclass stored through MetaDBSubsys, with ids from ENTITYCONFIG. */
public class MetaObjectTest extends MetaDBTestBase {

	protected String mapping() {
		return Book.MAPPING;
	}

	@Before
	public void createTable() {
		// Needed before each test, because the base class shuts the database down after every
		// test.
		jdbc.execute(Book.TABLE);
	}

	@After
	public void resetCallback() {
		Book.onSave = null;
	}

	private Book book(String title) {
		Book b = new Book();
		b.setTitle(title);
		b.save();
		return b;
	}

	@Test
	public void savesLoadsRemovesAndDeletes() {
		Book a = book("a");
		// The first book gets id 1, the counter row then holds 2, and the next book gets 3 rather
		// than 2.
		assertEquals(1, a.getId());
		assertEquals(2, jdbc.queryForInt("select current_id from ENTITYCONFIG where name='T_BOOK'"));
		Book b = book("b");
		assertEquals(3, b.getId());
		b.setTitle("b2");
		// Saving an object that already has an id updates its row, as the reload by o.id=3 shows.
		b.save();
		assertEquals("b2", ((Book) new Book().loadSingleObject("o.id=3")).getTitle());
		assertEquals(2, new Book().load().size());

		// remove only sets REMOVETAG to 1 and zeroes the id: load, load(null) and load(where) skip
		// the row, while loadForce still returns it.
		a.remove();
		assertEquals(0, a.getId());
		assertEquals("b2", ((Book) new Book().load(null).get(0)).getTitle());
		assertEquals(1, new Book().load("1=1").size());
		assertEquals(2, new Book().loadForce("1=1").size());
		assertEquals(1, jdbc.queryForInt("select REMOVETAG from T_BOOK where OBJID=1"));

		// delete removes the row itself, so even loadForce then finds one book.
		b.delete();
		assertEquals(1, new Book().loadForce(null).size());
		Book c = new Book();
		c.setTitle("c");
		c.insert("u1", 7);
		Entity e = new Entity();
		e.setClassName(Book.class.getName());
		e.save();
		assertEquals("c", ((Book) e.getObjectInstance(7)).getTitle());
		assertEquals(e.getId(), e.createInstance().getEntityObject().getId());
		// Book 3 was deleted above, so loading it for "u1" gives null.
		assertNull(new Book().load(3, "u1"));
	}

	@Test
	public void onSaveCallbackVetoes() {
		// A callback returning true stops the save, so no row is written.
		Book.onSave = new IMetaDBOnSaveCallback() {
			public boolean onSave(MetaObject target) {
				return true;
			}
		};
		book("vetoed");
		assertEquals(0, jdbc.queryForInt("select count(*) from T_BOOK"));
	}

	@Test
	public void mapStyleAccessIgnoresCase() {
		Book b = new Book();
		// put returns the previous value (null for title, 1 for the version), and names match
		// ignoring case.
		assertNull(b.put("TITLE", "t"));
		assertEquals("t", b.get("title"));
		assertEquals(1, b.put("metaDBVersion", 5));
		assertEquals(5, b.getMetaDBVersion());
		assertEquals(String.class, b.getPropertyType("Title"));
		// The key "$type$" yields the object's class name, while an unknown name throws an
		// exception naming it.
		assertEquals(Book.class.getName(), b.get("$type$"));
		try {
			b.get("isbn");
			fail();
		} catch (MetaDBPropertyException e) {
			assertTrue(e.getMessage().contains("isbn"));
		}
	}

	@Test
	public void idsLeaveTheCallersWorkUncommitted() throws Exception {
		// Drawing ids from the generator must not commit the caller's transaction: after a flush
		// and a rollback, no row is left.
		Session s = sf.openSession();
		Transaction tx = s.beginTransaction();
		s.save(new Book());
		s.flush();
		s.save(new Book());
		tx.rollback();
		s.close();
		assertEquals(0, jdbc.queryForInt("select count(*) from T_BOOK"));
	}

	@Test
	public void nonQueriesRollBackTogetherAndCountsAreRead() {
		// The statements run as one transaction, so the duplicate key on id 1 also undoes the
		// insert of id 3, the count stays 2, and the error message contains the failing SQL.
		MetaDBSubsys.executeNonQueryOnDB(Arrays.asList("insert into T_BOOK(OBJID, CLSID, VERSION) values(1, 0, 1)",
				"insert into T_BOOK(OBJID, CLSID, VERSION) values(2, 0, 1)"));
		List bad = Arrays.asList("insert into T_BOOK(OBJID, CLSID, VERSION) values(3, 0, 1)",
				"insert into T_BOOK(OBJID, CLSID, VERSION) values(1, 0, 1)");
		try {
			MetaDBSubsys.executeNonQueryOnDB(bad);
			fail();
		} catch (DBException e) {
			assertTrue(e.getMessage().contains("values(1, 0, 1)"));
		}
		assertEquals(2, MetaDBSubsys.executeCount("select count(*) from T_BOOK", sf));
	}
}
