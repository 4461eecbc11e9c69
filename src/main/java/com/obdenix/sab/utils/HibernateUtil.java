/*
 * Stamps entity create and update times through a Hibernate interceptor, and opens and closes
 * sessions that use it. getSession asks the static inde whether a factory is a cache factory. It
 * then opens the session with either the plain or the cache-flagged default interceptor. During
 * save and flush Hibernate calls that interceptor, which writes a fresh Date into matching
 * date-typed properties. The cache variant also reports each insert, update or delete through the
 * static sender. Both statics stay null until setInde and setSender are called, and they are
 * shared by every session and interceptor.
 */
package com.obdenix.sab.utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;

import net.sf.hibernate.CallbackException;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Interceptor;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.DateType;
import net.sf.hibernate.type.TimestampType;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;

/**
 * Hibernate操作帮助类
 * 
 * 
 */
public final class HibernateUtil {
	private static final Logger logger = Logger.getLogger(HibernateUtil.class);

	/**
	 * Interceptor实现了对日期的注入
	 */
	public static final DefaultInterceptor DEFAULT_INTERCEPTOR = new DefaultInterceptor();

	/**
	 * CacheSession专用的Interceptor
	 */
	public static final DefaultInterceptor DEFAULT_INTERCEPTOR_CACHE = new DefaultInterceptor(
			true);

	/**
	 * Hibernate Interceptor的缺省实现，为每一个实体填充创建日期、最近一次更新日期的信息
	 * 
	 * 
	 */
	protected static class DefaultInterceptor implements Interceptor {
		/**
		 * Property names are matched ignoring case, so a property named createtimestamp or
		 * CREATETIMESTAMP is stamped too.
		 */
		private static final String CREATE_PROP = "createTimestamp";

		private static final String UPDATE_PROP = "updateTimestamp";
		
		/**
		 * Only when true do onSave, onFlushDirty and onDelete forward events to sender;
		 * timestamping happens either way.
		 */
		private boolean isCache = false;

		/**
		 * 通过这个Interceptor的类应该作为参数提供给CacheSessionFactory
		 */
		public DefaultInterceptor(boolean isCache) {
			this.isCache = isCache;
		}

		public DefaultInterceptor() {
			this.isCache = false;
		}
		/**
		 * Returning null here, in instantiate and in isUnsaved leaves Hibernate to use its own
		 * dirty check, construction and unsaved test.
		 */
		public int[] findDirty(Object entity, Serializable id,
				Object[] currentState, Object[] previousState,
				String[] propertyNames, Type[] types) {
			return null;
		}

		public Object instantiate(Class clazz, Serializable id)
				throws CallbackException {
			return null;
		}

		public Boolean isUnsaved(Object entity) {
			return null;
		}

		public void onDelete(Object entity, Serializable id, Object[] state,
				String[] propertyNames, Type[] types) throws CallbackException {
			if (isCache) {
				if (sender != null) {
					sender.sendDeleteMsg(entity, id);
				}
			}
		}

		public boolean onFlushDirty(Object entity, Serializable id,
				Object[] currentState, Object[] previousState,
				String[] propertyNames, Type[] types) throws CallbackException {
			int propCount = propertyNames.length;
			boolean isModifid = false;

			for (int i = 0; i < propCount; i++) {
				if (UPDATE_PROP.equalsIgnoreCase(propertyNames[i])) {
					currentState[i] = updateDateIfNecessary(types[i],
							currentState[i]);
					// Set as soon as a name matches, even when the type is not a date and the
					// value stays unchanged; true tells Hibernate that currentState may have
					// changed.
					isModifid = true;
				}
			}
			// The update message goes out on every dirty flush, whether or not the entity has a
			// timestamp property.
			if (isCache) {
				if (sender != null) {
					sender.sendUpdateMsg(entity, id);
				}
			}
			return isModifid;
		}

		public boolean onLoad(Object entity, Serializable id, Object[] state,
				String[] propertyNames, Type[] types) throws CallbackException {
			return false;
		}

