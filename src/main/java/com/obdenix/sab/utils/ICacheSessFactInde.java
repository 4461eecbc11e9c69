package com.obdenix.sab.utils;

import net.sf.hibernate.SessionFactory;

/**
 * 对属于共享缓存的SessionFactory的验证器
 * 
 * 
 */
public interface ICacheSessFactInde {
	/**
	 * 检查给定的SessionFactory是否是CacheSessionFactory
	 * 
	 * 
	 * @param sessionFactory
	 * @return
	 */
	public boolean isCacheSessionFactory(SessionFactory sessionFactory);
}
