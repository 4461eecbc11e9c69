/*
 * Four-digit string error codes passed into UserMgrException. Codes 0001 to 0015 name specific
 * logon, password, user-name and session failures, and 9999 covers everything else.
 */
package com.obdenix.sab.usermgr;

public class UserMgrErrorCode {
	/**
	 * The codes run from 0001 to 0015 with no gaps, so the next free specific code is 0016.
	 */
	public static final String PASSWORD_INVALID_ERROR = "0001";   // 密码错误
	public static final String USERNAME_NOTEXIST_ERROR = "0002";  // 用户名不存在
	public static final String USERNAME_TOOSHORT_ERROR = "0003";  // 用户名长度过短
	public static final String PASSWORD_ILLEGAL_CHAR_ERROR = "0004"; // 密码包含非法字符
	public static final String PASSWORD_TOOSHORT_ERROR = "0005";  // 密码过短
	public static final String PASSWORD_LEVEL_ERROR = "0006";     // 密码强度不够
	public static final String USERNAME_ALREADY_EXIST_ERROR = "0007"; // 用户名已存在
	public static final String USER_LOCKED_ERROR = "0008";   // 用户被锁定
	public static final String USER_AUTOLOCKED_ERROR = "0009";// 用户自动锁定
	public static final String PASSWORD_OUTOFTIME_ERROR = "0010";    // 密码过期
	public static final String USER_ALREADY_ONLINE_ERROR = "0011";  // 用户已在线
	public static final String USERID_INVALID_ERROR = "0012";       // 用户ID不存在
	public static final String CLIENTID_INVALID_ERROR = "0013";     // 客户端ID非法
	public static final String PASSWORD_CONFLICT_ERROR = "0014";    // 密码最近历史中出现过
	public static final String USER_NOTLOGON_ERROR = "0015";		// 用户未登录
	
	/**
	 * Kept apart from the numbered sequence, so it does not collide with any of the specific codes
	 * above.
	 */
	public static final String OTHER_ERROR = "9999";  // 其他错误
}
