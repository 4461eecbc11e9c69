/*
 * Runs MemMonitorService for about a second and a half against a real MemInfo DAO reached through
 * a proxy whose first call fails, then stops it and checks what it stored. The monitor must
 * survive that failure and keep sampling. It must also run its loop on a daemon thread that ends
 * after destroy and leave at most one row per second.
 */
package com.obdenix.sab.utils.meminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.obdenix.sab.utils.meminfo.hibernate.MemInfoDaoImpl;
import com.obdenix.sab.utils.meminfo.hibernate.MemInfoDaoImplTest;

public class MemMonitorServiceTest {

	@Test
	public void storesOneSamplePerSecondWithNoDelayAndStopsAtDestroy() throws Exception {
		final MemInfoDaoImpl dao = MemInfoDaoImplTest.newDao("memmonitor");
		// A one-element array so the anonymous handler can clear the flag after failing once.
		final boolean[] down = { true };
		MemMonitorService monitor = new MemMonitorService();
		monitor.setStartupDelayMinutes(0);
		// no pause between samples: several fall in one second and replace each other
		monitor.setLoopDelaySeconds(0);
		// the database is down for the first sample only
		monitor.setMemInfoDao((IMemInfoDao) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMemInfoDao.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (down[0]) {
							down[0] = false;
							throw new IllegalStateException("database down");
						}
						return method.invoke(dao, args);
					}
				}));
		monitor.afterPropertiesSet();
		Thread.sleep(1500);
		// daemonThread is private, so it is read by reflection, and the test depends on that exact
		// field name.
		Field f = MemMonitorService.class.getDeclaredField("daemonThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(monitor);
		assertTrue(t.isDaemon());
		monitor.destroy();
		t.join(5000);
		assertFalse(t.isAlive());

		List<MemInfo> all = dao.findAll();
		Set<String> seconds = new HashSet<String>();
		for (MemInfo m : all) {
			assertTrue(m.getHeapSize() > 0);
			seconds.add(m.getMemDate() + " " + m.getMemTime());
		}
		// At least two rows show sampling went on after the failed first store. Equal sizes mean
		// no two rows share a date and time, so samples taken in the same second replaced each
		// other instead of adding rows.
		assertTrue(all.size() >= 2);
		assertEquals(all.size(), seconds.size());
	}
}
