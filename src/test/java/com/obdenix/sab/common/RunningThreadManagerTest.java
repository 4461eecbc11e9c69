/*
 * Checks that RunningThreadManager keeps one runner per key: a later add under the same key
 * replaces the earlier runner instead of adding a second entry.
 */
package com.obdenix.sab.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RunningThreadManagerTest {

	/**
	 * A runner that does nothing, enough to be stored and compared by identity.
	 */
	private static AbstractMonitorableRunner runner() {
		return new AbstractMonitorableRunner() {
			public void run() {
			}

			public Integer getProcessPercent() {
				return 0;
			}

			public String getLastProcessMessage() {
				return "";
			}

			public void interrupt() {
			}
		};
	}

	@Test
	public void sameKeyReplacesRunner() {
		RunningThreadManager manager = new RunningThreadManager();
		AbstractMonitorableRunner first = runner(), second = runner();
		manager.add("export", first);
		assertSame(first, manager.getRunner("export"));
		manager.add("export", second);
		assertSame(second, manager.getRunner("export"));
		// Only one key is left after the replacement.
		assertArrayEquals(new String[] { "export" }, manager.getAllKeys());
	}
}
