/*
 * Issues a verification code per user and later checks it, using the in-memory codeMap keyed by
 * user id as the only state both steps share. genVerifyCode reuses a stored code while it is
 * younger than timeoutSecond, or else calls makeCode and records the new code with the current
 * time. verifyCode accepts only a code that matches a stored record still inside that same window.
 * A code must therefore be generated before it can be verified, and repeated generation inside the
 * window returns the same code.
 */
package com.obdenix.sab.usermgr.impl;

import com.obdenix.sab.usermgr.IVerifyCodeResolver;
import com.obdenix.sab.usermgr.UserMgrErrorCode;
import com.obdenix.sab.usermgr.UserMgrException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import sun.misc.BASE64Encoder;

/**
 * 用户身份证明码的缺省解析器. <br>
 * 验证码的生成过程与身份验证的过程相隔一段时间.
 */
public class DefaultVerifyCodeResolver implements IVerifyCodeResolver {
	private Random random = new SecureRandom();
	
	protected int timeoutSecond = 10;	//验证码的缺省有效时间.
	/**
	 * 保存上次的生成时间.
	 */
	protected Map<String, VerifyCodeBean> codeMap = new HashMap<String, VerifyCodeBean>();
	
	public int getTimeoutSecond() {
		return timeoutSecond;
	}
	/**
	 * 设定默认的验证码的有效预期时间.
	 * @param timeoutSecond 预期时间, 以秒为基本单位.
	 */
	public void setTimeoutSecond(int timeoutSecond) {
		this.timeoutSecond = timeoutSecond;
	}
	public String genVerifyCode(String userId) throws UserMgrException {
		VerifyCodeBean bean = codeMap.get(userId);
		String verifyCode = null;
		if(bean != null){
			//查看是否过期.
			if((System.currentTimeMillis() - timeoutSecond * 1000) < bean.getGenTime()){
				verifyCode = bean.getVerifyCode();
			}else{
				verifyCode = null;
			}
		}
		
		if(verifyCode == null){
			verifyCode = makeCode(userId);
			// The timestamp is taken after makeCode, so the window starts when the code is stored,
			// and an expired entry is overwritten here.
			codeMap.put(userId, new VerifyCodeBean(System.currentTimeMillis(), verifyCode));
		}
		return verifyCode;
	}
	/**
	 * 验证用户的身份验证码是否合法.
	 * @param userId 用户标识.
	 * @param verifyCode 验证码, 该码通过 genVerifyCode 生成.
	 * @return 验证有效时返回 true, 否则返回 false. 当传入的 verifyCode 为空或者 null 时, 本接口将认为验证失败.
	 * @throws UserMgrException 
	 */
	public boolean verifyCode(String userId, String verifyCode) throws UserMgrException {
		
		
		VerifyCodeBean bean = codeMap.get(userId);
		if(bean == null){
			return false;
		}else{
			// An expired record falls through to false but stays in the map until genVerifyCode
			// replaces it.
			if((System.currentTimeMillis() - timeoutSecond * 1000) < bean.getGenTime()){
				// A null or empty verifyCode never equals the stored 24-character Base64 code, so
				// it fails as documented.
				return bean.getVerifyCode().equals(verifyCode);
			}
		}
		return false;
	}
	/**
	 * 记录验证码与身份验证码的生成时间.
	 */
	protected static class VerifyCodeBean{
		private String verifyCode;
		private long genTime;
		
		public VerifyCodeBean(long genTime, String verifyCode){
			this.genTime = genTime;
			this.verifyCode = verifyCode;
		}
		
		public long getGenTime() {
			return genTime;
		}
		public void setGenTime(long genTime) {
			this.genTime = genTime;
		}
		public String getVerifyCode() {
			return verifyCode;
		}
		public void setVerifyCode(String verifyCode) {
			this.verifyCode = verifyCode;
		}
	}
	
	/*
	 * 当前使用的验证码生成过程: MD5(userId + random), 再以 Base64 编码
	 */
	protected String makeCode(String userId){
		String result = null;
		try{
			MessageDigest l_digest = MessageDigest.getInstance("MD5");
				
			// userId.getBytes uses the platform default charset, and a null userId throws
			// NullPointerException here.
			l_digest.update(userId.getBytes());
			
			//产生 16 字节的随机数
			byte[] randomBytes = new byte[16];
			// The 16 random bytes make each new code for the same user different.
			random.nextBytes(randomBytes);
			l_digest.update(randomBytes);
			
			BASE64Encoder encoder = new BASE64Encoder();
    		// A 16-byte MD5 digest encodes to 24 Base64 characters, which is short enough that
    		// encode adds no line break.
    		result = encoder.encode(l_digest.digest());
		}catch (NoSuchAlgorithmException ex){
            throw new UserMgrException(UserMgrErrorCode.OTHER_ERROR, ex);
		} 
		return result;
	}
}
