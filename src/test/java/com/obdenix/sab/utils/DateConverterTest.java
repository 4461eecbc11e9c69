/*
 * Checks DateConverter.convert. Trimmed yyyy-MM-dd text becomes a date, and blank or null text
 * gives null. Unparseable text and non-date targets get the same object back, and one converter
 * serves four threads at once.
 */
package com.obdenix.sab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class DateConverterTest {
	private final DateConverter converter = new DateConverter();

	@Test
	public void textBecomesDate() throws Exception {
		Date expected = new SimpleDateFormat("yyyy-MM-dd").parse("2006-04-27");
		assertEquals(expected, converter.convert(Date.class, " 2006-04-27 "));
		// Passes for either Date class, since java.util.Date.equals compares only the time value.
		assertEquals(expected, converter.convert(java.sql.Date.class, "2006-04-27"));
	}

	@Test
	public void blankBadTextAndOtherTypes() {
		assertNull(converter.convert(Date.class, "  "));
		assertNull(converter.convert(Date.class, null));
		String bad = "27/04/2006";
		assertSame(bad, converter.convert(Date.class, bad));
		assertSame("2006-04-27", converter.convert(String.class, "2006-04-27"));
	}

	@Test
	public void threadsConvertAtTheSameTime() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		Future<?>[] runs = new Future<?>[4];
		for (int t = 0; t < runs.length; t++) {
			// Each thread has its own date: t=0 gives 2000-01-10 and t=3 gives 2003-04-13. If
			// parsing state were shared between threads, a mixed-up result would show as a wrong
			// value.
			final String text = "200" + t + "-0" + (t + 1) + "-1" + t;
			final Date expected = new SimpleDateFormat("yyyy-MM-dd").parse(text);
			runs[t] = pool.submit(new Callable<Object>() {
				public Object call() {
					for (int i = 0; i < 5000; i++) {
						assertEquals(expected, converter.convert(Date.class, text));
					}
					return null;
				}
			});
		}
		for (Future<?> run : runs) {
			// get rethrows an assertion failure from a pool thread, so that failure fails the
			// test.
			run.get();
		}
		pool.shutdown();
	}
}
