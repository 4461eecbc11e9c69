/*
 * Maps each row to a new Entity through the annotation-driven BaseEntityRowMapper. The columns
 * read are entity_id, entity_name, db_tablename and entity_desc; any that are absent are left
 * unset.
 */
package com.obdenix.dao.jdbc.helper;

import com.obdenix.dao.domain.Entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * 辅助rowmap类，给jdbc提供支持
 * 命名规则为get/setPropertyName
 * 
 *
 */
public class EntityRowMapper extends BaseEntityRowMapper implements ParameterizedRowMapper{
	protected final Log logger = LogFactory.getLog(getClass());
	public Object mapRow(ResultSet rs, int rowNumber) throws SQLException {
		Entity entity = new Entity();
		super.mapRow(entity,rs,rowNumber);
		return entity;
	}
}
