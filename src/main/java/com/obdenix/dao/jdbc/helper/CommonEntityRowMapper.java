/*
 * Row mapper for BaseEntity subclasses. For each row it takes a new entity from getObject and
 * fills it through BaseEntityRowMapper. Any failure is rethrown as an SQLException that keeps only
 * the message.
 */
package com.obdenix.dao.jdbc.helper;

import com.obdenix.dao.domain.BaseEntity;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public abstract class CommonEntityRowMapper extends BaseEntityRowMapper implements ParameterizedRowMapper{
	public abstract BaseEntity getObject() throws Exception;
	public Object mapRow(ResultSet rs, int rowNumber) throws SQLException {
		BaseEntity o;
		try {
			o = getObject();
			super.mapRow(o, rs, rowNumber);
		}
		catch(Exception ex)
		{
			throw new java.sql.SQLException(ex.getMessage());
		}
		return o;
	}
}
