/*
 * Runtime-visible class annotation naming table, primary key and entity name, which MapperUtils
 * reads by reflection; an empty value means unset.
 */
package com.obdenix.dao.domain;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassDescription {
	public String caption() default "";
	public String table() default "";
	public String primaryKey() default "";
	public String entityName() default "";	//实体名称
}
