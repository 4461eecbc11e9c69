package com.obdenix.sab.utils;

/**
 * 用于对缓存进行同步
 * 
 * 
 */
public interface ICacheSynchronizer {
	/**
	 * 插入操作
	 */
	public static final int OPER_TYPE_INSERT = 0;

	/**
	 * 更新操作
	 */
	public static final int OPER_TYPE_UPDATE = 1;

	/**
	 * 删除操作
	 */
	public static final int OPER_TYPE_DELETE = 2;

	/**
	 * 同步缓存，可以是远程调用， 也可以是将事件插入到队列，由处理线程进行处理
	 * 
	 * 
	 * @param className
	 * @param identify
	 * @param entity
	 * @param operType
	 */
	public void synCache(String className, String identify, String entity,
			int operType);
}
