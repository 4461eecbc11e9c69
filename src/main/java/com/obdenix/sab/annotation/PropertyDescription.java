package com.obdenix.sab.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>PropertyDescription</code>用以标记在DataObject中的属性的中文名称，用于生成文档和说明。
 */
@Retention(RetentionPolicy.RUNTIME)   
@Target({ElementType.METHOD})
public @interface PropertyDescription {
	/**
	 * 中文名称
	 */
	public String value();
}
