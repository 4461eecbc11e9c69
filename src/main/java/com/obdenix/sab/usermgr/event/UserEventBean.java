/*
 * Immutable carrier of the user id, name and password that a user event passes to listeners. The
 * values are set only in the constructor.
 */
package com.obdenix.sab.usermgr.event;

/**
 * 用户事件携带给监听器的用户信息.
 */
public class UserEventBean {
	private String userId;
	private String userName;
	private String password;

	public UserEventBean(String userId, String userName, String password) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
