/*
 * Base class for persistent metadata rows. It holds the shared bookkeeping columns and gives every
 * subclass load, save, insert, delete and soft-remove operations, built as HQL strings over
 * _HBM_CLASS_NAME. Every read and write goes through MetaDBSubsys, using the cache path whenever
 * CacheContext reports _TABLE_NAME as cached; writes hit the database first and only then the
 * cache. Properties are also reachable by name through case-insensitive map-style accessors that
 * resolve names via MetaObjectPropertyCache and call getters and setters reflectively. Hibernate
 * lifecycle hooks forward to optional callbacks from the IMetaDBLifecycle getters, so
 * _HBM_CLASS_NAME and _TABLE_NAME must be set before any query, write or cache check.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.cache.CacheContext;
import com.obdenix.sab.exception.AbstractObdenixException;
import com.obdenix.sab.exception.DBException;
import com.obdenix.sab.metadb.exception.MetaDBPropertyException;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnDeleteCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnLoadCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnRemoveCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnSaveCallback;
import com.obdenix.sab.metadb.lifecycle.IMetaDBOnUpdateCallback;
import com.obdenix.sab.metadb.lifecycle.MetaDBLifecycleException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.CallbackException;
import net.sf.hibernate.Lifecycle;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 所有映射到数据库表的元数据对象都需要继承此类。
 */
