/*
 * Runtime annotation on bean accessors. An empty columnName and a sqlType of -1 mean unset, so row
 * mappers fall back to names derived from the method.
 */
package com.obdenix.dao.domain;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyDescription {
	public String caption() default "";
	public boolean primaryKey() default false;
	public boolean persistant() default false;
	public String columnName() default "";
	public int sqlType() default -1;			//sql类型
}
