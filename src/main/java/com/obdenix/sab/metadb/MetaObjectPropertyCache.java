/*
 * Lets callers match a property name in any case to its real bean name. The first call for a class
 * introspects it and caches an unmodifiable map, and later calls return that same map.
 */
package com.obdenix.sab.metadb;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 按类缓存MetaObject的属性名映射: 属性名大写 -> 属性名, 每个类只构建一次.
 */
public class MetaObjectPropertyCache {
	private static final Map<Class, Map> CACHE = new HashMap<Class, Map>();

	/**
	 * The class-level lock guards the shared HashMap, so one class is never introspected by two
	 * threads at once.
	 */
	public static synchronized Map getPropertyNameMap(MetaObject object) {
		Class clazz = object.getClass();
		Map ret = CACHE.get(clazz);
		if (ret == null) {
			ret = new HashMap();
			try {
				BeanInfo info = Introspector.getBeanInfo(clazz);
				PropertyDescriptor[] props = info.getPropertyDescriptors();
				for (int i = 0; i < props.length; i++) {
					// Only readable properties count, and getClass is left out. For example,
					// getColumnName gives COLUMNNAME -> columnName. Of two names that differ only
					// in case, the later descriptor wins.
					if (props[i].getReadMethod() != null && !"class".equals(props[i].getName())) {
						ret.put(props[i].getName().toUpperCase(), props[i].getName());
					}
				}
			} catch (IntrospectionException e) {
				// Nothing is cached on failure, so the next call introspects the class again.
				throw new IllegalStateException("cannot introspect " + clazz.getName(), e);
			}
			ret = Collections.unmodifiableMap(ret);
			CACHE.put(clazz, ret);
		}
		return ret;
	}
}
