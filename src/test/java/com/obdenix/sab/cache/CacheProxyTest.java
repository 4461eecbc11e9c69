/*
 * Tests two proxy factories, CacheProxy and CacheProxy2, that wrap a target bean so that methods
 * annotated @Cacheable or @PeriodCacheable return a stored result for repeated arguments. The
 * proxy helper sets the target and the properties, calls afterPropertiesSet and only then takes
 * the object from getObject, the order a FactoryBean needs. Results live in CacheFactory's shared
 * OSCache instances. tearDown flushes all of them after each test so entries don't carry over.
 */
package com.obdenix.sab.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdenix.sab.annotation.Cacheable;
import com.obdenix.sab.annotation.PeriodCacheable;
import com.opensymphony.oscache.base.Cache;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class CacheProxyTest {

	/**
	 * Counts every real invocation in calls, so the tests can tell a cache hit (count unchanged)
	 * from a miss (count up by one).
	 */
	public static class Service {
		private int calls = 0;

		public int getCalls() {
			return calls;
		}

		// cglib 2.1_3's BeanCopier fails on a property without setter.
		public void setCalls(int calls) {
			this.calls = calls;
		}

		@Cacheable
		public String find(String key) {
			calls++;
			// An empty key yields null, which lets the tests check whether null results are
			// stored.
			return key.length() == 0 ? null : key + calls;
		}

		@PeriodCacheable(period = 600)
		public String other(String key) {
			calls++;
			return key + calls;
		}

		public String plain(String key) {
			calls++;
			return key + calls;
		}

		@Cacheable
		public void touch() {
			calls++;
		}
	}

	public static class StockService {
		@Cacheable
		public String describe(String name, int n) {
			return "stock " + name + n;
		}
	}

	public static class PriceService {
		@Cacheable
		public String describe(String name, int n) {
			return "price " + name + n;
		}
	}

	/** A return type no other test caches, so its OSCache instance gets the listener. */
	public static class Stat {
	}

	public static class StatService {
		@Cacheable
		public Stat get(String key) {
			return new Stat();
		}
	}

	/** Flushes what the tests put into the shared caches of CacheFactory. */
	@After
	public void tearDown() throws Exception {
		// Walks every cache CacheFactory has made, including ones created by earlier tests, and
		// flushes it as of now.
		for (Iterator<Map.Entry<String, Cache>> it = CacheFactory.getAllCache(); it.hasNext();) {
			it.next().getValue().flushAll(new Date());
		}
		// An entry put in the flush's own millisecond counts as flushed.
		Thread.sleep(2);
	}

	/**
	 * Both factories take the same setters but share no type here, so each is cast by its own
	 * class; props may be null.
	 */
	private static Object proxy(Object factory, Object target, Properties props) throws Exception {
		if (factory instanceof CacheProxy) {
			((CacheProxy) factory).setTarget(target);
			((CacheProxy) factory).setProperties(props);
		} else {
			((CacheProxy2) factory).setTarget(target);
			((CacheProxy2) factory).setProperties(props);
		}
		((InitializingBean) factory).afterPropertiesSet();
		return ((FactoryBean) factory).getObject();
	}

	/**
	 * Trace: find(arg) runs once, calls=1, and the repeat hits. find("z") gives calls=2,
	 * other(arg) gives 3 and hits on repeat. Two find("") calls both run (4, 5), so null results
	 * are not stored. plain is not annotated, so 6 and 7. The void touch runs, giving 8.
	 */
	private static void checkCaching(Service s, String arg) {
		assertEquals(arg + "1", s.find(arg));
		assertEquals(arg + "1", s.find(arg));
		assertEquals(1, s.getCalls());
		assertEquals("z2", s.find("z"));
		assertEquals(arg + "3", s.other(arg));
		assertEquals(arg + "3", s.other(arg));
		assertEquals(3, s.getCalls());
		assertNull(s.find(""));
		assertNull(s.find(""));
		assertEquals(5, s.getCalls());
		assertEquals(arg + "6", s.plain(arg));
		assertEquals(arg + "7", s.plain(arg));
		s.touch();
		assertEquals(8, s.getCalls());
		// A miss that throws leaves the key free: the next call runs the method again.
		for (int i = 0; i < 2; i++) {
			try {
				s.find(null);
				fail();
			} catch (NullPointerException expected) {
			}
		}
		// Both null calls reached the method, 8 + 2 = 10.
		assertEquals(10, s.getCalls());
	}

	@Test(timeout = 10000)
	public void cglibProxyCachesAnnotatedMethods() throws Exception {
		checkCaching((Service) proxy(new CacheProxy(), new Service(), null), "a");
	}

	@Test(timeout = 10000)
	public void aopProxyCachesAnnotatedMethods() throws Exception {
		checkCaching((Service) proxy(new CacheProxy2(), new Service(), null), "b");
	}

	@Test
	public void argumentsOfEqualHashMiss() throws Exception {
		// "Aa" and "BB" have the same String hashCode, so the key must compare the arguments
		// themselves, not just their hash.
		StockService s = (StockService) proxy(new CacheProxy(), new StockService(), null);
		assertEquals("stock Aa1", s.describe("Aa", 1));
		assertEquals("stock BB1", s.describe("BB", 1));
	}

	@Test
	public void sameMethodOfTwoClassesMisses() throws Exception {
		// The same factory instance proxies two classes whose describe methods share a signature;
		// neither may return the other's stored result.
		Object[] factories = { new CacheProxy(), new CacheProxy2() };
		for (int i = 0; i < 2; i++) {
			assertEquals("price ACME" + i, ((PriceService) proxy(factories[i], new PriceService(), null)).describe("ACME", i));
			assertEquals("stock ACME" + i, ((StockService) proxy(factories[i], new StockService(), null)).describe("ACME", i));
		}
	}

	@Test
	public void newCacheWhileIteratingAll() {
		// A cache created after getAllCache returned its iterator must not break the walk over it.
		CacheFactory.getCache("CacheProxyTest.first");
		Iterator<Map.Entry<String, Cache>> it = CacheFactory.getAllCache();
		CacheFactory.getCache("CacheProxyTest.second");
		while (it.hasNext()) {
			it.next();
		}
	}

	@Test
	public void statisticListenerCountsHitsAndMisses() throws Exception {
		Properties props = new Properties();
		// The listener class is given through the cache properties passed to the factory.
		props.setProperty("cache.event.listeners", SimpleStatisticListenerImpl.class.getName());
		StatService s = (StatService) proxy(new CacheProxy(), new StatService(), props);
		s.get("a");
		s.get("a");
		s.get("a");
		s.get("b");

		Object listener = null;
		// The cache is looked up by Stat, the method's return type; a Stat instance is taken to be
		// the cache holding this listener.
		for (Object o : CacheFactory.getCache(Stat.class).getCacheEventListenerList().getListenerList()) {
			if (o instanceof SimpleStatisticListenerImpl) {
				listener = o;
			}
		}
		// Expected counts: the second and third get("a") are 2 hits; the first "a" and the "b" are
		// 2 misses.
		assertTrue(String.valueOf(listener), String.valueOf(listener).startsWith(
				"SimpleStatisticListenerImpl: Hit = 2 / 0, stale hit = 0 / 0, miss = 2 / 0"));
	}
}
