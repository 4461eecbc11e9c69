/*
 * Maps an Integer flag to a VARCHAR column holding "0" or "1". A read returns 0 only for the exact
 * text "0", and 1 for anything else, null included. A write stores "0" only for a value equal to
 * 0, and "1" for anything else, null included, so both null and 5 come back as 1. Values are
 * immutable, and assemble, disassemble and replace throw.
 */
package com.obdenix.sab.metadb.hibernate3;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;
import org.springframework.util.ObjectUtils;

public class RemoveTagType implements UserType {
	
	/**
	 * nullSafeGet returns these shared instances, and comparisons use equals, so instance identity
	 * never matters.
	 */
	private static final Integer RET_0 = new Integer(0);
	private static final Integer RET_1 = new Integer(1);

	public int[] sqlTypes() {
		
		return new int[] { Types.VARCHAR };

	}


	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return Integer.class;

	}


	public boolean equals(Object x, Object y) throws HibernateException {
		return ObjectUtils.nullSafeEquals(x, y);

	}


	public int hashCode(Object object) throws HibernateException {
		// A constant hash of 0 keeps hashCode consistent with nullSafeEquals for every value.
		return 0;
	}

	
	public Object deepCopy(Object value) throws HibernateException {
		return value == null ? null : new Integer(((Integer) value).intValue());

	}


	public boolean isMutable() {
		return false;

	}


	public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
			throws HibernateException, SQLException {
		String value = resultSet.getString(names[0]);
		// There is no trimming or case folding, so " 0" loads as 1.
		if("0".equals(value)) {
			return RET_0;
		} else {
			return RET_1;
		}
		
	}

	public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index) throws HibernateException, SQLException {
		if(RET_0.equals(value)) {
			preparedStatement.setString(index, "0");
		} else {
			preparedStatement.setString(index, "1");
		}
	}
	
	public Serializable disassemble(Object object) throws HibernateException {
		throw new HibernateException("Not implemented: disassemble");
	}

	public Object assemble(Serializable serializable, Object object) throws HibernateException {
		throw new HibernateException("Not implemented: assemble");
	}

	public Object replace(Object original, Object target, Object object) throws HibernateException {
		throw new HibernateException("Not implemented: replace");
	}

}
