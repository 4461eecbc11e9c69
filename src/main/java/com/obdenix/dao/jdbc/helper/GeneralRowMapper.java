/*
 * Same per-row flow for any object type. The target must have at least one persistent annotated
 * setter, or mapping fails with SQLException.
 */
package com.obdenix.dao.jdbc.helper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public abstract class GeneralRowMapper extends BaseEntityRowMapper implements ParameterizedRowMapper {
	public abstract Object getObject() throws Exception;
	
	public Object mapRow(ResultSet rs, int rowNumber) throws SQLException {
		Object o;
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
