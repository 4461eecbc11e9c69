/*
 * Serializable bean holding an int id plus meta-database bookkeeping: owning entity id, version
 * number, creation and update times, share mode and removal tag. Each field has a getter and
 * setter that store and return the value as given, with no checks or derived values.
 */
package com.obdenix.sab.metadb;

import com.obdenix.dao.domain.IdEntity;

import java.io.Serializable;
import java.util.Date;

public class BaseMetaEntity extends IdEntity implements Serializable {
    /**
     * getId and setId below read and write this int field directly.
     */
    protected int id;
    protected int metaDBEntityId;

    /**
     * Nothing in this class increments the version; it changes only through setMetaDBVersion.
     */
    protected int metaDBVersion;
    protected Date metaDBCreateTime;
    protected Date metaDBUpdateTime;
    /**
     * Share mode and removal tag are plain ints; their setters accept any value without a range
     * check.
     */
    protected int metaDBShareMode;
    protected int metaDBRemoveTag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMetaDBEntityId() {
        return metaDBEntityId;
    }

    public void setMetaDBEntityId(int metaDBEntityId) {
        this.metaDBEntityId = metaDBEntityId;
    }

    public int getMetaDBVersion() {
        return metaDBVersion;
    }

    public void setMetaDBVersion(int metaDBVersion) {
        this.metaDBVersion = metaDBVersion;
    }

    /**
     * The stored Date is returned as is, not copied, so a caller that mutates it changes this
     * entity's timestamp.
     */
    public Date getMetaDBCreateTime() {
        return metaDBCreateTime;
    }

    /**
     * The caller's Date is kept by reference, so later changes to it show up here.
     */
    public void setMetaDBCreateTime(Date metaDBCreateTime) {
        this.metaDBCreateTime = metaDBCreateTime;
    }

    public Date getMetaDBUpdateTime() {
        return metaDBUpdateTime;
    }

    public void setMetaDBUpdateTime(Date metaDBUpdateTime) {
        this.metaDBUpdateTime = metaDBUpdateTime;
    }

    public int getMetaDBShareMode() {
        return metaDBShareMode;
    }

    public void setMetaDBShareMode(int metaDBShareMode) {
        this.metaDBShareMode = metaDBShareMode;
    }

    public int getMetaDBRemoveTag() {
        return metaDBRemoveTag;
    }

    public void setMetaDBRemoveTag(int metaDBRemoveTag) {
        this.metaDBRemoveTag = metaDBRemoveTag;
    }
}
