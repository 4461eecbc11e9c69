/*
 * Decides whether a given password matches the one stored on the user.
 */
package com.obdenix.sab.usermgr;

/**
 * 密码验证
 *
 */

public interface IPasswordVerifier {
	public boolean verifyPassword(IUser user, String password) throws UserMgrException;
}
