/*
 * Registry of AbstractMonitorableRunner instances keyed by string. Callers register runners with
 * add(), find them with getRunner() and list them with getAllKeys(). A new runner under an
 * existing key replaces the old one.
 */
package com.obdenix.sab.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RunningThreadManager {
	protected Logger LOGGER = Logger.getLogger(getClass());
	private Map<String, AbstractMonitorableRunner> runningThreads = new HashMap<String, AbstractMonitorableRunner>();

	public Map<String, AbstractMonitorableRunner> getRunningThreads() {
		return runningThreads;
	}

	public void setRunningThreads(
			Map<String, AbstractMonitorableRunner> runningThreads) {
		this.runningThreads = runningThreads;
	}

	public String[] getAllKeys() {
		// Returns a copy of the keys, so later changes to the pool do not alter the array.
		return runningThreads.keySet().toArray(new String[0]);
	}

	/**
	 * 获取指定的任务
	 * 
	 * @param key
	 *            主键
	 * @return 任务
	 */
	public AbstractMonitorableRunner getRunner(String key) {
		// Returns null when no runner is registered under the key.
		return runningThreads.get(key);
	}

	/**
	 * 将任务添加到池
	 * 
	 * @param key
	 *            主键
	 * @param runner
	 *            任务
	 */
	public void add(String key, AbstractMonitorableRunner runner) {
		// The remove step exists so that replacing a runner is logged; put alone would already
		// overwrite the entry.
		if (runningThreads.containsKey(key)) {
			runningThreads.remove(key);
			LOGGER.info(key+" removed from pool");
		}
		runningThreads.put(key, runner);
		LOGGER.info(key+" added to the pool");
	}
}
