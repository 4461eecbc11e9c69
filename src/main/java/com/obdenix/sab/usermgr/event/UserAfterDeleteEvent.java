/*
 * Event whose object is a UserEventBean holding the given name and password with a null user id;
 * getEventObject returns that same bean.
 */
package com.obdenix.sab.usermgr.event;

import com.obdenix.sab.event.IApplicationEvent;

/**
 * 用户删除后事件
 *
 */
public class UserAfterDeleteEvent implements IApplicationEvent {
	private UserEventBean userEventBean;

	public UserAfterDeleteEvent(String userName, String password) {
		userEventBean = new UserEventBean(null, userName, password);
	}

	@Override
	public Object getEventObject() {
		return userEventBean;
	}
}
