/*
 * Pairs a configurable listener's settings with the event's carried object. EventContext builds
 * one per call, with the array holding the event class name and then the parameter string.
 */
package com.obdenix.sab.event;

public class ConfigableEventObject {

	public ConfigableEventObject(String[] configStr, Object eventObject) {
		this.configStr = configStr;
		this.eventObject = eventObject;
	}

	private String[] configStr;
	private Object eventObject;

	public String[] getConfigStr() {
		return configStr;
	}

	public void setConfigStr(String[] configStr) {
		this.configStr = configStr;
	}

	public Object getEventObject() {
		return eventObject;
	}

	public void setEventObject(Object eventObject) {
		this.eventObject = eventObject;
	}

}
