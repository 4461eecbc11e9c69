/*
 * Data-access contract for persisting entities. It covers loading, inserting, updating, physical
 * and logical deletion of BaseEntity objects and plain objects, and lookups of Entity metadata
 * records. It also covers table creation and operations on non-standard tables keyed by a named
 * column and mapped through a BaseCommonRowMapper. Paged searches are driven by query-form objects
 * and return either mapped beans or a list of maps.
 */
package com.obdenix.dao;

import com.obdenix.dao.domain.BaseEntity;
import com.obdenix.dao.domain.Entity;
import com.obdenix.dao.jdbc.helper.BaseCommonRowMapper;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public interface BaseDao {
    /**
     * The two load overloads take the id and class in opposite order; one is typed to BaseEntity,
     * the other returns Object.
     */
    public BaseEntity load(Class<? extends BaseEntity> clazz, int id);

    public Object load(int id, Class clazz);

    public void delete(BaseEntity baseEntity);

    // 逻辑删除
    public void remove(BaseEntity baseEntity);

    public void insert(BaseEntity baseEntity) throws DataAccessException;

    // 添加一个实体记录
    public void insert(Object entity) throws DataAccessException;

    public void update(BaseEntity baseEntity) throws DataAccessException;

    // 更新一个实体记录
    public void update(Object entity) throws DataAccessException;

    /**
     * Lookups of Entity, the metadata record mapped to the entity table, by id, by table name or
     * by entity name.
     */
    public List<Entity> getEntityList();

    public Entity getEntity(int entityId);

    public Entity findEntityByTable(String tableName);

    public Entity findEntityByName(String entityName);

    public int getId(Class<? extends BaseEntity> clazz);

    public int getId(String entityName);

    public void saveBaseEntity(BaseEntity baseEntity);

    public void createTable(String tableName) throws Exception;

    // 用于操作非标准业务表之用
    public void saveCommon(Object bean, String keyColumn);

    /**
     * @param bean
     *            需要更新的实体bean
     * @param keyColumn
     *            需要更新的主键
     * @param tableName
     *            实现类编码
     */
    public void updateCommon(Object bean, String keyColumn, String tableName);

    // 用于操作非标准业务表，查询单个对象用
    public Object loadCommon(Class clazz, String keyColumn, BaseCommonRowMapper rowMapper);

    // 用于操作非标准业务表，查询多个对象用
    public List findCommon(Class clazz, String keyColumn, BaseCommonRowMapper rowMapper);

    public <T> List searchPage(final T bean, final AbstractJdbcQueryForm queryForm, RowMapper rowMapper);

    /**
     * 适合superquery或者自定义的mapper转换，返回值为List of Map
     */
    public List<Map> searchPage(AbstractJdbcQueryFormSimple queryForm);

    // 根据实体类的class，类型可以为映射类型，或实现类类型(不包括实现类的父类)
    public String getTableName(Class clazz);

    public void execSqlCommon(String sql);
}
