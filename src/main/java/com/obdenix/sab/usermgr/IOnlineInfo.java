/*
 * Read-only session state for one user: online flag and duration, current and previous client id
 * and logon time, and last check time.
 */
package com.obdenix.sab.usermgr;

import java.util.Date;

public interface IOnlineInfo {
	public String getUserId(); // 用户ID

	public int getUsedTimes();

	public boolean isOnline(); // 是否在线

	public int getOnlineTime(); // 在线时长

	public String getClientId(); // 当前客户端ID

	public String getLastClientId(); // 上次客户端ID

	public Date getCurrentLogonTime(); // 本次登录时间

	public Date getLastLogonTime(); // 上次登录时间

	public Date getLastCheckTime(); // 上次Check时间
}
