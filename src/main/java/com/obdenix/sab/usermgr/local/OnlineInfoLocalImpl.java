/*
 * Holds one user's online-session record in memory through plain getters and setters, with no
 * checks and no derived values. It keeps the current client and logon time beside the previous
 * client and logon time, along with the last check time, an online flag and two counters. No
 * method here moves current values into the last* fields, so that step is left to callers.
 */
package com.obdenix.sab.usermgr.local;

import com.obdenix.sab.usermgr.IOnlineInfo;

import java.util.Date;

/**
 * 本地在线用户信息的内存构造实现.
 */
public class OnlineInfoLocalImpl implements IOnlineInfo {
	private String clientId;
	/**
	 * The Date fields store and return the caller's own object, so a later change to that Date
	 * changes the stored value too.
	 */
	private Date currentLogonTime;
	private Date lastCheckTime;
	private String lastClientId;
	private Date lastLogonTime;
	/**
	 * Until a setter is called, online is false and both counters are 0.
	 */
	private boolean online;
	/**
	 * The unit of onlineTime is not fixed here and is whatever callers put in.
	 */
	private int onlineTime;
	private int usedTimes;
	private String userId;
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public Date getCurrentLogonTime() {
		return currentLogonTime;
	}
	public void setCurrentLogonTime(Date currentLogonTime) {
		this.currentLogonTime = currentLogonTime;
	}
	public Date getLastCheckTime() {
		return lastCheckTime;
	}
	public void setLastCheckTime(Date lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}
	public String getLastClientId() {
		return lastClientId;
	}
	public void setLastClientId(String lastClientId) {
		this.lastClientId = lastClientId;
	}
	public Date getLastLogonTime() {
		return lastLogonTime;
	}
	public void setLastLogonTime(Date lastLogonTime) {
		this.lastLogonTime = lastLogonTime;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public int getOnlineTime() {
		return onlineTime;
	}
	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}
	public int getUsedTimes() {
		return usedTimes;
	}
	public void setUsedTimes(int usedTimes) {
		this.usedTimes = usedTimes;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
