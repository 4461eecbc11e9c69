package com.obdenix.sab.utils.meminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.obdenix.sab.utils.meminfo.hibernate.MemInfoDaoImpl;
import com.obdenix.sab.utils.meminfo.hibernate.MemInfoDaoImplTest;

public class MemMonitorServiceTest {

	@Test
	public void storesOneSamplePerSecondWithNoDelay() throws Exception {
		MemInfoDaoImpl dao = MemInfoDaoImplTest.newDao("memmonitor");
		MemMonitorService monitor = new MemMonitorService();
		monitor.setStartupDelayMinutes(0);
		// no pause between samples: several fall in one second and replace each other
		monitor.setLoopDelaySeconds(0);
		monitor.setMemInfoDao(dao);
		monitor.afterPropertiesSet();
		Thread.sleep(1500);
		Field f = MemMonitorService.class.getDeclaredField("daemonThread");
		f.setAccessible(true);
		Thread t = (Thread) f.get(monitor);
		while (t.isAlive()) {
			t.interrupt();
			t.join(100);
		}

		List<MemInfo> all = dao.findAll();
		Set<String> seconds = new HashSet<String>();
		for (MemInfo m : all) {
			assertTrue(m.getHeapSize() > 0);
			seconds.add(m.getMemDate() + " " + m.getMemTime());
		}
		assertTrue(all.size() >= 2);
		assertEquals(all.size(), seconds.size());
	}
}
