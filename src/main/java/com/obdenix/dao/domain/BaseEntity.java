/*
 * Base class for persisted business entities. It adds a class id, a version, a share mode, a
 * logical-delete tag and two timestamp strings to the objid key it inherits from IdEntity. Every
 * accessor carries PropertyDescription with persistant=true. BaseEntityRowMapper reads only setter
 * annotations, so for that mapper these columns have sqlType -1 and their names come from the
 * setter names, such as setClsid to clsid.
 */
package com.obdenix.dao.domain;

import java.io.Serializable;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * mbeam的BaseEntity主要作用在于对基本属性定义annotation和default（在生产环境下这一部分可以为在扩展表中）
 * 客户端classid必须继承mbeam的BaseEntity
 * 
 *
 */
public class BaseEntity extends IdEntity implements IBaseEntity,Serializable {

	private static final long serialVersionUID = -25654140440487958L;
	private int clsid;			//客户端classid
	private int version;		//版本控制
	private int sharemode;		//共享控制号
	private String removetag;	//逻辑删除标记
	/**
	 * Kept as text in yyyy-MM-dd HH:mm:ss form, not as a Date, and declared VARCHAR on the getter.
	 */
	private String createtimestamp;
	private String updatetimestamp;
	
	/**
	 * A new entity starts as not removed ("0"), at version 1, with both timestamps set to the
	 * current local time in the same text format as MapperUtils.getTimestamp.
	 */
	public BaseEntity() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		createtimestamp = df.format(new Date());
		updatetimestamp = df.format(new Date());
		removetag="0";
		version=1;
	}
	
	@PropertyDescription(persistant=true,sqlType = Types.INTEGER)
	public int getClsid() {
		return clsid;
	}
	@PropertyDescription(persistant=true)
	public void setClsid(int clsid) {
		this.clsid = clsid;
	}
	@PropertyDescription(persistant=true,sqlType = Types.CHAR)
	public String getRemovetag() {
		return removetag;
	}
	@PropertyDescription(persistant=true)
	public void setRemovetag(String removetag) {
		this.removetag = removetag;
	}
	@PropertyDescription(persistant=true,sqlType = Types.INTEGER)
	public int getSharemode() {
		return sharemode;
	}
	@PropertyDescription(persistant=true)
	public void setSharemode(int sharemode) {
		this.sharemode = sharemode;
	}
	@PropertyDescription(persistant=true,sqlType = Types.INTEGER)
	public int getVersion() {
		return version;
	}
	@PropertyDescription(persistant=true)
	public void setVersion(int version) {
		this.version = version;
	}
	@PropertyDescription(persistant=true,sqlType=Types.VARCHAR)
	public String getCreatetimestamp() {
		return createtimestamp;
	}
	@PropertyDescription(persistant=true)
	public void setCreatetimestamp(String createtimestamp) {
		this.createtimestamp = createtimestamp;
	}
	@PropertyDescription(persistant=true,sqlType = Types.VARCHAR)
	public String getUpdatetimestamp() {
		return updatetimestamp;
	}
	@PropertyDescription(persistant=true)
	public void setUpdatetimestamp(String updatetimestamp) {
		this.updatetimestamp = updatetimestamp;
	}
}
