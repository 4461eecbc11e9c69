/*
 * Metadata record describing one entity class: numeric id, name, main table and description. It is
 * read from the table named in ClassDescription. All four setters are marked persistent without a
 * columnName, so BaseEntityRowMapper derives the columns from the setter names. For example,
 * setDb_tablename becomes db_tablename and setEntity_id becomes entity_id.
 */
package com.obdenix.dao.domain;

import java.io.Serializable;

@ClassDescription(table="entity")
public class Entity implements Serializable{
	private int entity_id;					//classid
	private String entity_name;  			//实体名称（classid名称）
	private String db_tablename;  			//主数据表
	private String entity_desc;				//描述（在主界面中显示）
	
	@PropertyDescription(persistant=true)
	public String getDb_tablename() {
		return db_tablename;
	}

	@PropertyDescription(persistant=true)
	public void setDb_tablename(String db_tablename) {
		this.db_tablename = db_tablename;
	}

	@PropertyDescription(persistant=true)
	public String getEntity_desc() {
		return entity_desc;
	}

	@PropertyDescription(persistant=true)
	public void setEntity_desc(String entity_desc) {
		this.entity_desc = entity_desc;
	}

	@PropertyDescription(persistant=true)
	public int getEntity_id() {
		return entity_id;
	}

	@PropertyDescription(persistant=true)
	public void setEntity_id(int entity_id) {
		this.entity_id = entity_id;
	}

	@PropertyDescription(persistant=true)
	public String getEntity_name() {
		return entity_name;
	}

	@PropertyDescription(persistant=true)
	public void setEntity_name(String entity_name) {
		this.entity_name = entity_name;
	}
}
