/*
 * Dispatches a configured event to a subclass method. The second configured string names a public
 * method taking one Object, and reflection calls it with the carried event object. Lookup and
 * invocation failures are rethrown as EventException.
 */
package com.obdenix.sab.event;

import com.obdenix.sab.event.exception.EventException;

import java.lang.reflect.Method;

public abstract class AbstractDispatchApplicationListener implements IConfigableApplicationListener {

	@Override
	public void onEvent(Object eventObject) throws EventException {
		ConfigableEventObject ceo = (ConfigableEventObject) eventObject;
		String[] configStr = ceo.getConfigStr();
		if (configStr.length < 2) {
			throw new EventException("没有配置方法参数");
		}

		// 配置参数即为要调用的方法名
		String methodName = configStr[1];
		methodName = (methodName == null) ? "" : methodName.trim();
		if (methodName.length() == 0) {
			throw new EventException("没有配置方法参数");
		}

		Method method = null;
		try {
			// getMethod finds only public methods, declared or inherited, whose single parameter
			// type is exactly Object.
			method = this.getClass().getMethod(methodName, Object.class);
		} catch (Exception e) {
			throw new EventException("无法定位方法[" + methodName + "]", e);
		}

		try {
			method.invoke(this, ceo.getEventObject());
		} catch (Exception e) {
			throw new EventException("调用方法[" + methodName + "]抛出异常", e);
		}
	}

}
