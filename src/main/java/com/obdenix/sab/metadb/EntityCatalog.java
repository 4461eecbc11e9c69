/*
 * Groups Entity definitions under one catalog row. The static finders and list methods pass HQL
 * text to MetaDBSubsys.loadFromCache, and getEntityList returns the Entities whose catalogId
 * equals this catalog's id. save and delete write to the database and then to the cache.
 * save(Entity) links an Entity to this catalog by setting its catalogId before saving it.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.exception.DBException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 *  实体分类<p>
 *  映射表类   该类为Hibernate映射,可以由管理工具直接修改
 *  一个分类下拥有多个Entity定义,表示系统中拥有哪些表对象，最终为MetaDBObject提供基础
 */
public class EntityCatalog  extends com.obdenix.sab.metadb.MetaBase  implements   java.lang.Cloneable {
     private static final Logger logger = Logger.getLogger(EntityCatalog.class);
     public static final String HIBERNATE_NAME="EntityCatalog";//for hibernate hbm name

     public static final String TABLE_NAME="ENTITYCATALOG";

     public static java.util.List getList(String orderBy,boolean asc) {
        // orderBy is placed directly into the order by clause as a field name; getList() orders by
        // id ascending.
        String oSql = "from EntityCatalog as a order by a."+orderBy + ( asc ? " asc" : " desc" );
        return MetaDBSubsys.loadFromCache(oSql, TABLE_NAME);
     }

     public static java.util.List getList() {
        return getList("id",true);
     }

     public static EntityCatalog get(int id) {
        // The id is compared as a quoted literal, e.g. ec.id='3'.
        List list = MetaDBSubsys.loadFromCache("from EntityCatalog as ec where ec.id=\'" +id + "\'", TABLE_NAME);
        if(list.size()<=0){return null;}
        return (EntityCatalog)list.get(0);
     }

     public static EntityCatalog get(String name) {
        // 转义单引号,避免名称破坏查询语句
        String _name = name == null ? null : name.replace("'", "''");
        List list = MetaDBSubsys.loadFromCache("from EntityCatalog as ec where ec.name=\'" +_name + "\'", TABLE_NAME);
        if(list.size()<=0){return null;}
        return (EntityCatalog)list.get(0);
     }

    public java.util.List getEntityList(String orderBy,boolean asc) {
        String oSql = "from Entity as a where a.catalogId = " + this.id + " order by a."+orderBy + ( asc ? " asc" : " desc" );
        return MetaDBSubsys.loadFromCache(oSql,TABLE_NAME);
    }

    public java.util.List getEntityList() {
        return getEntityList("id",true);
     }

    public void save() throws DBException {

        // Same order as Entity.save: set the new flag, write the database, update the cache, reset
        // the flag.
        if (this.id <= 0) {
            isNew=true;
        }

        MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_SAVE, this);
        MetaDBSubsys.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_SAVE, this);
        isNew=false;
    }

    public void delete() throws DBException {
        // Only a saved catalog is deleted, and its id is reset to 0 afterwards.
        if (this.id > 0) {
            MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_DELETE, this);
            MetaDBSubsys.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_DELETE, this);
            this.id = 0;
        }
    }

    public void save(Entity e) {
         // The catalog needs an id before it can own an Entity.
         if (this.id <= 0) {
            throw new IllegalArgumentException("EntityCatalog is not a valid object(id<=0)");
        }

        if (e == null) {
            throw new IllegalArgumentException("save Entity can't be null");
        }

        e.catalogId=this.id;
        e.save();
    }

    public Object clone() {
        // A fresh instance is built instead of calling super.clone(), so only what setBaseInfo
        // copies carries over.
        EntityCatalog cloned=new EntityCatalog();
        cloned.setBaseInfo(this);
        return cloned;
     }
}
