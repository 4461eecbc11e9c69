/*
 * Static entry point of the enumeration subsystem. It holds a per-thread Hibernate session built
 * from EnumConfig's SessionFactory, and a shared map from lower-cased enum name to EnumData. load
 * fills the map from the database, and the lookups then read only the map. EnumItem and EnumData
 * call the package-private add and delete methods to keep the map in step with their database
 * writes. currentSession opens the session lazily, and closeSession ends it and clears the
 * thread's slot, so the two are used in pairs around each unit of work.
 */
package com.obdenix.sab.enumerates;

import com.obdenix.sab.enumerates.exception.EnumNotFoundException;
import com.obdenix.sab.utils.HibernateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.tool.hbm2ddl.SchemaExport;

public class EnumSubsys extends EnumConfig {
	// 数据缓存HashMap，便于高效的查找和更新
	private static HashMap enumCache = new HashMap();
	/**
	 * Each thread sees only its own session in this slot.
	 */
	private static final ThreadLocal session = new ThreadLocal();

	// 本类不可以被实例化
	private EnumSubsys() {
	}

	/**
	 *
	 * @throws HibernateException
	 * @return Session
	 */
	public static Session currentSession() throws HibernateException {
		Session s = (Session) session.get();
		// The session is reused within a thread until closeSession; a new one is opened only when
		// the slot is empty.
		if (s == null) {
			SessionFactory sessionFactory = EnumConfig.getSessionFactory();
			s = HibernateUtil.getSession(sessionFactory,
					HibernateUtil.DEFAULT_INTERCEPTOR_CACHE);
			session.set(s);
		}
		return s;
	}

	public static void closeSession() throws HibernateException {
		Session s = (Session) session.get();
		// The slot is cleared before close, so even if close throws, the next currentSession opens
		// a new session.
		session.set(null);
		if (s != null) {
			s.close();
		}
	}

	/**
	 *
	 * @throws HibernateException
	 */
	public static void exportTables() throws HibernateException {
		Configuration config = new Configuration().configure();
		// Builds the tables from the default Hibernate configuration, printing the DDL and running
		// it against the database.
		new SchemaExport(config).create(true, true);
	}

	/**
	 * 从数据库中将全部数据加载到缓存中
	 *
	 * @defRet true：表示加载成功 false：表示加载失败
	 */
	public static boolean load() {
		try {
			Session session = currentSession();
			// Ordering by enum name then value keeps each enum's rows next to each other, which
			// the grouping below relies on, and leaves each EnumData list in value order.
			Query query = session
					.createQuery("from EnumItem as enumitem order by enumitem.enumName,enumitem.value");

			List list = query.list();

			// The session is closed before grouping; the cached items are then no longer attached
			// to any session.
			closeSession();

			String key = "";
			String catalog = "";
			ArrayList value = new ArrayList();
			boolean hasItems = false;
			Iterator it = list.iterator();
			if (it.hasNext()) {
				hasItems = true;
				EnumItem item = (EnumItem) it.next();
				key = item.getEnumName();
				catalog = item.getCatalog();
				value.add(item);
			}
			while (it.hasNext()) {
				EnumItem item = (EnumItem) it.next();
				String enumname = item.getEnumName();
				// Example: rows (color,1), (color,2), (size,1) add both color rows to one list,
				// and the color group is stored when the size row arrives.
				if (key.compareToIgnoreCase(enumname) == 0) {
					// 如果相同，则添加到相同的list中
					value.add(item);
					continue;
				}
				// 到了另外一个key值时，则将前一个key值对应的list和key装入map中。
				EnumData enumdata = new EnumData(value);
				enumdata.setEnumName(key.toLowerCase());
				// A group's catalog comes from its first row.
				enumdata.setCatalog(catalog.toLowerCase());
				// The map is not cleared first; a group replaces only the entry with the same key.
				enumCache.put(enumdata.getEnumName(), enumdata);
				value = new ArrayList();
				key = item.getEnumName();
				catalog = item.getCatalog();
				value.add(item);
			}
			// Stores the last group; an empty result stores nothing and still returns true.
			if (hasItems) {
				EnumData enumdata = new EnumData(value);
				enumdata.setEnumName(key.toLowerCase());
				enumdata.setCatalog(catalog.toLowerCase());
				enumCache.put(enumdata.getEnumName(), enumdata);
			}
		} catch (HibernateException ex) {
			ex.printStackTrace();
			// 查询失败时也关闭会话, 不留在线程槽中
			try {
				// Errors while closing are ignored so the original failure still returns false.
				closeSession();
			} catch (HibernateException e) {
			}
			return false;
		}
		return true;
	}

