/*
 * Contract for a long-running service that reports progress and can be interrupted.
 */
package com.obdenix.sab.common;

public interface IMonitorableService {
	public Integer getProcessPercent();

	public String getLastProcessMessage();

	public void interrupt();
}
