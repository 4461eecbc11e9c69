/*
 * Eagerly created singleton that holds one IUserMgr. getUserMgr returns null until setUserMgr has
 * been called, and each later call replaces the held instance.
 */
package com.obdenix.sab.usermgr;

/**
 * 登录管理实现工厂
 *
 */
public class UserMgrFactory {
	private static UserMgrFactory instance = new UserMgrFactory();

	// 获取实例
	public static synchronized UserMgrFactory getInstance() {
		return instance;
	}

	private IUserMgr userMgr;

	public IUserMgr getUserMgr() {
		return userMgr;
	}

	public void setUserMgr(IUserMgr userMgr) {
		this.userMgr = userMgr;
	}

	// 私有化构造方法
	private UserMgrFactory() {
	}
}
