/*
 * Keeps a single registry that maps event class names to listener wrappers and delivers published
 * events to them. Registration goes through setListenerMap, either directly or via registListener,
 * which builds a one-entry map in the same key format. _publishEvent looks up the list by the
 * event's runtime class name and runs each listener. Each listener runs either in the caller's
 * thread or in a new thread per call. Configurable listeners receive a ConfigableEventObject
 * carrying their parameters instead of the bare event object.
 */
package com.obdenix.sab.event;

import com.obdenix.sab.event.exception.EventException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EventContext {

	private static final Logger LOGGER = Logger.getLogger(EventContext.class);

	private static EventContext instance;

	private EventContext() {
	}

	/**
	 * Created on the first call, and later calls return the same instance, so all registrations
	 * share one listener map.
	 */
	public static EventContext getInstance() {
		if (instance == null) {
			instance = new EventContext();
		}
		return instance;
	}

	/**
	 * Maps an event class name to a List of EventListenerWrapper in registration order.
	 */
	private Map listenerMap = new HashMap();

	public void publishEvent(IApplicationEvent event) throws EventException {
		_publishEvent(event, false);
	}

	/**
	 * forceSyn 为 true 时强制以同步方式调用所有监听器，否则按监听器的配置方式调用
	 */
	public void publishEvent(IApplicationEvent event, boolean forceSyn) throws EventException {
		_publishEvent(event, forceSyn);
	}

	/**
	 * Example: ("a.B", l, true, "save") builds key "a.B|true:save", which setListenerMap parses
	 * back into class, mode and parameter.
	 */
	public void registListener(String listeningClass, IApplicationListener listener, boolean isASynchronized, String paramStr) {
		setListenerMap(genRegiestMap(listeningClass, listener, isASynchronized, paramStr));
	}

	public void registListener(String listeningClass, IApplicationListener listener, String paramStr) throws EventException {
		registListener(listeningClass, listener, false, paramStr);
	}

	/**
	 * Keys have the form className, optionally followed by |true or |false and by :param. An entry
	 * is skipped with a log message when its class cannot be loaded, its mode is unrecognised, or
	 * its value is not a listener.
	 */
	public void setListenerMap(Map map) {
		if (map != null) {
			Iterator iter = map.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String inputStr = entry.getKey().toString().trim();
				String configStr = inputStr;
				String paramStr = "";
				int paramIndex = configStr.indexOf(':');
				// Requiring index > 0 means a leading colon is not a separator. A trailing colon
				// leaves paramStr empty. For "a.B|true:save", configStr becomes "a.B|true" and
				// paramStr "save".
				if (paramIndex > 0) {
					configStr = inputStr.substring(0, paramIndex);
					if (paramIndex + 1 < inputStr.length()) {
						paramStr = inputStr.substring(paramIndex + 1);
					}
				}

				Object configValue = entry.getValue();
				if (configValue instanceof IApplicationListener) {

					// The pipe is bracketed because a bare | is regex alternation. Segments after
					// the second are ignored.
					String[] configs = configStr.split("[|]");
					String className = configs[0].trim();
					// 类不存在
					try {
						// Class.forName loads and initialises the class. Names that fail to load
						// never get a listener list.
						Class.forName(className);
					} catch (Exception ex) {
						LOGGER.warn("找不到事件类定义[" + className + "]");
						continue;
					}

					boolean isAsyn = false;
					if (configs.length == 1) {
						isAsyn = false;
						LOGGER.debug("监听于[" + className + "]上的监听器[" + configValue.getClass().getName() + "]没有配置监听方式，默认采用同步方式");
					} else {
						// The comparison ignores case but does not trim, so " true" falls to the
						// error branch.
						String method = configs[1].toLowerCase();
						if (method.equals("true")) {
							isAsyn = true;
							LOGGER.debug("监听于[" + className + "]上的监听器[" + configValue.getClass().getName() + "]配置采用异步方式");
						} else if (method.equals("false")) {
							isAsyn = false;
							LOGGER.debug("监听于[" + className + "]上的监听器[" + configValue.getClass().getName() + "]配置采用同步方式");
						} else {
							LOGGER.error("监听于[" + className + "]上的监听器[" + configValue.getClass().getName() + "]配置了不可识别的运行方式[" + method + "]，使用true表示异步,false表示同步。");
							continue;
						}
					}

					// The list is created with the first listener for a class. Duplicates are not
					// checked, so a listener registered twice is called twice.
					List listenerList = (List) listenerMap.get(className);
					if (listenerList == null) {
						listenerList = new ArrayList();
						listenerMap.put(className, listenerList);
					}

					EventListenerWrapper eventWrapper = new EventListenerWrapper(isAsyn, (IApplicationListener) configValue);
					if (configValue instanceof IConfigableApplicationListener) {
						LOGGER.debug("监听于[" + className + "]上的监听器[" + configValue.getClass().getName() + "]实现可配置接口");
						// paramStr is "" when no parameter was given.
						String[] args = { className, paramStr };
						eventWrapper.configStr = args;
					}
					listenerList.add(eventWrapper);
					LOGGER.info("监听于[" + className + "]上的监听器[" + configValue.getClass().getName() + "]启动");
				} else {
					LOGGER.error("配置于[" + configStr + "]上的监听器[" + configValue.getClass().getName() + "]不是IApplicationListener接口的实现");
				}
			}
		} else {
			LOGGER.error("传入的配置参数为空");
		}
	}

	private Map genRegiestMap(String eventClassName, IApplicationListener listener, boolean isASyn, String param) {
		Map ret = new HashMap();
		String key = eventClassName + "|" + isASyn;
		if (param != null && param.trim().length() > 0) {
			key += ":" + param.trim();
		}
		ret.put(key, listener);
		return ret;
	}

	/**
	 * forceSyn 为 true 时强制以同步方式调用所有监听器，否则按监听器的配置方式调用
	 */
	private void _publishEvent(IApplicationEvent event, boolean forceSyn) throws EventException {
		// Matching uses the exact runtime class name, so a subclass of a registered event class
		// finds no listeners.
		List listenerList = (List) listenerMap.get(event.getClass().getName());
		if (listenerList == null || listenerList.size() == 0) {
			LOGGER.info("对事件[" + event.getClass().getName() + "]找不到事件监听器");
		} else {
			Iterator iter = listenerList.iterator();
			while (iter.hasNext()) {
				EventListenerWrapper listenerWrapper = (EventListenerWrapper) iter.next();
				// forceSyn overrides each wrapper's async flag. A synchronous listener that throws
				// ends the loop, so later listeners in the list are not called.
				if (forceSyn || !listenerWrapper.isAsych) {
					LOGGER.debug("针对事件[" + event.getClass().getName() + "]采用同步方式调用监听器[" + listenerWrapper.listener.getClass().getName() + "]");
					callListenerSyn(listenerWrapper, event);
				} else {
					LOGGER.debug("针对事件[" + event.getClass().getName() + "]采用异步方式调用监听器[" + listenerWrapper.listener.getClass().getName() + "]");
					callListenerAsyn(listenerWrapper, event);
				}
			}
		}
	}

	/**
	 * A new ConfigableEventObject is built on every call, sharing the wrapper's configStr array.
	 */
	private static void callListener(EventListenerWrapper listenerWrapper, Object eventObject) throws EventException {
		Object eo = eventObject;
		if (listenerWrapper.listener instanceof IConfigableApplicationListener) {
			eo = new ConfigableEventObject(listenerWrapper.configStr, eo);
		}
		listenerWrapper.listener.onEvent(eo);
	}

	/**
	 * Both exception kinds are logged and rethrown unchanged to the publisher.
	 */
	private void callListenerSyn(EventListenerWrapper listenerWrap, IApplicationEvent event) throws EventException {
		String listenerClassName = listenerWrap.listener.getClass().getName();
		try {
			LOGGER.debug("针对事件[" + event.getClass().getName() + "]触发事件监听器[" + listenerClassName + "]");
			callListener(listenerWrap, event.getEventObject());
			LOGGER.debug("针对事件[" + event.getClass().getName() + "]触发监听器[" + listenerClassName + "]执行成功");
		} catch (EventException evtE) {
			LOGGER.debug("针对事件[" + event.getClass().getName() + "]触发监听器[" + listenerClassName + "]抛出EventException", evtE);
			throw evtE;
		} catch (RuntimeException ex) {
			// 非期望的运行异常,仅记录并向上抛出
			LOGGER.error("针对事件[" + event.getClass().getName() + "]触发监听器[" + listenerClassName + "]抛出非指定的异常", ex);
			throw ex;
		}

	}

	/**
	 * Starts one new thread per listener per event. Only a failure to start the thread reaches the
	 * caller.
	 */
	private void callListenerAsyn(EventListenerWrapper listenerWrap, IApplicationEvent event) throws EventException {
		// 异步方式调用
		try {
			Thread callThread = new ListenerWraperThread(listenerWrap, event);
			callThread.start();
		} catch (Exception ex) {
			throw new EventException("启动异步处理线程失败", ex);
		}
	}

	// ----------------------Inner Class----------------------------
	private static class EventListenerWrapper {
		private IApplicationListener listener;
		private boolean isAsych;

		// 可配置接口参数
		private String[] configStr;

		/**
		 * configStr stays null unless setListenerMap sets it for a configurable listener.
		 */
		public EventListenerWrapper(boolean asych, IApplicationListener listener) {
			this.isAsych = asych;
			this.listener = listener;
		}
	}

	/**
	 * Runs a single listener call on its own thread.
	 */
	private static class ListenerWraperThread extends Thread {
		private EventListenerWrapper listenerWrapper;
		private IApplicationEvent event;

		public ListenerWraperThread(EventListenerWrapper listenerWrapper, IApplicationEvent event) {
			this.listenerWrapper = listenerWrapper;
			this.event = event;
		}

		/**
		 * Listener exceptions are caught and logged at debug level and never reach the publisher.
		 */
		public void run() {
			String listenerClassName = listenerWrapper.listener.getClass().getName();
			try {
				LOGGER.debug("针对事件[" + event.getClass().getName() + "]触发事件监听器[" + listenerClassName + "]");
				callListener(listenerWrapper, event.getEventObject());
				LOGGER.debug("针对事件[" + event.getClass().getName() + "]触发监听器[" + listenerClassName + "]执行成功");
			} catch (Exception e) {
				// 不抛出，仅记录日志
				LOGGER.debug("针对事件[" + event.getClass().getName() + "]触发监听器[" + listenerClassName + "]抛出异常", e);
			}
		}
	}
}
