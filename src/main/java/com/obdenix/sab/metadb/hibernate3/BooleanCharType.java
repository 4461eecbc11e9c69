/*
 * Maps a Boolean property to a CHAR column for Hibernate, and null passes through in both
 * directions. Writing stores only "1" or "0". Reading treats any non-null text other than "0" as
 * true, so "1" or "Y" loads as true. Values are treated as immutable, and the disassemble,
 * assemble and replace hooks throw instead of converting.
 */
package com.obdenix.sab.metadb.hibernate3;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.lang.ObjectUtils;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class BooleanCharType implements UserType {

	public int[] sqlTypes() {
		return new int[] { Types.CHAR };

	}


	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return Boolean.class;

	}


	public boolean equals(Object x, Object y) throws HibernateException {
		return ObjectUtils.equals(x, y);

	}


	public int hashCode(Object object) throws HibernateException {
		// True hashes to 1, false to 0 and null to -1, so equal values under equals always give
		// equal hashes.
		return object != null ? (((Boolean) object).booleanValue() ? 1 : 0) : -1;

	}


	public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
			throws HibernateException, SQLException {
		String value = resultSet.getString(names[0]);
		// Only null text yields null; an empty string or a blank is not "0" and loads as true.
		return value == null ? null : new Boolean(!("0".equalsIgnoreCase(value)));

	}


	public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index)
			throws HibernateException, SQLException {
		if (value == null) {
			preparedStatement.setString(index, null);
		} else {
			String bool = ((Boolean) value).booleanValue() ? "1" : "0";
			preparedStatement.setString(index, bool);
		}

	}


	public Object deepCopy(Object value) throws HibernateException {
		return value == null ? null : new Boolean(((Boolean) value).booleanValue());

	}


	public boolean isMutable() {
		return false;

	}


	public Serializable disassemble(Object object) throws HibernateException {
		throw new HibernateException("Not implemented: disassemble");

	}


	public Object assemble(Serializable serializable, Object object) throws HibernateException {
		throw new HibernateException("Not implemented: assemble");

	}


	public Object replace(Object original, Object target, Object object)
			throws HibernateException {
		throw new HibernateException("Not implemented: replace");

	}

}
