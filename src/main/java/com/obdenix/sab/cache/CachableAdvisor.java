/*
 * Spring introduction advisor whose advice is a CachableMethodIntroductionInterceptor built from
 * the given OSCache properties.
 */
package com.obdenix.sab.cache;

import java.util.Properties;

import org.springframework.aop.support.DefaultIntroductionAdvisor;

/**
 * 控制cache逻辑，供spring使用
 *
 */
public class CachableAdvisor extends DefaultIntroductionAdvisor {
	
	public CachableAdvisor(Properties properties){
		super(new CachableMethodIntroductionInterceptor(properties));
	}
}
