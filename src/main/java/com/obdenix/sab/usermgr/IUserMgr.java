/*
 * Single entry point for account and session operations: registration, logon, session check,
 * logoff, deletion, lookup, status and password changes, verification codes and user listings.
 * Every operation reports failure through UserMgrException, which carries a string error code. The
 * encrypter and configuration it works with are exposed to callers.
 */
package com.obdenix.sab.usermgr;

import java.util.List;

public interface IUserMgr {
	IUser registerUser(String userName, String password, String brief) throws UserMgrException;

	// 登录
	IUser logon(String userName, String password, String clientId) throws UserMgrException;

	// 检查session 在线
	void checkSession(String userName, String clientId) throws UserMgrException;

	// 登出
	void logoff(IUser user, String clientId) throws UserMgrException;

	void deleteUser(IUser user) throws UserMgrException;

	IUser getUserById(String userId) throws UserMgrException;

	IUser getUserByName(String userName) throws UserMgrException;

	IOnlineInfo getOnlineInfoById(String userId) throws UserMgrException;

	// 修改状态
	void setUserStatus(IUser user, UserStatus status) throws UserMgrException;

	void updateUserPassword(IUser user, String newPassword) throws UserMgrException;

	// 生成秘钥
	String genVerifyCode(IUser user) throws UserMgrException;

	/**
	 * Takes a user name, while IVerifyCodeResolver.verifyCode takes a user id.
	 */
	boolean verifyCode(String userName, String verifyCode) throws UserMgrException;
	
	List<IUser> getOnlineUsers() throws UserMgrException;

	List<IUser> getAllUsers() throws UserMgrException;
	
	boolean checkUserNameExist(String userName) throws UserMgrException;
	
	IPasswordEncrypter getPwdEncrypter();
	
	IConfiguration getConfig();
}
