/*
 * Maps UserStatus values to and from a single INTEGER column for Hibernate. Reads convert through
 * UserStatus.fromInt and writes through getIntValue, and SQL NULL maps to a null status in both
 * directions.
 */
package com.obdenix.sab.usermgr.util;

import com.obdenix.sab.usermgr.UserStatus;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.UserType;

import org.apache.commons.lang.ObjectUtils;

public class UserStatusType implements UserType {

    public int[] sqlTypes() {

        return new int[] { Types.INTEGER };
    }

    public Class returnedClass() {

        return UserStatus.class;
    }

    public boolean equals(Object x, Object y) throws HibernateException {

        return ObjectUtils.equals(x, y);
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
            throws HibernateException, SQLException {

        // Reading the column as a string keeps SQL NULL as null instead of 0, and parseInt throws
        // NumberFormatException on non-integer text.
        String value = resultSet.getString(names[0]);

        if (null == value) {
            return null;
        }
        return UserStatus.fromInt(Integer.parseInt(value));
    }

    public void nullSafeSet(final PreparedStatement preparedStatement,
            final Object value, final int index) throws HibernateException,
            SQLException {

        UserStatus us = (UserStatus) value;

        if (us == null) {
            preparedStatement.setNull(index, Types.INTEGER);
        } else {
            preparedStatement.setInt(index, us.getIntValue());
        }
    }

    public Object deepCopy(final Object value) throws HibernateException{

        // Values are treated as immutable (see isMutable), so the instance itself serves as its
        // own copy.
        return value;
    }

    public boolean isMutable() {

        return false;
    }
}
