/*
 * Sends one verfiy call to the endpoint given in args[0] and prints every field of the returned
 * VerifyResult. Fewer than three arguments end in ArrayIndexOutOfBoundsException.
 */
package com.obdenix.sab.example;

import com.obdenix.sab.usermgr.remote.IVerifierServiceLocator;
import com.obdenix.sab.usermgr.remote.VerifyResult;

/**
 * 示例: 调用 Verifier 服务. 参数: 服务地址, 用户名, 验证码.
 */
public class VerifierClient {

	public static void main(String[] args) throws Exception {
		IVerifierServiceLocator locator = new IVerifierServiceLocator();
		locator.setVerifierEndpointAddress(args[0]);
		VerifyResult result = locator.getVerifier().verfiy(args[1], args[2]);
		System.out.println("verifyResult " + result.isVerifyResult() + ", errorCode " + result.getErrorCode()
				+ ", errorMsg " + result.getErrorMsg());
	}
}
