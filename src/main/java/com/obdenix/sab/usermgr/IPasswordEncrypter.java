/*
 * Turns a plain password into its stored form, failing with UserMgrException.
 */
package com.obdenix.sab.usermgr;

/**
 * 密码加密
 *
 */
public interface IPasswordEncrypter {
	public String encryptPassword(String password) throws UserMgrException;
}
