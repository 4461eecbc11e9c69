/*
 * Holds a user account in memory through plain getters and setters: the id, name, password,
 * status, a brief text, a password-history string and four timestamps. No setter validates its
 * value or updates a related field, so the whole object stays exactly as callers fill it.
 */
package com.obdenix.sab.usermgr.local;

import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.UserStatus;

import java.util.Date;

/**
 * 本地用户对象的内存构造实现.
 */
public class UserLocalImpl implements IUser {
	private String userId;
	private String name;
	/**
	 * The password is stored exactly as given, and nothing here encrypts it, so callers decide
	 * whether it holds a clear or an encrypted value.
	 */
	private String password;
	private UserStatus status;
	
	private String brief;
	/**
	 * This is one string that is never parsed here, so its format is set by whoever writes it.
	 */
	private String historyPwdList;
	
	/**
	 * No timestamp is set automatically: setStatus leaves statusChangeTime unchanged and
	 * setPassword leaves passwordUpdateTime unchanged.
	 */
	private Date updateTimeStamp;
	private Date createTimeStamp;
	private Date statusChangeTime;
	private Date passwordUpdateTime;
	
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public Date getCreateTimeStamp() {
		return createTimeStamp;
	}
	public void setCreateTimeStamp(Date createTimeStamp) {
		this.createTimeStamp = createTimeStamp;
	}
	public String getHistoryPwdList() {
		return historyPwdList;
	}
	public void setHistoryPwdList(String historyPwdList) {
		this.historyPwdList = historyPwdList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public UserStatus getStatus() {
		return status;
	}
	public void setStatus(UserStatus status) {
		this.status = status;
	}
	public Date getStatusChangeTime() {
		return statusChangeTime;
	}
	public void setStatusChangeTime(Date statusChangeTime) {
		this.statusChangeTime = statusChangeTime;
	}
	public Date getUpdateTimeStamp() {
		return updateTimeStamp;
	}
	public void setUpdateTimeStamp(Date updateTimeStamp) {
		this.updateTimeStamp = updateTimeStamp;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Date getPasswordUpdateTime() {
		return passwordUpdateTime;
	}
	public void setPasswordUpdateTime(Date passwordUpdateTime) {
		this.passwordUpdateTime = passwordUpdateTime;
	}
	
}
