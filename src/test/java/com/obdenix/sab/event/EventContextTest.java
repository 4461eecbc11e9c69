/*
 * Tests the EventContext singleton. Listeners are registered under an event's class name, and
 * publishEvent hands each one the event's getEventObject result, either in the publisher's thread
 * or in another thread. The instance and its listenerMap are shared by all tests, so the After
 * method empties that map by reflection. The tests also cover the key syntax accepted by
 * setListenerMap ("class|mode:params") and dispatch to a listener method named at registration.
 */
package com.obdenix.sab.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdenix.sab.event.exception.EventException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class EventContextTest {

	/**
	 * Listeners are keyed by the event's fully qualified class name.
	 */
	private static final String EVENT = FooEvent.class.getName();

	public static class FooEvent implements IApplicationEvent {
		public Object getEventObject() {
			return "payload";
		}
	}

	/** Records what it was handed and in which thread. */
	static class Recorder implements IApplicationListener {
		/**
		 * Synchronized, because an asynchronous delivery writes from another thread while the test
		 * thread reads.
		 */
		final List<Object> objects = Collections.synchronizedList(new ArrayList<Object>());
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
		/**
		 * Lets the test wait up to five seconds for an asynchronous delivery instead of sleeping.
		 */
		final CountDownLatch called = new CountDownLatch(1);

		public void onEvent(Object eventObject) throws EventException {
			objects.add(eventObject);
			threads.add(Thread.currentThread());
			called.countDown();
		}
	}

	/**
	 * Listeners of this type receive a ConfigableEventObject wrapping the payload and the config
	 * string, not the bare payload.
	 */
	static class ConfigRecorder extends Recorder implements IConfigableApplicationListener {
	}

	public static class Dispatcher extends AbstractDispatchApplicationListener {
		Object got;

		public void onFoo(Object o) {
			got = o;
		}
	}

	@After
	public void clearListeners() throws Exception {
		Field f = EventContext.class.getDeclaredField("listenerMap");
		f.setAccessible(true);
		((Map) f.get(EventContext.getInstance())).clear();
	}

	@Test
	public void publishesSyncAsyncAndForcedSync() throws Exception {
		Recorder sync = new Recorder();
		Recorder async = new Recorder();
		EventContext.getInstance().registListener(EVENT, sync, null);
		// The extra true argument registers this listener for delivery on another thread.
		EventContext.getInstance().registListener(EVENT, async, true, null);
		EventContext.getInstance().publishEvent(new FooEvent());
		assertEquals("payload", sync.objects.get(0));
		assertSame(Thread.currentThread(), sync.threads.get(0));
		assertTrue(async.called.await(5, TimeUnit.SECONDS));
		assertEquals("payload", async.objects.get(0));
		assertNotSame(Thread.currentThread(), async.threads.get(0));

		// The true argument forces even the asynchronous listener to run in the publishing thread,
		// which is recorded as its second delivery.
		EventContext.getInstance().publishEvent(new FooEvent(), true);
		assertSame(Thread.currentThread(), async.threads.get(1));
	}

	@Test
	public void syncListenerFailureReachesPublisher() throws Exception {
		// An EventException from a synchronous listener reaches the caller of publishEvent with
		// its message unchanged.
		EventContext.getInstance().registListener(EVENT, new IApplicationListener() {
			public void onEvent(Object eventObject) throws EventException {
				throw new EventException("refused");
			}
		}, null);
		try {
			EventContext.getInstance().publishEvent(new FooEvent());
			fail();
		} catch (EventException e) {
			assertEquals("refused", e.getMessage());
		}
	}

	@Test
	public void listenerMapKeys() throws Exception {
		ConfigRecorder plain = new ConfigRecorder();
		ConfigRecorder withParam = new ConfigRecorder();
		Recorder badMode = new Recorder();
		Recorder noClass = new Recorder();
		Map map = new HashMap();
		map.put(EVENT, plain);
		// The mode is read ignoring case ("FALSE" means synchronous), and everything after the
		// first colon, "a:b", becomes the parameter.
		map.put(EVENT + "|FALSE:a:b", withParam);
		// A mode other than true or false, and an event class that cannot be found, make those
		// entries receive nothing, while publishing still reaches the valid ones.
		map.put(EVENT + "|yes", badMode);
		map.put("no.such.Event|false", noClass);
		EventContext.getInstance().setListenerMap(map);
		EventContext.getInstance().publishEvent(new FooEvent());

		ConfigableEventObject ceo = (ConfigableEventObject) plain.objects.get(0);
		// A key without "|" gives the config pair {class name, ""}.
		assertArrayEquals(new String[] { EVENT, "" }, ceo.getConfigStr());
		assertEquals("payload", ceo.getEventObject());
		ceo = (ConfigableEventObject) withParam.objects.get(0);
		assertArrayEquals(new String[] { EVENT, "a:b" }, ceo.getConfigStr());
		assertSame(Thread.currentThread(), withParam.threads.get(0));
		assertTrue(badMode.objects.isEmpty());
		assertTrue(noClass.objects.isEmpty());
	}

	@Test
	public void dispatchCallsConfiguredMethod() throws Exception {
		Dispatcher d = new Dispatcher();
		// Blanks around the method name are trimmed before the method is looked up.
		EventContext.getInstance().registListener(EVENT, d, " onFoo ");
		EventContext.getInstance().publishEvent(new FooEvent());
		assertEquals("payload", d.got);

		clearListeners();
		// A method the dispatcher lacks, or no method name at all, makes publishEvent throw an
		// EventException with a message for each case.
		EventContext.getInstance().registListener(EVENT, new Dispatcher(), "onBar");
		try {
			EventContext.getInstance().publishEvent(new FooEvent());
			fail();
		} catch (EventException e) {
			assertEquals("无法定位方法[onBar]", e.getMessage());
		}

		clearListeners();
		EventContext.getInstance().registListener(EVENT, new Dispatcher(), null);
		try {
			EventContext.getInstance().publishEvent(new FooEvent());
			fail();
		} catch (EventException e) {
			assertEquals("没有配置方法参数", e.getMessage());
		}
	}
}
