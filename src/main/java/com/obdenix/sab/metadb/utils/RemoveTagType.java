/*
 * Maps a VARCHAR flag column to Integer 0 or 1. Only the exact text "0" reads as 0; anything else,
 * null included, reads as 1. Writing mirrors this: Integer 0 stores "0", and every other value,
 * null included, stores "1".
 */
package com.obdenix.sab.metadb.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.UserType;

import org.springframework.util.ObjectUtils;

/**
 * 将"0"变为0，将其它的全部变成1
 */
public class RemoveTagType implements UserType {
	/**
	 * Reads return these shared instances rather than new Integers.
	 */
	private static final Integer RET_0 = new Integer(0);
	private static final Integer RET_1 = new Integer(1);
	
	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	public Class returnedClass() {
		return Integer.class;
	}

	public boolean equals(Object first, Object second) throws HibernateException 
	{
		return ObjectUtils.nullSafeEquals(first, second);
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException 
	{
		String value = rs.getString(names[0]);
		// The match is exact, so text such as " 0" with spaces reads as 1.
		if ("0".equals(value)) 
		{
			return RET_0;
		}
		return RET_1;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException
	{
			// Integer.equals compares by value, so any Integer holding 0 matches, not only this
			// instance.
			if(RET_0.equals(value))
			{
				st.setString(index, "0");
			}
			else
			{
				st.setString(index, "1");
			}
	}
	
	/**
	 * Expects an Integer or null. Any other type throws.
	 */
	public Object deepCopy(Object value) throws HibernateException 
	{
		return value == null ? null : new Integer(((Integer) value).intValue());
	}
	
	public boolean isMutable() {
		return false;
	}
}
