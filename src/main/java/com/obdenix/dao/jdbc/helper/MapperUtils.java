/*
 * Static helpers that derive bean property names from accessor names and change the case of the
 * first letter. Others read ClassDescription by reflection for table, key and entity names, with
 * class-name fallbacks, and format the current time as text.
 */
package com.obdenix.dao.jdbc.helper;

import com.obdenix.dao.domain.ClassDescription;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class MapperUtils {
	/**
	 * "getUserName" gives "userName" and "isActive" gives "active". A name without a get, set or
	 * is prefix gives null.
	 */
	public static String getPropertyName(String methodName){
		if(methodName.startsWith("get")||methodName.startsWith("set"))
			return lowerFirstLetter(methodName.substring(3));
		else if(methodName.startsWith("is"))
			return lowerFirstLetter(methodName.substring(2));
		else
			return null;
	}
	
	/**
	 * Changes only the first character, so "ABC" becomes "aBC"; text of length 0 or 1 is
	 * lower-cased whole.
	 */
	public static String lowerFirstLetter(String text){
		if(text.length()>1){
			String f = text.substring(0,1);
			String p = text.substring(1);
			return f.toLowerCase()+p;
		}
		else
			return text.toLowerCase();
	}
	public static String upperFirstLetter(String text){
		if(text.length()>1){
			String f = text.substring(0,1);
			String p = text.substring(1);
			return f.toUpperCase()+p;
		}
		else
			return text.toUpperCase();
	}
	//从类的标注中读取表名
	public static String getTableNameFromAnnotation(Class cls) {
		// With the annotation, its table value is returned even when it is empty. Without it, the
		// text after the last dot is used, so com.x.Foo gives "Foo".
		String tableName = "";
		if(cls.isAnnotationPresent(ClassDescription.class)){
			ClassDescription ann = (ClassDescription)cls.getAnnotation(ClassDescription.class);
			tableName = ann.table();
		}
		else{
			tableName = cls.getName();
			if(tableName.indexOf(".")!=-1)
				tableName = tableName.substring(tableName.lastIndexOf(".")+1);
		}
		return tableName;
	}

	/**
	 * Empty when the class has no annotation or the annotation sets no key.
	 */
	public static String getPrimaryKeyFromAnnotation(Class cls) {
		String keyName = "";
		if(cls.isAnnotationPresent(ClassDescription.class)){
			ClassDescription ann = (ClassDescription)cls.getAnnotation(ClassDescription.class);
			keyName = ann.primaryKey();
		}
		return keyName;
	}

	public static String getEntityNameFromAnnotation(Class cls) {
		String entityName = "";
		if(cls.isAnnotationPresent(ClassDescription.class)){
			ClassDescription ann = (ClassDescription)cls.getAnnotation(ClassDescription.class);
			// An empty entityName in the annotation falls back to the simple class name, as when
			// the annotation is absent.
			entityName = !StringUtils.isEmpty(ann.entityName())?ann.entityName():cls.getSimpleName();
		}
		else{
			entityName = cls.getSimpleName();
		}
		return entityName;
	}
	public static String getTimestamp(){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sd.format(Calendar.getInstance().getTime());
	}
}
