package com.obdenix.sab.common;

/**
 * A task that RunningThreadManager keeps in its pool: it runs in a thread and reports its progress.
 */
public abstract class AbstractMonitorableRunner implements Runnable, IMonitorableService {
}
