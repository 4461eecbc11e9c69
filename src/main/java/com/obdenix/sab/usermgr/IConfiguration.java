package com.obdenix.sab.usermgr;

/**
 * UserMgr的配置文件
 *
 */
public interface IConfiguration {
	// 获得会话超时时间
	public int getSessionTimeout();
	// 获得最短在线时间
	public int getMinOnlineTime();
	// 是否检查客户端ID
	public boolean isCheckClientId();
	// 是否启动后台线程，用于自动检查用户状态
	public boolean isStartBackgroundThread();
	// 是否踢人模式
	public boolean isKickMode();
	// 默认状态
	public UserStatus getDefaultStatus();
	// 密码有效天数
	public int getPwdAvailableDay();
	// 最近密码历史次数
	public int getRecentPwdCount();
	// 用户名最短长度
	public int getMinUserNameLength();
	// 密码最短长度
	public int getMinPasswordLength();
	// 自动锁定时间
	public int getAutoLockTime();
	// 是否加密密码
	public boolean isEncryptPassword();
	// 密码安全级别
	public PasswordLevel getPasswordLevel();
	// 密码最大重试次数
	public int getMaxPwdRetryTimes();
}
