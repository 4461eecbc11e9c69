/*
 * A metadata record with an id, name, caption, brief text and create/update timestamps, plus an
 * ordered list of child records reached by index. MetaDBSubsys reads the package-level isNew flag
 * when it writes a record. setBaseInfo and clone copy records in different ways: setBaseInfo
 * copies only the scalar fields onto an existing record, while clone also copies the child list.
 */
package com.obdenix.sab.metadb;

import java.util.ArrayList;
import java.util.Date;

public class MetaBase implements Cloneable {
	protected int id;
	protected String name;
	protected String caption;
	protected String brief;
	protected Date createTime;
	protected Date updateTime;
	/**
	 * Raw list of child records. getContains casts each element back to MetaBase. The index-based
	 * accessors throw IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	protected ArrayList objList = new ArrayList();

	/**
	 * MetaDBSubsys sets this before a save and clears it after. While it is true, a save through
	 * the cache session factory stores the record under its current id.
	 */
	boolean isNew = false;
  boolean parseError = false;
  boolean isRoot=false;

	public MetaBase() {
		super();
		id = 0;
		// Both timestamps start as the same Date instance, so mutating one Date object also
		// changes the other until a setter replaces one of them.
		updateTime = createTime = new Date();
	}

	public String getBrief() {
		return this.brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public int getId() {
		return id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().toString()).append(":\n");
		sb.append("ID [").append(id).append("]\n");
		sb.append("name [").append(name).append("]\n");
		sb.append("Caption [").append(caption).append("]\n");
		sb.append("Brief [").append(brief).append("]\n");
		sb.append("createTime [").append(createTime).append("]\n");
		sb.append("updateTime [").append(updateTime).append("]\n");
		return sb.toString();
	}

	/**
	 * Copies the id, the texts and the two Date references, but not the child list or the flags.
	 * It returns this so the call can be chained.
	 */
	protected MetaBase setBaseInfo(MetaBase src) {
		id = src.id;
		name = src.name;
		caption = src.caption;
		brief = src.brief;
		createTime = src.createTime;
		updateTime = src.updateTime;
		return this;
	}

	public Object clone() {
		// A copy of this object's own class with every field, and its own list of the contained entries.
		try {
			MetaBase cloned = (MetaBase) super.clone();
			// ArrayList.clone is shallow: the copy gets its own list, but that list holds the same
			// child objects. Adding or removing children on one record leaves the other alone,
			// while editing a child shows through both.
			cloned.objList = (ArrayList) objList.clone();
			return cloned;
		} catch (CloneNotSupportedException ex) {
			// The class implements Cloneable, so this branch is not expected to run. It turns the
			// checked exception into an unchecked error.
			throw new InternalError(ex.toString());
		}
	}

	public MetaBase getContains(int index) {
		return (MetaBase) objList.get(index);
	}

	public void addContains(MetaBase item) {
		objList.add(item);
	}

	public void removeContains(int index) {
		objList.remove(index);
	}

  public void clearContains(){
    objList.clear();
	}

	public int getContaintLen() {
		return objList.size();
	}


}
