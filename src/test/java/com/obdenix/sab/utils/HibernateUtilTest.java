/*
 * Saves Stamped rows through sessions from HibernateUtil and reads back what the session filled
 * in: the two timestamps, ids drawn from T_SEED, and HibernateInquirer query results. The test
 * class also serves as the cache-factory check and as the message sender. These take effect only
 * after a test registers it with setInde and setSender. resetHibernateUtil clears both after every
 * test so later tests record no messages. Both tables are created before each test through the
 * inherited jdbc, and sessions are opened on the inherited sf.
 */
package com.obdenix.sab.utils;

import static org.junit.Assert.*;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.metadb.MetaDBTestBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** HibernateUtil sessions with the timestamp interceptor, HibernateInquirer, SeedGenerator ids. */
public class HibernateUtilTest extends MetaDBTestBase implements CacheSynMsgSender, ICacheSessFactInde {

	/**
	 * Messages recorded by the send methods in call order, as "insert <id>", "update <id>" or
	 * "delete <id>"; cacheSessionsSendMessages compares the whole list against the expected
	 * sequence.
	 */
	List<String> sent = new ArrayList<String>();

	protected String mapping() {
		return Stamped.MAPPING;
	}

	@Before
	public void createTables() {
		// T_SEED is created empty before each test, and interceptorFillsTimestampsAndSeedGivesIds
		// relies on that: its first id must start with 00000000 and the next with 00000001.
		jdbc.execute("CREATE TABLE T_SEED(NEXTID INT)");
		jdbc.execute("CREATE TABLE T_STAMPED(ID VARCHAR2(10) PRIMARY KEY, NAME VARCHAR2(20), CREATED DATE, UPDATED DATE)");
	}

	@After
	public void resetHibernateUtil() {
		HibernateUtil.setInde(null);
		HibernateUtil.setSender(null);
	}

	/**
	 * Answers true only for the inherited sf, so sf2 in the concurrent test is never treated as a
	 * cache factory.
	 */
	public boolean isCacheSessionFactory(SessionFactory sessionFactory) {
		return sessionFactory == sf;
	}

	public void sendInsertMsg(Object o, Serializable id) {
		sent.add("insert " + id);
	}

	public void sendDeleteMsg(Object o, Serializable id) {
		sent.add("delete " + id);
	}

	public void sendUpdateMsg(Object o, Serializable id) {
		sent.add("update " + id);
	}

	/**
	 * Flushes before closing so the row, the generated id and both timestamps exist when it
	 * returns; the same instance comes back with them filled in.
	 */
	private Stamped save(Stamped st) throws Exception {
		Session s = HibernateUtil.getSession(sf);
		s.save(st);
		s.flush();
		HibernateUtil.closeSession(s);
		return st;
	}

	@Test
	public void interceptorFillsTimestampsAndSeedGivesIds() throws Exception {
		Stamped a = save(new Stamped("a"));
		assertNotNull(a.createTimestamp);
		assertNotNull(a.updateTimestamp);
		// Ids are ten digits: eight that count saves, 00000000 for the first and 00000001 for the
		// second, followed by two digits the pattern leaves free.
		assertTrue(a.id, a.id.matches("00000000\\d\\d"));
		assertTrue(save(new Stamped("b")).id.matches("00000001\\d\\d"));
		// No sender was registered in this test, so nothing may be recorded.
		assertTrue(sent.isEmpty());
	}

	@Test
	public void twoGeneratorsGiveIdsAtTheSameTime() throws Exception {
		// A second database with its own T_SEED and factory, so two generators hand out ids at the
		// same time, 300 saves in each thread.
		JdbcTemplate jdbc2 = new JdbcTemplate(TestDb.mainDb("seed2"));
		jdbc2.execute("CREATE TABLE T_SEED(NEXTID INT)");
		jdbc2.execute("CREATE TABLE T_STAMPED(ID VARCHAR2(10) PRIMARY KEY, NAME VARCHAR2(20), CREATED DATE, UPDATED DATE)");
		SessionFactory sf2 = factory("seed2");
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<?>> runs = new ArrayList<Future<?>>();
		for (final SessionFactory f : new SessionFactory[] { sf, sf2 }) {
			runs.add(pool.submit(new Callable<Object>() {
				public Object call() throws Exception {
					for (int i = 0; i < 300; i++) {
						Session s = HibernateUtil.getSession(f);
						Stamped st = new Stamped("n");
						s.save(st);
						s.flush();
						HibernateUtil.closeSession(s);
						// A failure here stays inside the worker thread until run.get() below
						// rethrows it wrapped in an ExecutionException, which fails the test.
						assertTrue(st.id, st.id.matches("\\d{10}"));
					}
					return null;
				}
			}));
		}
		for (Future<?> run : runs) {
			run.get();
		}
		pool.shutdown();
		// Closing sf2 and shutting down seed2 keeps the extra database from outliving this test.
		sf2.close();
		jdbc2.execute("SHUTDOWN");
	}

	@Test
	public void cacheSessionsSendMessages() throws Exception {
		HibernateUtil.setInde(this);
		HibernateUtil.setSender(this);
		Stamped a = save(new Stamped("a"));
		Session s = HibernateUtil.getSession(sf);
		Stamped loaded = (Stamped) s.load(Stamped.class, a.id);
		loaded.name = "a2";
		// Taken just before the flush, so the assertion proves updateTimestamp was set during this
		// flush and not left from the insert.
		Date beforeFlush = new Date();
		s.flush();
		assertFalse(loaded.updateTimestamp.before(beforeFlush));
		s.delete(loaded);
		s.flush();
		HibernateUtil.closeSession(s);
		// One message per flushed change, in order; the insert message comes from save, whose
		// session also ran with the sender registered.
		assertEquals(Arrays.asList("insert " + a.id, "update " + a.id, "delete " + a.id), sent);
	}

	@Test
	public void inquirerLimitsRowsAndBindsParameters() throws Exception {
		save(new Stamped("a"));
		save(new Stamped("b"));
		HibernateInquirer<Stamped> q = new HibernateInquirer<Stamped>(sf);
		assertEquals(2, q.find("from Stamped").size());
		// Each setting applies to later find calls on the same inquirer: 1 caps the unfiltered
		// query at one of the two rows.
		q.setMaxRows(1);
		assertEquals(1, q.find("from Stamped").size());
		q.setMaxRows(0);
		// One value bound with its Hibernate type; the next call binds a list of values with a
		// list of types in the same order, and no row has id "x", so nothing matches.
		assertEquals("b", q.find("from Stamped s where s.name=?", "b", Hibernate.STRING).get(0).name);
		assertEquals(0, q.find("from Stamped s where s.name=? and s.id=?", Arrays.asList("b", "x"),
				Arrays.<Type>asList(Hibernate.STRING, Hibernate.STRING)).size());
	}
}
