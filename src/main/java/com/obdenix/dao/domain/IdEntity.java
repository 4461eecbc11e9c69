/*
 * Abstract holder of the integer key. Both accessors map it to the column objid, marked as primary
 * key and persistent.
 */
package com.obdenix.dao.domain;

import java.io.Serializable;

public abstract class IdEntity implements Serializable {
    protected int id;

    public IdEntity() {
    }

    @PropertyDescription(columnName = "objid", primaryKey = true, persistant = true)
    public int getId() {
        return id;
    }

    @PropertyDescription(columnName = "objid", primaryKey = true, persistant = true)
    public void setId(int id) {
        this.id = id;
    }

}
