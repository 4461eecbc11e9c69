/*
 * Server side of the verfiy call: it asks the IUserMgr from UserMgrFactory to check the code and
 * packs the answer into a VerifyResult. Any exception becomes a false result with an error code
 * and message instead of a remote fault.
 */
package com.obdenix.sab.usermgr.remote;

import com.obdenix.sab.usermgr.IUserMgr;
import com.obdenix.sab.usermgr.UserMgrException;
import com.obdenix.sab.usermgr.UserMgrFactory;

public class VerifierSoapBindingImpl implements com.obdenix.sab.usermgr.remote.IVerifier{
    public VerifyResult verfiy(java.lang.String id, java.lang.String verifyCode) throws java.rmi.RemoteException {
    	IUserMgr userMgr = UserMgrFactory.getInstance().getUserMgr();
    	VerifyResult result = new VerifyResult();
    	
    	try {
			result.setVerifyResult(userMgr.verifyCode(id, verifyCode));
			result.setErrorMsg("");
			// This success code is set whenever no exception occurs, so a plain mismatch returns
			// false with this code and an empty message.
			result.setErrorCode("02020000");	//身份验证无异常错误.
			
		} catch (UserMgrException ume) {
			result.setErrorCode(ume.getCode());
			result.setErrorMsg(ume.getMessage());
			result.setVerifyResult(false);
		}catch(Exception ex){
			// Non-UserMgr failures all share this one code, and the message may be null.
			result.setErrorCode("99999999");
			result.setErrorMsg(ex.getMessage());
			result.setVerifyResult(false);
		}
    	
        return result;
    }
}