	/**
	 * 根据枚举名得到枚举数据封装 得到结果不可以更改，否则会和缓存中的值产生矛盾。
	 *
	 * @param enumName
	 *            String
	 * @return EnumData
	 */
	public static EnumData getEnumData(String enumName)
			throws EnumNotFoundException {
		// Lower-casing makes the lookup ignore case, matching how keys are stored.
		EnumData enumdata = (EnumData) enumCache.get(enumName.toLowerCase());
		if (enumdata == null) {
			throw new EnumNotFoundException("enumerates type \"" + enumName
					+ "\" not found");
		} else {
			return enumdata;
		}
	}

	/**
	 * 得到分类名称列表
	 *
	 * @return List
	 */
	public static List getCatalogList() {
		ArrayList list = new ArrayList();
		Iterator it = enumCache.keySet().iterator();
		while (it.hasNext()) {
			EnumData value = (EnumData) enumCache.get(it.next());
			String catalog = value.getCatalog();
			// Distinct catalogs in HashMap iteration order, which is not specified.
			if (!list.contains(catalog)) {
				list.add(catalog);
			}
		}
		return list;

	}

	/**
	 * 根据分类得到枚举名称列表
	 *
	 * @param strCatalog
	 *            String
	 * @return List
	 */
	public static List getEnumNameListByCatalog(String strCatalog) {
		ArrayList list = new ArrayList();
		Iterator it = enumCache.keySet().iterator();
		while (it.hasNext()) {
			EnumData value = (EnumData) enumCache.get(it.next());
			// Enums whose lists are empty are skipped, and a null catalog on either side never
			// matches.
			if (value.getList().size() > 0) {
				String catalog = value.getCatalog();
				if (strCatalog != null && catalog != null
						&& strCatalog.compareToIgnoreCase(catalog) == 0) {
					list.add(value.getEnumName());
				}
			}
		}
		return list;
	}

	/**
	 * 根据分类得到枚举项目列表
	 *
	 * @param strCatalog
	 *            String
	 * @return List
	 */
	public static List getEnumItemListByCatalog(String strCatalog) {
		ArrayList list = new ArrayList();
		Iterator it = getEnumNameListByCatalog(strCatalog.toLowerCase())
				.iterator();
		while (it.hasNext()) {
			String enumname = (String) it.next();
			EnumData enumdata = getEnumData(enumname);
			// The result holds the cached items themselves, enum after enum.
			list.addAll(enumdata.getList());
		}
		return list;
	}

	/**
	 * 返回全部的枚举值项目。 返回的项目是EnumItem类型，可以进行操作，但是不可以将更改后的项目保存入数据库，这会和缓存中的数据冲突。
	 *
	 * @return List
	 */
	public static List getAllEnumItems() {
		ArrayList list = new ArrayList();
		Iterator it = enumCache.values().iterator();
		while (it.hasNext()) {
			EnumData data = (EnumData) it.next();
			// The values come in unspecified map order, and the items added are the cached
			// objects.
			list.addAll(data.getList());
		}
		return list;
	}

	/**
	 * 根据分类名删除该类别的枚举
	 *
	 * @param strCatalog
	 *            String
	 * @throws HibernateException
	 */
	public static void deleteItemsByCatalog(String strCatalog)
			throws HibernateException {
		// 遍历键的拷贝，删除时会从缓存中移除
		Iterator it = new ArrayList(enumCache.keySet()).iterator();
		while (it.hasNext()) {
			EnumData value = (EnumData) enumCache.get(it.next());
			String catalog = value.getCatalog();
			if (strCatalog != null && catalog != null
					&& strCatalog.compareToIgnoreCase(catalog) == 0) {
				// EnumData.delete removes each row and then the enum's map entry, which is why the
				// keys were copied above.
				value.delete();
			}
		}
	}

	/**
	 * 根据enumname删除枚举
	 *
	 * param enumname String
	 */
	public static void deleteItemsByEnumName(String enumname)
			throws HibernateException {
		System.out.println("enumCache=" + enumCache);
		EnumData enumdata = (EnumData) enumCache.get(enumname.toLowerCase());
		// An unknown enum name returns quietly, without an exception.
		if (enumdata == null) {
			return;
		}
		System.out.println("enumdata=" + enumdata);
		enumdata.delete();
	}

	/**
	 * 包内使用，用于在EnumItem中调用。 将该枚举数据缓存起来。
	 *
	 * @param key
	 *            String
	 * @param enumdata
	 *            EnumData
	 */
	static void addEnumDataToCache(String key, EnumData enumdata) {
		// Lower-casing the key lets getEnumData find it whatever case the caller uses.
		enumCache.put(key.toLowerCase(), enumdata);
	}

	/**
	 * 从缓存中删除enumname对应的枚举数据。
	 *
	 * @param enumname
	 *            String
	 */
	static void deleteEnumDataFromCache(String enumname) {
		// Removing a key that is not present leaves the map unchanged.
		enumCache.remove(enumname.toLowerCase());
	}
}
