/*
 * Event whose object is a UserEventBean holding the given name and password with a null user id,
 * since no user object exists yet at this point.
 */
package com.obdenix.sab.usermgr.event;

import com.obdenix.sab.event.IApplicationEvent;

/**
 * 用户登录前事件
 *
 */
public class UserBeforeLogonEvent implements IApplicationEvent {
	private UserEventBean userEventBean;

	public UserBeforeLogonEvent(String userName, String password) {
		userEventBean = new UserEventBean(null, userName, password);
	}

	@Override
	public Object getEventObject() {
		return userEventBean;
	}
}
