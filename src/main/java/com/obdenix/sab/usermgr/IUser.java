/*
 * Read-only user record: identity, password, note, status with its change time, creation and
 * update stamps, password update time and a string of past passwords.
 */
package com.obdenix.sab.usermgr;

import java.util.Date;

/**
 * 用户对象，存储用户名，密码，状态等
 *
 */
public interface IUser {
	public String getUserId();  // 用户ID

	public String getName();    // 用户名

	public String getPassword(); // 密码

	public String getBrief();   // 备忘
	
	public UserStatus getStatus(); // 状态

	public Date getCreateTimeStamp(); // 创建时间
	
	public Date getUpdateTimeStamp(); // 上次更新时间

	public String getHistoryPwdList(); // 历史密码列表
	
	public Date getStatusChangeTime(); // 状态变更时间
	
	public Date getPasswordUpdateTime(); // 密码更新时间
}