		public boolean onSave(Object entity, Serializable id, Object[] state,
				String[] propertyNames, Type[] types) throws CallbackException {
			int propCount = propertyNames.length;
			boolean isModifid = false;

			for (int i = 0; i < propCount; i++) {
				// createTimestamp is stamped only here, on the first save, so later flushes keep
				// its original value.
				if (CREATE_PROP.equalsIgnoreCase(propertyNames[i])) {
					state[i] = updateDateIfNecessary(types[i], state[i]);
					isModifid = true;
				}
				if (UPDATE_PROP.equalsIgnoreCase(propertyNames[i])) {
					state[i] = updateDateIfNecessary(types[i], state[i]);
					isModifid = true;
				}
			}
			if (isCache) {
				if (sender != null) {
					sender.sendInsertMsg(entity, id);
				}
			}
			return isModifid;
		}

		public void postFlush(Iterator entities) throws CallbackException {

		}

		public void preFlush(Iterator entities) throws CallbackException {
		}

		/**
		 * 如果类型为日期类型， 更新日期为最新时间， 否则返回原有对象
		 * 
		 * @param type
		 * @param toUpdate
		 * @return
		 */
		private Object updateDateIfNecessary(Type type, Object toUpdate) {
			// Example: an updateTimestamp mapped as TimestampType that holds an old value gets new
			// Date(), while a string-typed property of the same name keeps its value.
			if (type instanceof DateType || type instanceof TimestampType) {
				return new Date();
			} else {
				return toUpdate;
			}
		}

	}

	/**
	 * 返回一个Hibernate Session，这个Session的Interceptor是缺省的，
	 * 也就是数据工厂使用的Interceptor。 Session的类型取决与数据库操作工厂的类型。
	 * 
	 * 
	 * @param sessionFactory
	 * @return
	 * @throws HibernateException
	 * @see DEFAULT_INTERCEPTOR
	 * @see DEFAULT_INTERCEPTOR_CACHE
	 */
	public static Session getSession(SessionFactory sessionFactory)
			throws HibernateException {
		// Without an inde, every factory gets the non-cache interceptor, so no cache messages are
		// sent.
		if (inde != null && inde.isCacheSessionFactory(sessionFactory)) {
			return sessionFactory.openSession(DEFAULT_INTERCEPTOR_CACHE);
		} else {
			return sessionFactory.openSession(DEFAULT_INTERCEPTOR);
		}
	}

	/**
	 * 返回一个指定Interceptor的Hibernate Session
	 * 
	 * 
	 * @param sessionFactory
	 * @param interceptor
	 * @return
	 * @throws HibernateException
	 */
	public static Session getSession(SessionFactory sessionFactory,
			Interceptor interceptor) throws HibernateException {
		// A null interceptor gives a session with no interceptor at all, so no timestamps are
		// filled.
		if (interceptor == null) {
			return sessionFactory.openSession();
		} else {
			return sessionFactory.openSession(interceptor);
		}
	}

	/**
	 * 关闭给定的Hibernate Session
	 * 
	 * 
	 * @param session
	 */
	public static void closeSession(Session session) {
		if (session == null) {
			return;
		}
		// Already closed sessions are skipped, and a close failure is only logged, so calling this
		// in a finally block never adds a second exception.
		if (session.isOpen()) {
			try {
				session.close();
			} catch (HibernateException he) {
				logger.warn("关闭Hibernate Session时出现异常", he);
			}
		}
	}

	protected static CacheSynMsgSender sender = null;

	protected static ICacheSessFactInde inde = null;

	public static ICacheSessFactInde getInde() {
		return inde;
	}

	public static void setInde(ICacheSessFactInde inde) {
		HibernateUtil.inde = inde;
	}

	public static CacheSynMsgSender getSender() {
		return sender;
	}

	public static void setSender(CacheSynMsgSender sender) {
		HibernateUtil.sender = sender;
	}
}
