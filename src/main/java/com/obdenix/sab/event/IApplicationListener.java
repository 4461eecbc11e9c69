package com.obdenix.sab.event;

import com.obdenix.sab.event.exception.EventException;

/**
 * Synchronous callers get thrown exceptions back from publishEvent; asynchronous calls only log
 * them at debug level.
 */
public interface IApplicationListener {
	/**
	 * 事件监听/处理的入口，当发生监听的事件时，触发此方法进行事件处理，若处理方法抛出异常，交由调用者处理。
	 * <p>
	 * 需要注意的是在同步调用方式时，不要出现长时间的阻塞，或者进行长时间的运行；如有需要，开启新程进行相关的处理。<br>
	 * eventObject的真实类型可能为<code>ConfigableEventObject</code>类型，由是否实现<code>IConfigableApplicationListener</code>
	 * 接口决定。
	 * </p>
	 * 
	 * @param eventObject
	 *            事件携带的对象
	 * @throws EventException
	 *             事件处理异常
	 */
	public void onEvent(Object eventObject) throws EventException;
}
