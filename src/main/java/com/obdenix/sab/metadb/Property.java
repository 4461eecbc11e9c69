/*
 * Describes one field of an entity and turns its type code into the forms the generators need.
 * These are a Java type for source code, a Hibernate type for mapping files and a column type for
 * table DDL. Instances are stored through MetaDBSubsys, first in the database and then in the
 * cache. They are looked up from the cache by id, or by name within an entity.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.exception.DBException;

import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.type.Type;

/**
 *  实体属性定义
 *  <p>
 *  Property属于一个Entity,决定MetaObject的一个字段,该类为Hibernate映射.
 *  <br>
 *  属性类型代码:
 *  1 文本, 2 整数, 3 小数, 4 日期, 99 不导出的属性(Entity导出时跳过).
 */
public class Property extends MetaBase implements Cloneable
{
    public static final String HIBERNATE_NAME="Property";//for hibernate hbm name

    public static final String TABLE_NAME="PROPERTY";

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_DECIMAL = 3;
    public static final int TYPE_DATE = 4;

    /**
     * Id of the owning Entity; get(name, entityId) looks names up within it.
     */
    protected int entityId;
    protected String columnName;
    protected boolean isSpecFlag;
    /**
     * Holds one of the TYPE_ codes. Any other value, such as 99, falls to the default branch of
     * every mapping method.
     */
    protected int propertyType;

    public Property() {

    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean isSpecFlag() {
        return isSpecFlag;
    }

    public void setSpecFlag(boolean isSpecFlag) {
        this.isSpecFlag = isSpecFlag;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * 导出的java源代码中该属性的类型
     */
    public String getJavaType() {
        // For example, type 3 gives Double here, double for Hibernate and NUMBER(20,6) for DDL.
        // Type 99 gives Object here.
        switch (propertyType) {
            case TYPE_TEXT: return "String";
            case TYPE_INTEGER: return "Integer";
            case TYPE_DECIMAL: return "Double";
            case TYPE_DATE: return "java.util.Date";
            default: return "Object";
        }
    }

    /**
     * @param hibernate true时返回Hibernate映射文件中的类型, 没有对应类型时返回null
     */
    public String getJavaType(boolean hibernate) {
        if (!hibernate) {
            // false just delegates, so only the Hibernate names differ. For example, type 4 gives
            // timestamp instead of java.util.Date.
            return getJavaType();
        }
        switch (propertyType) {
            case TYPE_TEXT: return "string";
            case TYPE_INTEGER: return "integer";
            case TYPE_DECIMAL: return "double";
            case TYPE_DATE: return "timestamp";
            default: return null;
        }
    }

    /**
     * 建表语句中该列的类型, 没有对应类型时返回null
     */
    public String getSQLType() {
        switch (propertyType) {
            case TYPE_TEXT: return "VARCHAR2(255)";
            case TYPE_INTEGER: return "INTEGER";
            case TYPE_DECIMAL: return "NUMBER(20,6)";
            case TYPE_DATE: return "DATE";
            default: return null;
        }
    }

    public void save() throws DBException {
        // An id of 0 or less marks the object new before both writes. The database is written
        // before the cache, and if either write throws, isNew stays true.
        if (this.id <= 0) {
            isNew=true;
        }
        MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_SAVE, this);
        MetaDBSubsys.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_SAVE, this);
        isNew=false;
    }

    public static Property get(int id) {
        List list = MetaDBSubsys.loadFromCache("from Property as a where a.id=?",
                TABLE_NAME, new Integer(id), Hibernate.INTEGER);
        // No match gives null. When several rows match, only the first is returned.
        if (list.size() <= 0) {
            return null;
        }
        return (Property) list.get(0);
    }

    public static Property get(String name, int entityId) {
        List list = MetaDBSubsys.loadFromCache(
                "from Property as a where a.name=? and a.entityId=?", TABLE_NAME,
                new Object[] {name, new Integer(entityId)},
                new Type[] {Hibernate.STRING, Hibernate.INTEGER});
        if (list.size() <= 0) {
            return null;
        }
        return (Property) list.get(0);
    }
}
