/*
 * Runtime method annotation; the caching interceptor stores such a method's result under an
 * ExpiresRefreshPolicy built from period.
 */
package com.obdenix.sab.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>PeriodCacheable</code> annotation用以标记方法的返回值进行缓存.
 * 可以指定多长时间后被刷新
 * 
 */
@Retention(RetentionPolicy.RUNTIME)   
@Target({ElementType.METHOD})
public @interface PeriodCacheable {
	
	public int period();

}
