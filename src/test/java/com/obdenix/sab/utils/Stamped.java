/*
 * A plain class mapped with field access, so its package-private fields need no getters or
 * setters. Its string id comes from SeedGenerator, which reads T_SEED, and the two dates are
 * stored in CREATED and UPDATED.
 */
package com.obdenix.sab.utils;

import java.util.Date;

/** A class HibernateUtilTest maps with Hibernate 2: a SeedGenerator id and the two timestamps. */
public class Stamped {

	static final String MAPPING = "<hibernate-mapping default-access='field'><class name='com.obdenix.sab.utils.Stamped' table='T_STAMPED'>"
			+ "<id name='id' column='ID' type='string'><generator class='com.obdenix.sab.utils.SeedGenerator'>"
			+ "<param name='tableName'>T_SEED</param></generator></id>"
			+ "<property name='name' column='NAME' type='string'/>"
			+ "<property name='createTimestamp' column='CREATED' type='timestamp'/>"
			+ "<property name='updateTimestamp' column='UPDATED' type='timestamp'/>"
			+ "</class></hibernate-mapping>";

	String id;
	String name;
	Date createTimestamp;
	Date updateTimestamp;

	/**
	 * Hibernate builds instances through this no-argument constructor when loading rows.
	 */
	public Stamped() {
	}

	public Stamped(String name) {
		this.name = name;
	}
}
