/*
 * Stores a Date property as text in a VARCHAR column. A read trims the text and parses it as
 * "yyyy-MM-dd" when it is exactly ten characters long, and as "yyyy-MM-dd HH:mm:ss" otherwise.
 * Blank text loads as null, and so does unparseable text, which is also logged as an error. A
 * write always uses the full pattern and stores an empty string for null, so a null that is
 * written and then read back is null again. Assemble, disassemble and replace throw.
 */
package com.obdenix.sab.metadb.hibernate3;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class DateCharType implements UserType {
	
	private static final Logger LOGGER = Logger.getLogger(DateCharType.class);
	

	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };

	}


	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return Date.class;

	}


	public boolean equals(Object x, Object y) throws HibernateException {
		return ObjectUtils.nullSafeEquals(x, y);

	}


	public int hashCode(Object object) throws HibernateException {
		// Every value hashes to 0, which keeps hashCode consistent with equals for any pair of
		// dates.
		return 0;
	}

	
	public Object deepCopy(Object value) throws HibernateException {
		// Date is mutable, so the copy is a clone rather than the same instance.
		return value == null ? null : ((Date) value).clone();

	}


	public boolean isMutable() {
		return false;

	}


	public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
			throws HibernateException, SQLException {
		// The formatters are built on each call because SimpleDateFormat keeps parse state and
		// cannot be shared between threads.
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat SDF_SHORT = new SimpleDateFormat("yyyy-MM-dd");
		String value = resultSet.getString(names[0]);
		if(!StringUtils.hasText(value))
			return null;
		try {
			value = value.trim();
			// The ten-character case matches exactly the length of the short pattern, and the full
			// pattern is nineteen characters long.
			if(value.length() == 10){
				return SDF_SHORT.parse(value);
			}
			return SDF.parse(value);
		} catch (ParseException e) {
			LOGGER.error("值["+value+"]不能转换为日期类型");
			return null;
		}		
	}

	public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index) throws HibernateException, SQLException {
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(value == null) {
			// The empty string stored here fails hasText in nullSafeGet, so it reads back as null.
			preparedStatement.setObject(index, "");
		} else {
			preparedStatement.setString(index, SDF.format((Date) value));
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
