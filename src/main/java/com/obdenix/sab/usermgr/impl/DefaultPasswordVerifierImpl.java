/*
 * Compares the supplied password with the stored one as plain text.
 */
package com.obdenix.sab.usermgr.impl;

import com.obdenix.sab.usermgr.IPasswordVerifier;
import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.UserMgrException;

/**
 * 默认密码验证实现
 *
 */

public class DefaultPasswordVerifierImpl implements IPasswordVerifier {

	/**
	 * user must be non-null. A null input matches only when the stored password is also null, so
	 * null against "abc" returns false.
	 */
	@Override
	public boolean verifyPassword(IUser user, String password) throws UserMgrException {
		// 用户未设置密码时总是通过
		if (password == null || user.getPassword() == null) 
			return user.getPassword() == null;
		
		// Both sides are trimmed and then compared case-sensitively, so " abc " matches "abc" but
		// "ABC" does not.
		return password.trim().equals(user.getPassword().trim());
	}

}
