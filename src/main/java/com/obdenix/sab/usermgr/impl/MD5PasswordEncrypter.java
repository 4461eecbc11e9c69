/*
 * Turns a clear password into its MD5 digest encoded as Base64, so the same password always gives
 * the same 24-character string. Any failure, including a null password, is wrapped as a
 * UserMgrException with OTHER_ERROR.
 */
package com.obdenix.sab.usermgr.impl;

import com.obdenix.sab.usermgr.IPasswordEncrypter;
import com.obdenix.sab.usermgr.UserMgrErrorCode;
import com.obdenix.sab.usermgr.UserMgrException;

import java.security.MessageDigest;

import sun.misc.BASE64Encoder;

/**
 * 基本的密码加密处理器.
 */
public class MD5PasswordEncrypter implements IPasswordEncrypter {
	/**
	 * 使用 MD5 对密码做摘要, 并以 Base64 编码返回.
	 */
	public String encryptPassword(String clearPassword) throws UserMgrException {

		try{
			MessageDigest l_digest = MessageDigest.getInstance("MD5");
			
			byte[] temp = l_digest.digest(clearPassword.getBytes());
			
			//Base64 编码, 去掉末尾的换行
			BASE64Encoder encoder=new BASE64Encoder();
			// encodeBuffer ends its output with a line break, and trim removes it so that stored
			// and compared values match.
			return encoder.encodeBuffer(temp).trim();
			
		}catch (Exception ex){
            throw new UserMgrException(UserMgrErrorCode.OTHER_ERROR, ex);
		}

	}
}
