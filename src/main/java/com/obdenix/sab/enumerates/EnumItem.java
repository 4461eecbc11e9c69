/*
 * A persistent enumeration entry (catalog, enum name, item name, value and brief), stored through
 * Hibernate and mirrored in EnumSubsys's static cache. save writes the row in the thread's session
 * inside a transaction. It chooses update or insert by whether the cache already holds this enum
 * name and item name, and then brings the cache in line by updating the matching cached object or
 * appending itself. equals and hashCode both use the enum name plus item name without case, which
 * is how the cache search finds the matching entry.
 */
package com.obdenix.sab.enumerates;

import com.obdenix.sab.enumerates.exception.EnumNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

public class EnumItem implements Serializable {
	// 分类名称
	private String catalog = "未知";
	// 枚举名称
	private String enumName = null;
	// 项目名称
	private String name = null;
	// 项目的值
	private Integer value = null;
	// 项目的说明
	private String brief = null;

	private static final Logger LOGGER = Logger.getLogger(EnumItem.class);

	public EnumItem() {
	}

	/**
	 * Catalog keeps its default and brief stays null.
	 */
	public EnumItem(String strEnumName, String strName, Integer iValue) {
		this.enumName = strEnumName;
		this.name = strName;
		this.value = iValue;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setEnumName(String enumName) {
		this.enumName = enumName;
	}

	public String getEnumName() {
		return enumName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getBrief() {
		return brief;
	}

	/**
	 * 保存枚举值到数据库和缓存中 如果数据库中存在，则更新数据库，否则新增加。 如果缓存中存在，则更新缓存，否则新增加。 保存完毕后，在缓存中缓存新的项目。
	 * 
	 * @throws HibernateException
	 */
	public void save() throws HibernateException {
		// 在数据库中保存更新（如果不存在）或者新增该项目
		Session session = EnumSubsys.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			boolean isExist = false;
			// getEnumData throws when the enum is not cached, and getEnumItemByName throws when
			// the name is missing; either exception leaves isExist false, so the row is inserted.
			try {
				EnumData exist = EnumSubsys.getEnumData(this.getEnumName());
				exist.getEnumItemByName(name);
				if (exist != null) {
					isExist = true;
				}
			} catch (Exception ex) {
				LOGGER.debug("EnumName[" + this.enumName + "] name["
						+ this.name + "] does not exist. Create new");
			}
			if (isExist) {
				session.update(this);
			} else {
				session.save(this);
			}
			// On HibernateException the transaction is rolled back and the exception is rethrown;
			// the finally block closes the session in every case, so the next currentSession opens
			// a fresh one.
			tx.commit();
		} catch (HibernateException ex) {
			if (tx != null) {
				tx.rollback();
			}
			throw ex;
		} finally {
			EnumSubsys.closeSession();
		}

		// 在缓存中保存该项目
		// 1.在原enumname中查找相关项目，如果找到就更新该项目
		// 2.如果没有找到该项目，则表示已经更改了它的enumname
		// 3.根据enumname查找相关项目的list
		// 4.如果找到，就找到list中的相关项目，并将他删除
		// 5.将该项目加入到新的enumname缓存中。
		String oldEnumName = "";
		boolean exists = false;
		// The list is new, but its elements are the cached objects themselves, so the setters
		// below change the cache directly.
		Iterator lstEnumItems = EnumSubsys.getAllEnumItems().iterator();
		System.out.println("lstEnumItems=" + lstEnumItems);
		while (lstEnumItems.hasNext()) {
			EnumItem item = (EnumItem) lstEnumItems.next();
			if (equals(item)) {
				// 找到相关项目，进行更新，退出循环
				exists = true;
				oldEnumName = item.getEnumName();
				item.setBrief(brief);
				item.setCatalog(catalog);
				item.setEnumName(enumName);
				item.setName(name);
				item.setValue(value);
				break;
			} else {
				continue;
			}
		}
		if (exists == false) {
			// No cached item has this enum name and name, so this item is appended to its enum's
			// list, or a new enum is created for it.
			addNewEnumItemToCache();
		} else {
			if (oldEnumName.equalsIgnoreCase(enumName) == false) {
				// 找到相关项目，但是enumname有变化，删除原缓存中的该项目
				List lstEnumItem = EnumSubsys.getEnumData(oldEnumName).getList();
				int length = lstEnumItem.size();
				for (int i = 0; i < length; i++) {
					EnumItem item = (EnumItem) lstEnumItem.get(i);
					if (equals(item)) {
						lstEnumItem.remove(i);
						break;
					}
				}
				if (EnumSubsys.getEnumData(oldEnumName).getList().size() == 0) {
					EnumSubsys.deleteEnumDataFromCache(oldEnumName);
				}
				addNewEnumItemToCache();
				return;
			}
			// The enum's catalog is overwritten by this item's catalog, lower-cased, on every
			// save.
			EnumData enumdata = EnumSubsys.getEnumData(enumName);
			enumdata.setCatalog(catalog.toLowerCase());
		}
	}

	/**
	 * 包内使用，从数据库中删除该项目。
	 */
	void delete() throws HibernateException {
		// Deletes the row in its own transaction and does not touch the cache; EnumData's delete
		// methods update the cache afterwards.
		Session session = EnumSubsys.currentSession();
		Transaction tx = null;
		try {
			tx = session.beginTransaction();
			session.delete(this);
			tx.commit();
		} catch (HibernateException ex) {
			if (tx != null) {
				tx.rollback();
			}
			throw ex;
		} finally {
			EnumSubsys.closeSession();
		}
	}

	/**
	 * 将该项目添加到缓存中。 如果相关的enumdata不存在，则新建。
	 */
	private void addNewEnumItemToCache() {
		EnumData enumdata = null;
		try {
			// A missing enum throws EnumNotFoundException, which is swallowed to leave null and
			// pick the create branch.
			enumdata = EnumSubsys.getEnumData(enumName);
		} catch (EnumNotFoundException ex) {
		}
		if (enumdata == null) {
			ArrayList list = new ArrayList(1);
			list.add(this);
			// The list becomes cache-owned; later items for this enum are appended to it.
			enumdata = new EnumData(list);
			enumdata.setCatalog(catalog.toLowerCase());
			// The enum name keeps its case here, while addEnumDataToCache lower-cases only the map
			// key.
			enumdata.setEnumName(enumName);
			EnumSubsys.addEnumDataToCache(enumName, enumdata);
		} else {
			enumdata.setCatalog(catalog.toLowerCase());
			enumdata.getList().add(this);
		}
	}

	/**
	 * 重载方法，覆盖父类的hashcode方法
	 * 
	 * @return int
	 */
	public int hashCode() {
		// 与equals一致: 由忽略大小写的enumName和name计算
		return (enumName == null ? 0 : enumName.toLowerCase().hashCode()) * 31
				+ (name == null ? 0 : name.toLowerCase().hashCode());
	}

	/**
	 * 重载方法，覆盖父类的equals方法
	 * 
	 * @param obj
	 *            Object
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof EnumItem) {
			EnumItem target = (EnumItem) obj;
			// Only enum name and item name count, both without case; for example ("Sex","Male")
			// equals ("SEX","male") whatever their values or briefs.
			return (this.enumName.equalsIgnoreCase(target.enumName)
					&& this.name.equalsIgnoreCase(target.name));
		} else {
			return false;
		}
	}

}
