/*
 * Converts between Date values and a VARCHAR column that holds them as text. On read it trims the
 * text and parses it with a date-only or a date-time pattern, chosen by its length. On write it
 * always uses the full date-time pattern, and null is written as an empty string.
 */
package com.obdenix.sab.metadb.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.UserType;

import org.apache.log4j.Logger;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 字符型的日期字段自动转换为日期类型
 */
public class DateCharType implements UserType{

	private static final Logger LOGGER = Logger.getLogger(DateCharType.class);
	
	public int[] sqlTypes() {
		return new int[]{Types.VARCHAR};
	}

	public Class returnedClass() {
		return Date.class;
	}

	public boolean equals(Object first, Object second) throws HibernateException {
		return ObjectUtils.nullSafeEquals(first, second);
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		// Formatters are created on each call, so no SimpleDateFormat instance is shared between
		// threads.
		final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final SimpleDateFormat SDF_SHORT = new SimpleDateFormat("yyyy-MM-dd");
		String value = rs.getString(names[0]);
		// Null, empty or whitespace-only text maps to null.
		if(!StringUtils.hasText(value)){
			return null;
		}else{
			try {
				value = value.trim();
				// Exactly ten characters fits yyyy-MM-dd; any other length, such as the nineteen
				// of yyyy-MM-dd HH:mm:ss, goes to the full pattern.
				if(value.length()==10) return SDF_SHORT.parse(value);
				return SDF.parse(value);
			} catch (ParseException e) {
				// Unparseable text is logged and the property reads as null instead of failing the
				// load.
				LOGGER.error("值["+value+"]不能转换为日期类型");
			}
		}
		return null;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException 
	{
		final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (value == null) 
		{
			// Null is stored as an empty string rather than SQL NULL; nullSafeGet reads that back
			// as null.
			st.setObject(index, "");
		} 
		else 
		{
			st.setString(index, SDF.format((Date)value));
		}
				 
	}

	public Object deepCopy(Object value) throws HibernateException {
		if (value == null) 
		{
			return null;
		} 
		else 
		{
			// Date is mutable, so a clone keeps Hibernate's snapshot apart from the entity's own
			// value.
			return ((Date) value).clone();
		}
	}

	
	public boolean isMutable() {
		return false;
	}

}
