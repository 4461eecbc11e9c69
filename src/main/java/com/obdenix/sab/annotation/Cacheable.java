package com.obdenix.sab.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>Cacheable</code> annotation用以标记方法的返回值进行缓存.
 * 此Annotation只能用在方法上。带有此Annotation的方法，其返回值将被Cache类的实例缓存起来。
 * 使用的前提是方法有返回值。
 * 
 */
@Retention(RetentionPolicy.RUNTIME)   
@Target({ElementType.METHOD})
public @interface Cacheable {
}
