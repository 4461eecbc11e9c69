/*
 * Generates a verification code and later checks it, both keyed by user id.
 */
package com.obdenix.sab.usermgr;

/**
 * 密钥解析
 *
 */
public interface IVerifyCodeResolver {
	String genVerifyCode(String userId) throws UserMgrException;

	boolean verifyCode(String userId, String verifyCode) throws UserMgrException;
}
