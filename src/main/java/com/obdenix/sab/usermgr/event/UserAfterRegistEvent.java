/*
 * Copies the user's id, name and password into a UserEventBean at construction, so a null user
 * throws NullPointerException; getEventObject returns that bean.
 */
package com.obdenix.sab.usermgr.event;

import com.obdenix.sab.event.IApplicationEvent;
import com.obdenix.sab.usermgr.IUser;

/**
 * 用户注册成功后事件
 *
 */
public class UserAfterRegistEvent implements IApplicationEvent {
	private UserEventBean userEventBean;

	public UserAfterRegistEvent(IUser user) {
		userEventBean = new UserEventBean(user.getUserId(), user.getName(), user.getPassword());
	}

	@Override
	public Object getEventObject() {
		return userEventBean;
	}
}
