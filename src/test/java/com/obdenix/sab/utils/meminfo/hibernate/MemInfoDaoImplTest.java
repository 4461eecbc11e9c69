/*
 * Checks MemInfoDaoImpl over a Hibernate 3 session factory built through Spring's
 * LocalSessionFactoryBean. It covers saving a sample and reading it back by id and by its date and
 * second. It also covers finding samples in a time range and listing all of them in order.
 * MemMonitorServiceTest reuses newDao for its own DAO.
 */
package com.obdenix.sab.utils.meminfo.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.utils.meminfo.MemInfo;

public class MemInfoDaoImplTest {
	private MemInfoDaoImpl dao;

	/** The DAO as an application wires it: Spring's Hibernate 3 session factory over the main DB. */
	public static MemInfoDaoImpl newDao(String dbName) throws Exception {
		LocalSessionFactoryBean sf = new LocalSessionFactoryBean();
		// Appending System.nanoTime gives every call a fresh database, so rows from earlier tests
		// or other callers of the same name never show up.
		sf.setDataSource(TestDb.mainDb(dbName + System.nanoTime()));
		sf.setMappingResources(new String[] { "com/obdenix/sab/utils/meminfo/MemInfo.hbm.xml" });
		Properties p = new Properties();
		// The dialect is set explicitly so Hibernate writes Oracle-style SQL for the mapping.
		p.setProperty("hibernate.dialect", "org.hibernate.dialect.Oracle9Dialect");
		sf.setHibernateProperties(p);
		sf.afterPropertiesSet();
		MemInfoDaoImpl dao = new MemInfoDaoImpl();
		dao.setSessionFactory((SessionFactory) sf.getObject());
		return dao;
	}

	@Before
	public void setUp() throws Exception {
		dao = newDao("meminfodao");
	}

	/**
	 * The date is an int in yyyyMMdd form and the time an HH:mm:ss string; both are set before
	 * saving so each sample lands on a chosen second.
	 */
	private MemInfo sample(int date, String time) {
		MemInfo m = new MemInfo(true);
		m.setMemDate(date);
		m.setMemTime(time);
		dao.save(m);
		return m;
	}

	private static List<String> stamps(List<MemInfo> list) {
		List<String> r = new ArrayList<String>();
		for (MemInfo m : list)
			r.add(m.getMemDate() + " " + m.getMemTime());
		return r;
	}

	@Test
	public void savesAndGetsBySecond() {
		MemInfo m = new MemInfo(true);
		dao.save(m);
		MemInfo back = dao.get(m.getMemDate(), m.getMemTime());
		assertEquals(m.getId(), back.getId());
		assertEquals(m.getHeapSize(), back.getHeapSize());
		assertEquals(m.getFreeSize(), dao.get(m.getId()).getFreeSize());
		// A time that matches no row gives null rather than an exception.
		assertNull(dao.get(m.getMemDate(), "99:99:99"));
	}

	@Test
	public void findKeepsStartLeavesOutEndAcrossDaysAndFindAllIsOrdered() throws Exception {
		// Saved out of order, with samples just before, on and after each bound, so the order of
		// the results must come from the queries themselves.
		sample(20240102, "00:00:10");
		sample(20240101, "23:59:59");
		sample(20240101, "08:00:00");
		sample(20240102, "08:00:00");
		sample(20240101, "07:59:59");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		// The range keeps 20240101 08:00:00 and leaves out 20240102 08:00:00, while 07:59:59 falls
		// before it. 00:00:10 on the next day is inside, so date and time are compared together.
		assertEquals("[20240101 08:00:00, 20240101 23:59:59, 20240102 00:00:10]",
				stamps(dao.find(f.parse("20240101 08:00:00"), f.parse("20240102 08:00:00"))).toString());
		// findAll returns every row sorted by date, then by time.
		assertEquals("[20240101 07:59:59, 20240101 08:00:00, 20240101 23:59:59, 20240102 00:00:10, 20240102 08:00:00]",
				stamps(dao.findAll()).toString());
	}
}