public abstract class MetaObject implements Serializable, Comparable, Lifecycle,
		IMetaDBLifecycle {
	private static final Logger LOGGER = Logger.getLogger(MetaObject.class);

	protected String _ENTITY_NAME;

	/**
	 * Mapped class name placed after "from" in every HQL string built here; a null value would be
	 * pasted in as the text null.
	 */
	protected String _HBM_CLASS_NAME;

	/**
	 * Key given to CacheContext.isTableInCache and to the cache loads, so it decides on every call
	 * whether the cache or the database answers.
	 */
	protected String _TABLE_NAME;

	/**
	 * Scratch values attached to this instance; created lazily by setTempValue, and every reader
	 * treats null as an empty map.
	 */
	protected Map tempValueMap;

	/**
	 * Zero or negative means unsaved: save treats id <= 0 as new, delete and remove reset it to 0,
	 * compareTo rejects 0, and equals and hashCode use it alone.
	 */
	protected int id;

	protected int metaDBEntityId;

	protected int metaDBVersion;

	protected Date metaDBCreateTime;

	protected Date metaDBUpdateTime;

	protected int metaDBShareMode;

	/**
	 * 1 marks a soft-removed row; the load variants keep only rows with 0, and onUpdate sends rows
	 * carrying 1 to the remove callback.
	 */
	protected int metaDBRemoveTag;

	protected int metaDBLineId;

	/**
	 * Every instance starts unsaved (id 0) at version 1 with remove tag 0; save later overwrites
	 * the timestamps.
	 */
	public MetaObject() {
		super();

		this.metaDBLineId = 0;

		this.metaDBShareMode = 0;

		this.metaDBEntityId = 0;

		this.id = 0;

		this.metaDBVersion = 1;

		this.metaDBRemoveTag = 0;

		// Both fields point at the same Date object until save or a setter replaces one of them.
		this.metaDBCreateTime = this.metaDBUpdateTime = new Date();
	}

	public Date getMetaDBCreateTime() {
		return this.metaDBCreateTime;
	}

	public int getMetaDBEntityId() {
		return this.metaDBEntityId;
	}

	public int getId() {
		return this.id;
	}

	public int getMetaDBRemoveTag() {
		return this.metaDBRemoveTag;
	}

	public int getMetaDBShareMode() {
		return this.metaDBShareMode;
	}

	public Date getMetaDBUpdateTime() {
		return this.metaDBUpdateTime;
	}

	public int getMetaDBVersion() {
		return this.metaDBVersion;
	}

	/**
	 * 获取对象的内部标示
	 * 
	 * @return int
	 */
	public int getMetaDBLineId() {
		return this.metaDBLineId;
	}

	public void setMetaDBVersion(int version) {
		this.metaDBVersion = version;
	}

	public void setMetaDBUpdateTime(Date updateTime) {
		this.metaDBUpdateTime = updateTime;
	}

	public void setMetaDBShareMode(int shareMode) {
		this.metaDBShareMode = shareMode;
	}

	public void setMetaDBRemoveTag(int removeTag) {
		this.metaDBRemoveTag = removeTag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMetaDBEntityId(int metaDBEntityId) {
		this.metaDBEntityId = metaDBEntityId;
	}

	public void setMetaDBCreateTime(Date createTime) {
		this.metaDBCreateTime = createTime;
	}

	public void setMetaDBLineId(int lineId) {
		this.metaDBLineId = lineId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * Set during save, true when id <= 0, for the duration of the database and cache writes, and
	 * cleared at the end; if a write throws, it keeps the value set before the writes.
	 */
	public boolean isNew = false;

	protected String operator;

	/**
	 * Recorded by the userId overloads of save, delete and remove just before they delegate.
	 */
	protected String userId;

	/**
	 * 方法用来返回hql SQL语句
	 * 
	 * @return String
	 */
	public String getSQL(String condition) {
		// A null or empty condition adds nothing; otherwise it is appended after and, e.g.
		// "o.name='a'" gives "from X as o where o.metaDBRemoveTag=0  and o.name='a'".
		return "from " + _HBM_CLASS_NAME
				+ " as o where o.metaDBRemoveTag=0 "
				+ (StringUtils.isEmpty(condition) ? "" : " and " + condition);
	}

	/**
	 * 加载全部未被移除的数据列表
	 * 
	 * @return List
	 */
	public List load() {
		// The always-true 1=1 lets load(String) append its usual "and" clause while adding no
		// filter.
		return this.load("1=1");
	}

	/**
	 * 根据查询条件，返回满足条件且未被移除的数据列表
	 * 
	 * @param condition
	 *            附加的sql where 后面的条件语句，如name='123' and id='4321'
	 * @return List
	 */
	public List load(String condition) {
		List list = null;
		// The condition is pasted in verbatim, so column references must use the alias o; only
		// null skips the "and".
		String sql = "from " + _HBM_CLASS_NAME
				+ " as o where o.metaDBRemoveTag='0' "
				+ (condition == null ? "" : " and " + condition);
		// Cached tables are answered from the cache with the same HQL, keyed by _TABLE_NAME; all
		// others go to the database.
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			list = MetaDBSubsys.loadFromCache(sql, _TABLE_NAME);
		} else {
			list = MetaDBSubsys.loadFromDB(sql);
		}
		return list;
	}

	/**
	 * 根据查询条件，返回满足条件的所有数据列表（包括已移除的对象）
	 * 
	 * @param condition
	 *            附加的sql where 后面的条件语句，如name='123' and id='4321'
	 * @return List
	 */
	public List loadForce(String condition) {
		List list = null;
		// No remove-tag filter here, so soft-removed rows are included; 1=1 keeps the appended
		// "and" valid.
		String sql = "from " + this._HBM_CLASS_NAME + " as o where 1=1 "
				+ (condition == null ? "" : " and " + condition);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			list = MetaDBSubsys.loadFromCache(sql, _TABLE_NAME);
		} else {
			list = MetaDBSubsys.loadFromDB(sql);
		}
		return list;
	}

	/**
	 * 根据查询条件，返回满足条件的第一个数据对象
	 * 
	 * @param condition
	 *            附加的sql where 后面的条件语句，如name='123' and id='4321'
	 * @return MetaObject
	 */
	public MetaObject loadSingleObject(String condition) {
		// Takes the first row in whatever order load returns it; only non-removed rows count, and
		// null is returned when none match.
		List ret = this.load(condition);
		if (ret.size() > 0) {
			return (MetaObject) ret.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 根据查询条件，返回满足条件且未被移除的数据列表
	 * 
	 * @param condition
	 *            附加的sql where 后面的条件语句，如name=? and id=?
	 * @param value
	 *            数据对象，用于替换condition中的相关变量
	 * @param type
	 *            数据对象的类型
	 * @return List 返回查询的数据列表
	 */
	public List load(String condition, Object value, Type type) {
		List list = null;
		// Positional form: each ? in the condition is bound to value with the given Hibernate type
		// on both the cache and database paths.
		String sql = "from " + _HBM_CLASS_NAME
				+ " as o where o.metaDBRemoveTag=0"
				+ (condition == null ? "" : " and " + condition);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			list = MetaDBSubsys.loadFromCache(sql, _TABLE_NAME, value, type);
		} else {
			list = MetaDBSubsys.loadFromDB(sql, value, type);
		}
		return list;
	}

	/**
	 * 根据查询条件，返回满足条件且未被移除的数据列表
	 * 
	 * @param condition
	 *            附加的sql where 后面的条件语句，如name=? and id=?
	 * @param values
	 *            数据对象的列表，用于替换condition中的相关变量
	 * @param types
	 *            数据对象的类型列表
	 * @return List 返回查询的数据列表
	 */
	public List load(String condition, Object[] values, Type[] types) {
		List list = null;
		// values[i] is bound with types[i] for the i-th ? placeholder.
		String sql = "from " + _HBM_CLASS_NAME
				+ " as o where o.metaDBRemoveTag=0"
				+ (condition == null ? "" : " and " + condition);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			list = MetaDBSubsys.loadFromCache(sql, _TABLE_NAME, values, types);
		} else {
			list = MetaDBSubsys.loadFromDB(sql, values, types);
		}
		return list;
	}

	/**
	 * 根据查询条件，返回满足条件且未被移除的数据列表
	 * 
	 * @param condition
	 *            附加的sql where 后面的条件语句，如name=:name and id=:id
	 * @param params
	 *            参数名称和值的映射，用于替换condition中的相关变量
	 * @return List 返回查询的数据列表
	 */
	public List load(String condition, Map params) {
		List list = null;
		// Named form: each :name in the condition is bound from the map entry with that name.
		String sql = "from " + _HBM_CLASS_NAME
				+ " as o where o.metaDBRemoveTag=0"
				+ (condition == null ? "" : " and " + condition);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			list = MetaDBSubsys.loadFromCache(sql, _TABLE_NAME, params);
		} else {
			list = MetaDBSubsys.loadFromDB(sql, params);
		}
		return list;
	}

	/**
	 * 根据对象的id值加载未被移除的对象
	 * 
	 * @param int id 数据对象的id
	 * @param String userId 用户ID
	 * @return MetaObject
	 */
	public MetaObject load(int id, String userId) {
		List list = null;

		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			// The id is concatenated as a number and non-removed rows only are matched.
			list = MetaDBSubsys.loadFromCache("from " + _HBM_CLASS_NAME
					+ "  as o where o.id=" + id
					+ " and o.metaDBRemoveTag=0", _TABLE_NAME);
		} else {
			list = MetaDBSubsys.loadFromDB("from " + _HBM_CLASS_NAME
					+ "  as o where o.id=" + id
					+ " and o.metaDBRemoveTag=0");
		}

		// An empty result yields null; otherwise the first row is returned.
		if (list.size() <= 0) {
			return null;
		} else {
			return (MetaObject) list.get(0);
		}
	}

	/**
	 * 将该对象保存到数据库和缓存中
	 */
	public void save() throws DBException {
		// One Date instance serves both fields, so a new row's create and update times are equal.
		Date now = new Date();

		// id <= 0 is the new-object case: both timestamps are stamped and isNew is raised; an
		// existing row only refreshes its update time.
		if (id <= 0) {
			this.isNew = true;

			this.metaDBCreateTime = now;
			this.metaDBUpdateTime = now;
		} else {
			this.isNew = false;

			this.metaDBUpdateTime = now;
		}

		// The database write runs first, so if it throws, the cache is never touched.
		MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_SAVE, this);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			MetaDBSubsys.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_SAVE, this);
		}

		this.isNew = false;
	}

	/**
	 * 记录用户ID后将该对象保存到数据库和缓存中
	 */
	public final void save(String userId) throws DBException {
		this.userId = userId;
		this.save();
	}

	/**
	 * 根据当前对象内容作为内容字段向数据库中插入一条新的记录
	 * 
	 * @param int objId 该新数据将采用的id值
	 */
	public void insert(String userId, int objId) throws DBException {
		// objId must be positive and replaces this.id; MetaDBSubsys.insert runs with false and,
		// for cached tables only, again with true. Zero or a negative id throws before any write.
		if (objId > 0) {
			this.id = objId;

			MetaDBSubsys.insert(this, false);
			if (CacheContext.isTableInCache(_TABLE_NAME)) {
				MetaDBSubsys.insert(this, true);
			}
		} else {
			throw new IllegalArgumentException(
					"object id cannot be less than 0");
		}
	}

	/**
	 * 记录用户ID后将该条数据从缓存和数据库中删除
	 */
	public final void delete(String userId) throws DBException {
		this.userId = userId;
		this.delete();
	}

	/**
	 * 将该条数据从缓存和数据库中删除
	 */
	public void delete() throws DBException {
		// Database first, then cache, then id is reset to 0 so the instance reads as unsaved and a
		// later save treats it as new.
		MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_DELETE, this);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			MetaDBSubsys
					.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_DELETE, this);
		}

		this.id = 0;
	}

	/**
	 * 将数据在数据库中标记为已移除，并从缓存中删除
	 * 
	 * @param String
	 *            userId 用户ID
	 */
	public final void remove(String userId) {
		this.userId = userId;
		this.remove();
	}

	/**
	 * 将数据在数据库中标记为已移除，并从缓存中删除
	 */
	public void remove() throws DBException {
		// The tag is set before the write so the stored row carries 1. The database gets
		// OP_TYPE_REMOVE, while the cache gets OP_TYPE_DELETE and drops the entry instead of
		// keeping a tagged copy.
		this.metaDBRemoveTag = 1;
		MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_REMOVE, this);
		if (CacheContext.isTableInCache(_TABLE_NAME)) {
			MetaDBSubsys
					.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_DELETE, this);
		}

		// As in delete, the instance reads as unsaved afterwards.
		this.id = 0;
	}

	public Object getTempValue(Object key) {
		// A map that was never created gives null, the same as a missing key.
		if (tempValueMap == null) {
			return null;
		}

		return tempValueMap.get(key);
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders persisted objects of exactly the same class by id difference, e.g. ids 7 and 3
		// give 4. Throws IllegalArgumentException on an unsaved object on either side, on null, or
		// on another class.
		if (this.id == 0) {
			throw new IllegalArgumentException("This Object is not a PO");
		}

		if (o == null) {
			throw new IllegalArgumentException("The input object is null");
		}

		if (o.getClass().equals(this.getClass()) == false) {
			throw new IllegalArgumentException(
					"The input object is not instance of class["
							+ this.getClass() + "]");
		}

		MetaObject mo = (MetaObject) o;

		if (mo.id == 0) {
			throw new IllegalArgumentException("The input object is not a PO");
		}

		return this.id - mo.id;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		// Accepts obj of this class or a subclass and compares only ids, so any two unsaved
		// instances of a class (both id 0) are equal.
		if (this.getClass().isAssignableFrom(obj.getClass())) {
			MetaObject mo = (MetaObject) obj;

			return mo.id == this.id;
		}

		return false;
	}

	/**
	 * Equal objects have the same id, so they hash alike.
	 */
	@Override
	public int hashCode() {
		// All unsaved instances share hash 0.
		return this.id;
	}

	public void setTempValue(Object key, Object value) {
		if (tempValueMap == null) {
			tempValueMap = new HashMap();
		}

		tempValueMap.put(key, value);
	}

	public void removeTempValue(Object key) {
		if (tempValueMap == null) {
			return;
		}

		tempValueMap.remove(key);
	}

	public void clearTempValue() {
		if (tempValueMap == null) {
			return;
		}

		tempValueMap.clear();
	}

	public Map getTempValueMap() {
		return tempValueMap;
	}

	public void setTempValueMap(Map tempValueMap) {
		this.tempValueMap = tempValueMap;
	}

	public Entity getEntityObject() {
		return Entity.get(this.metaDBEntityId);
	}

	// -------------------- Class Map 操作函数 ----------------------------------
	private Map propertyNameMap = null;

	private Map getPropertyNameMap() {
		if (propertyNameMap == null) {
			// Fetched once per instance and kept. Callers upper-case a name before looking it up,
			// and the value found is the property name used for reflective access.
			propertyNameMap = MetaObjectPropertyCache
					.getPropertyNameMap(this);
		}
		return propertyNameMap;
	}

	public int size() {
		// Counts mapped properties, not fields that hold values.
		return getPropertyNameMap().size();
	}

	public void clear() {
		throw new UnsupportedOperationException("该方法没有被实现");
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean containsKey(Object key) {
		// Case-insensitive: the key's toString is upper-cased before lookup, so a null key throws
		// NullPointerException.
		return getPropertyNameMap().containsKey(key.toString().toUpperCase());
	}

	public boolean containsValue(Object value) {
		return false;
	}

	public Collection values() {
		return Collections.EMPTY_LIST;
	}

	public void putAll(Map<? extends String, ? extends Object> t) {
		throw new UnsupportedOperationException("该方法没有被实现");
	}

	public Set entrySet() {
		// Builds a new set with one entry per mapped property, each holding the value get returned
		// at this moment; setting an entry's value writes back through put.
		Set ret = new HashSet();

		for (Iterator iter = getPropertyNameMap().values().iterator(); iter
				.hasNext();) {
			String propName = iter.next().toString();
			Map.Entry entry = new PropertyEntry(this, propName, this.get(propName));
			ret.add(entry);
		}

		return ret;
	}

	public Set keySet() {
		// Returns a copy of the property names (the map's values), not the upper-case lookup keys.
		return new HashSet(getPropertyNameMap().values());
	}

	public Object get(Object key) throws MetaDBPropertyException {
		if (key == null) {
			throw new MetaDBPropertyException("输入的参数为空");
		}
		if ((key instanceof String) == false) {
			throw new MetaDBPropertyException("输入的参数不是String类型");
		}

		// The special key $type$, in any case, returns the runtime class name instead of a
		// property value.
		if (((String) key).equalsIgnoreCase("$type$")) {
			LOGGER.debug("Return classname:"
					+ this.getClass().getName());
			return this.getClass().getName();
		}

		String szKey = ((String) key);

		szKey = szKey.toUpperCase();

		String szPropName = (String) getPropertyNameMap().get(szKey);

		// An unknown name throws, but a failing getter is only logged and yields null, so a null
		// result may mean a null value or a failed read.
		if (szPropName == null) {
			LOGGER.warn("输入的属性[" + key + "]不存在");

			throw new MetaDBPropertyException("输入的属性[" + key + "]不存在");
		}

		try {
			return getPropertyValue(szPropName);
		} catch (Exception e) {
			LOGGER.warn("不能操作属性[" + szPropName + "]", e);

			return null;
		}
	}

	public Object remove(Object key) {
		throw new UnsupportedOperationException("该方法没有被实现");
	}

	public Object put(String key, Object value) throws MetaDBPropertyException {
		if (key == null) {
			throw new MetaDBPropertyException("输入的参数为空");
		}
		if ((key instanceof String) == false) {
			throw new MetaDBPropertyException("输入的参数不是String类型");
		}

		String szKey = key.toUpperCase();

		String szPropName = (String) getPropertyNameMap().get(szKey);

		if (szPropName == null) {
			throw new MetaDBPropertyException("输入的属性[" + key + "]不存在");
		}

		// Reads the old value before writing so it can be returned like Map.put. Unlike get, a
		// getter or setter failure here is wrapped and rethrown.
		try {
			Object returnValue = getPropertyValue(szPropName);
			setPropertyValue(szPropName, value);
			return returnValue;
		} catch (Exception e) {
			throw new MetaDBPropertyException("属性[" + szPropName + "]操作抛出异常",
					e);
		}
	}

	/**
	 * Snapshot entry: the value is captured when built. setValue updates the snapshot, writes
	 * through MetaObject.put, and returns the value put read from the object.
	 */
	static class PropertyEntry implements Map.Entry {

		MetaObject mo;
		private String key;
		private Object value;

		public PropertyEntry(MetaObject mo, String key, Object value) {
			this.mo = mo;
			this.key = key;
			this.value = value;
		}

		public Object getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public Object setValue(Object value) {
			this.value = value;
			return mo.put(key, value);
		}

	}

	private Object getPropertyValue(String propertyName) throws Exception {
		// Only the public getter "get" + capitalised name is used. For a dotted path such as
		// address.city, getAddress is called on this object and PropertyUtils reads city from the
		// result; a null first step returns null. A name starting with a dot takes the plain
		// branch because index must be > 0.
		int index = propertyName.indexOf('.');
		if (index > 0) {
			Object ret = null;
			String _propName = propertyName.substring(0, index);

			Method m = this.getClass().getMethod(
					"get" + StringUtils.capitalise(_propName));
			ret = m.invoke(this);
			if (ret != null) {
				// PropertyUtils also handles nested tails, so a.b.c reads b.c from the result of
				// getA.
				return PropertyUtils.getProperty(ret, propertyName
						.substring(index + 1));
			} else {
				return ret;
			}
		} else {
			Method m = this.getClass().getMethod(
					"get" + StringUtils.capitalise(propertyName));
			return m.invoke(this);
		}
	}

	private void setPropertyValue(String propertyName, Object value)
			throws Exception {
		int index = propertyName.indexOf('.');
		// Only the head segment is resolved here; the rest is set on that owner by PropertyUtils.
		// When the owner is null, the value is dropped without an error.
		if (index > 0) {
			Object target = getPropertyValue(propertyName.substring(0, index));
			if (target != null) {
				PropertyUtils.setProperty(target, propertyName
						.substring(index + 1), value);
			}
		} else {
			// The setter is the bean property's own, so an int setter takes an Integer, a setter
			// of a supertype takes a subclass, and null clears the property.
			PropertyUtils.setProperty(this, propertyName, value);
		}
	}

	/**
	 * Gives the declared return type of the public getter, so primitive properties come back as,
	 * e.g., int.class; lookup and reflection failures both surface as MetaDBPropertyException.
	 */
	public Class getPropertyType(String propName) throws MetaDBPropertyException {
		String szPropName = (String) getPropertyNameMap().get(
				propName.toUpperCase());

		if (szPropName == null) {
			throw new MetaDBPropertyException("输入的属性[" + propName + "]不存在");
		}

		try {
			return this.getClass().getMethod(
					"get" + StringUtils.capitalise(szPropName))
					.getReturnType();
		} catch (Exception e) {
			throw new MetaDBPropertyException("获得[" + propName + "]属性类型失败", e);
		}
	}

	/**
	 * 获得指定字段的属性对象
	 * 
	 * @throws MetaDBPropertyException
	 */
	public Property getProperty(String propName) {
		// Entity metadata may spell a name differently from the mapped name, so four spellings are
		// tried in order: capitalised mapped name, mapped name as is, input upper-cased, input
		// lower-cased. Null is returned when none match.
		String szPropName = (String) getPropertyNameMap().get(
				propName.toUpperCase());

		if (szPropName == null) {
			throw new MetaDBPropertyException("输入的属性[" + propName + "]不存在");
		}

		Property ret = null;
		// The entity is looked up by metaDBEntityId, so that id must identify an existing entity.
		Entity entity = getEntityObject();
		// 1. 首字母大写
		ret = entity.getPropertyByName(StringUtils.capitalise(szPropName));
		if (ret == null) {
			// 2. 原始大小写
			ret = entity.getPropertyByName(szPropName);
		}
		if (ret == null) {
			// 3. 输入参数大写
			ret = entity.getPropertyByName(propName.toUpperCase());
		}
		if (ret == null) {
			// 4. 输入参数小写
			ret = entity.getPropertyByName(propName.toLowerCase());
		}

		return ret;
	}

	// 生命周期回调函数
	/**
	 * @see net.sf.hibernate.Lifecycle#onDelete(net.sf.hibernate.Session)
	 */
	public final boolean onDelete(Session session) {
		// In Hibernate a true return vetoes the operation. A callback's MetaDBLifecycleException
		// therefore vetoes the delete with only an info log, other framework exceptions pass
		// through unchanged, and any other exception is logged and wrapped. With no callback,
		// false is returned and nothing is vetoed.
		IMetaDBOnDeleteCallback onDelCallback = getOnDeleteCallback();
		if (onDelCallback != null) {
			String callbackName = onDelCallback.getClass().getName();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("触发OnDelete回调器[" + callbackName + "]");
			}
			try {
				return onDelCallback.onDelete(this);
			} catch (MetaDBLifecycleException mle) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("OnDelete回调器[" + callbackName + "]抛出MetaDBLifecycleException",
							mle);
				}
				return true;
			} catch (AbstractObdenixException ase) {
				throw ase;
			} catch (Exception ex) {
				LOGGER.error("OnDelete回调器[" + callbackName + "]抛出Exception", ex);
				throw new MetaDBLifecycleException("OnDelete回调器["
						+ callbackName + "]抛出Exception", ex);
			}
		}
		return false;
	}

	/**
	 * @see net.sf.hibernate.Lifecycle#onLoad(net.sf.hibernate.Session,
	 *      java.io.Serializable)
	 */
	public final void onLoad(Session session, Serializable serializable) {
		// Loading cannot be vetoed, so a MetaDBLifecycleException from the callback is only logged
		// and loading continues. Other exceptions follow the onDelete policy.
		IMetaDBOnLoadCallback onloadCallback = getOnLoadCallback();
		if (onloadCallback != null) {
			String callbackName = onloadCallback.getClass().getName();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("触发Onload回调器[" + callbackName + "]");
			}
			try {
				onloadCallback.onLoad(this);
			} catch (MetaDBLifecycleException mle) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Onload回调器[" + callbackName + "]抛出MetaDBLifecycleException",
							mle);
				}
			} catch (AbstractObdenixException ase) {
				throw ase;
			} catch (Exception ex) {
				LOGGER.error("Onload回调器[" + callbackName + "]抛出Exception", ex);
				throw new MetaDBLifecycleException("Onload回调器[" + callbackName
						+ "]抛出Exception", ex);
			}
		}
	}

	/**
	 * @see net.sf.hibernate.Lifecycle#onSave(net.sf.hibernate.Session)
	 */
	public final boolean onSave(Session session) {
		// Same policy as onDelete: a MetaDBLifecycleException vetoes the save by returning true.
		IMetaDBOnSaveCallback onSaveCallback = getOnSaveCallback();
		if (onSaveCallback != null) {
			String callbackName = onSaveCallback.getClass().getName();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("触发OnSave回调器[" + callbackName + "]");
			}
			try {
				return onSaveCallback.onSave(this);
			} catch (MetaDBLifecycleException mle) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("OnSave回调器[" + callbackName + "]抛出MetaDBLifecycleException",
							mle);
				}
				return true;
			} catch (AbstractObdenixException ase) {
				throw ase;
			} catch (Exception ex) {
				LOGGER.error("OnSave回调器[" + callbackName + "]抛出Exception", ex);
				throw new MetaDBLifecycleException("OnSave回调器[" + callbackName
						+ "]抛出Exception", ex);
			}
		}
		return false;
	}

	/**
	 * @see net.sf.hibernate.Lifecycle#onUpdate(net.sf.hibernate.Session)
	 */
	public final boolean onUpdate(Session session) throws CallbackException {
		// remove() sets the tag to 1 before writing, so an update of a row carrying 1 goes to the
		// remove callback and not to the update callback.
		if (this.getMetaDBRemoveTag() == 1) {
			return this.onRemove();
		} else {
			IMetaDBOnUpdateCallback onUpdateCallback = getOnUpdateCallback();
			if (onUpdateCallback != null) {
				String callbackName = onUpdateCallback.getClass().getName();
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("触发OnUpdate回调器[" + callbackName + "]");
				}
				try {
					return onUpdateCallback.onUpdate(this);
				} catch (MetaDBLifecycleException mle) {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("OnUpdate回调器[" + callbackName
								+ "]抛出MetaDBLifecycleException", mle);
					}
					return true;
				} catch (AbstractObdenixException ase) {
					throw ase;
				} catch (Exception ex) {
					LOGGER.error("OnUpdate回调器[" + callbackName + "]抛出Exception",
							ex);
					throw new MetaDBLifecycleException("OnUpdate回调器["
							+ callbackName + "]抛出Exception", ex);
				}
			}
			return false;
		}
	}

	/**
	 * Same veto policy as the other hooks, applied to the remove callback; it is reached only
	 * through onUpdate.
	 */
	private final boolean onRemove() throws CallbackException {
		IMetaDBOnRemoveCallback onRemoveCallback = getOnRemoveCallback();
		if (onRemoveCallback != null) {
			String callbackName = onRemoveCallback.getClass().getName();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("触发OnRemove回调器[" + callbackName + "]");
			}
			try {
				return onRemoveCallback.onRemove(this);
			} catch (MetaDBLifecycleException mle) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("OnRemove回调器[" + callbackName
							+ "]抛出MetaDBLifecycleException", mle);
				}
				return true;
			} catch (AbstractObdenixException ase) {
				throw ase;
			} catch (Exception ex) {
				LOGGER.error("OnRemove回调器[" + callbackName + "]抛出Exception",
						ex);
				throw new MetaDBLifecycleException("OnRemove回调器["
						+ callbackName + "]抛出Exception", ex);
			}
		}
		return false;
	}

}
