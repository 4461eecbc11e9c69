package com.obdenix.sab.common;

import com.obdenix.sab.exception.ObdenixIllegalValueException;

public class CodeUtil {

	/**
	 * Walks the cause chain to the first ICode and returns its code. Without one, returns
	 * defaultCode, or ObdenixIllegalValueException's code when defaultCode is null.
	 */
	public static String getCodeFromException(Throwable ex,String defaultCode) {
		Throwable targetEx=ex;
		while(null!=targetEx && !(targetEx instanceof ICode)){
			if(targetEx.getCause()!=targetEx){
				targetEx=targetEx.getCause();
			}else{
				targetEx=null;
			}
		}
		if(null==targetEx){
			return null==defaultCode?new ObdenixIllegalValueException().getCode():defaultCode;
		}else{
			ICode code=(ICode)targetEx;
			return code.getCode();
		}
		
	}
}
