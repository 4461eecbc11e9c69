/*
 * Contract for objects with an integer id; BaseEntity gets the implementation from IdEntity.
 */
package com.obdenix.dao.domain;

public interface IBaseEntity {
	public int getId();
	public void setId(int id);
}
