/*
 * Static data-access helpers over two Hibernate session factories inherited from MetaDBConfig: the
 * main database and a cache database that holds some of its tables. Reads go to the cache when it
 * exists and CacheContext lists the table, and to the main database otherwise. Writes run through
 * dataOperate or dataOperator, which open one session and one transaction per call and map an
 * OP_TYPE code to save, update or delete. The "All" variants first mark objects whose id is not
 * positive as new, write the main database, then write the cache, so the cache can reuse the ids
 * that the main write produced.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.cache.CacheContext;
import com.obdenix.sab.exception.DBException;
import com.obdenix.sab.utils.HibernateUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.engine.SessionFactoryImplementor;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.persister.Joinable;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;

public class MetaDBSubsys extends MetaDBConfig {
  private static final Logger logger = Logger.getLogger(MetaDBSubsys.class);

	/**
	 * Codes matched by the switch in dataOperate and dataOperator. Any other value writes nothing,
	 * but the transaction still commits.
	 */
	public static final int OP_TYPE_INSERT = 1;
	public static final int OP_TYPE_UPDATE = 2;
	public static final int OP_TYPE_SAVE = 3;
	public static final int OP_TYPE_REMOVE = 4;
	public static final int OP_TYPE_DELETE = 8;
  
  /**
   * Runs every raw SQL statement in one transaction. Either all of them commit or, on the first
   * failure, all of them roll back. The session is closed in every case.
   */
  public static void executeNonQuery(List sqls,SessionFactory sf) {
		Session session = null;
		Transaction trans = null;
		String sql = null;
		try {
			session = HibernateUtil.getSession(sf);
			trans = session.beginTransaction();
			for (int i = 0; i < sqls.size(); i++) {
			    sql=(String)sqls.get(i);
			    // Each statement is prepared through the session's batcher and executed at once. A
			    // failure stops the loop, so later statements never run.
			    PreparedStatement cmdStmt = ((SessionImplementor)session).getBatcher().prepareBatchStatement(sql);
			    cmdStmt.execute();
			}
			trans.commit();
		} catch (HibernateException he) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (HibernateException ex) {
					throw new DBException(ex);
				}
			}
			throw new DBException("DB operator error" + he.toString(), he);
    }catch(SQLException sqle){
    		if(trans != null) {
					try {
						trans.rollback();
					} catch(HibernateException ex) {
						throw new DBException(ex);
					}
				}
				// sql still holds the statement that failed, so the log and the exception name it.
				// The SQLException itself is not attached as the cause.
				logger.error("error stmt:["+sql+"]");
				throw new DBException("error stmt:["+sql+"]");
    }finally {
			HibernateUtil.closeSession(session);
		}
  }
  public static void executeNonQueryOnDB(List sqls) {
      executeNonQuery(sqls,dbSessionFactory);
  }
  public static void executeNonQueryOnCache(List sqls) {
      executeNonQuery(sqls,cacheSessionFactory);
  }
	public static int executeCount(String sql,SessionFactory sf) {
		Session session = null;
		try {
			session = HibernateUtil.getSession(sf);
			PreparedStatement cmdStmt = ((SessionImplementor)session).getBatcher().prepareStatement(sql);
			ResultSet rs = cmdStmt.executeQuery();
			// Returns the first column of the first row, or 0 when the query returns no rows. For
			// example, "select count(*) ..." over 5 rows yields 5.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (HibernateException he) {
			throw new DBException("DB operator error" + he.toString(), he);
		} catch (SQLException sqle) {
			logger.error("error stmt:["+sql+"]");
			throw new DBException("error stmt:["+sql+"]", sqle);
		} finally {
			HibernateUtil.closeSession(session);
		}
	}

	/**
	 * Uses the cache only when the cache factory exists and the table is listed as cached. In
	 * every other case the same query runs on the main database. The three overloads below follow
	 * the same rule.
	 */
	public static List loadFromCache(String oSql, String tableName) {
		boolean cached=true;
		if (cacheSessionFactory==null){
			logger.info("Cache db Session Factory is null! ");
			cached=false;
		}
		if (cached){
			if (!CacheContext.isTableInCache(tableName)){
				logger.info("table["+tableName+"] is not in cache!");
				cached=false;
			}
		}
		if (cached){
			return load(oSql, cacheSessionFactory);
		}
		return load(oSql, dbSessionFactory);
	}

	public static List loadFromCache(String oSql, String tableName, Object value, Type type) {
		boolean cached=true;
		if (cacheSessionFactory==null){
			logger.info("Cache db Session Factory is null! ");
			cached=false;
		}
		if (cached){
			if (!CacheContext.isTableInCache(tableName)){
				logger.info("table["+tableName+"] is not in cache!");
				cached=false;
			}
		}
		if (cached){
			return load(oSql, cacheSessionFactory, value, type);
		}
		return load(oSql, dbSessionFactory, value, type);
	}

	public static List loadFromCache(String oSql, String tableName, Object[] values, 
		Type[] types) {
		boolean cached=true;
		if (cacheSessionFactory==null){
			logger.info("Cache db Session Factory is null! ");
			cached=false;
		}
		if (cached){
			if (!CacheContext.isTableInCache(tableName)){
				logger.info("table["+tableName+"] is not in cache!");
				cached=false;
			}
		}
		if (cached){
			return load(oSql, cacheSessionFactory, values, types);
		}else{
			return load(oSql, dbSessionFactory, values, types);
		}
	}

	public static List loadFromCache(String oSql, String tableName, Map params) {
		boolean cached=true;
		if (cacheSessionFactory==null){
			logger.info("Cache db Session Factory is null! ");
			cached=false;
		}
		if (cached){
			if (!CacheContext.isTableInCache(tableName)){
				logger.info("table["+tableName+"] is not in cache!");
				cached=false;
			}
		}
		if (cached){
			return load(oSql, cacheSessionFactory, params);
		}
		return load(oSql, dbSessionFactory, params);
	}

	/**
	 * Always reads the main database, even when the table is also held in the cache.
	 */
	public static List loadFromDB(String oSql) {
		return load(oSql, dbSessionFactory);
	}

	public static List loadFromDB(String oSql, Object value, Type type) {
		return load(oSql, dbSessionFactory, value, type);
	}

	public static List loadFromDB(String oSql, Object[] values, Type[] types) {
		return load(oSql, dbSessionFactory, values, types);
	}

	public static List loadFromDB(String oSql, Map params) {
		return load(oSql, dbSessionFactory, params);
	}

	/**
	 * Retries once: on a HibernateException the query runs again on the same session after one
	 * second. A second failure becomes a DBException. An interrupt during the wait ends it: the
	 * thread's interrupt flag is set again and the retry runs at once.
	 */
	public static List load(String oSql,SessionFactory sf) {
		logger.debug("load: " + oSql);
		List ret = null;
		Session session = null;
		try {
			session = HibernateUtil.getSession(sf);
			try {
				ret = session.find(oSql);
			} catch (HibernateException he) {
				logger.warn("hibernate query failed, retry 1:" + he.getMessage());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				ret = session.find(oSql);
			}
		} catch (HibernateException he) {
			logger.error("hibernate query failed:" + he.getMessage());
			throw new DBException("DB operator error" + he.toString(), he);
		} finally {
			HibernateUtil.closeSession(session);
		}
		return ret;
	}

	/**
	 * Same single retry after one second as the load above, with one positional parameter bound.
	 */
	public static List load(String oSql, SessionFactory sf,Object value, Type type) {
		logger.debug("load: " + oSql);
		List ret = null;
		Session session = null;
		try {
			session = HibernateUtil.getSession(sf);
			try {
				ret = session.find(oSql, value, type);
			} catch (HibernateException he) {
				logger.warn("hibernate query failed, retry 1:" + he.getMessage());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				ret = session.find(oSql, value, type);
			}
		} catch (HibernateException he) {
			logger.error("hibernate query failed:" + he.getMessage());
			throw new DBException("DB operator error" + he.toString(), he);
		} finally {
			HibernateUtil.closeSession(session);
		}
		return ret;
	}

	public static List load(String oSql, SessionFactory sf, Object[] values, Type[] types) {
		logger.debug("load: " + oSql);
		List ret = null;
		Session session = null;
		try {
			session = HibernateUtil.getSession(sf);
			try {
				ret = session.find(oSql, values, types);
			} catch (HibernateException he) {
				logger.warn("hibernate query failed, retry 1:" + he.getMessage());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				ret = session.find(oSql, values, types);
			}
		} catch (HibernateException he) {
			logger.error("hibernate query failed:" + he.getMessage());
			throw new DBException("DB operator error" + he.toString(), he);
		} finally {
			HibernateUtil.closeSession(session);
		}
		return ret;
	}

	/**
	 * Named-parameter variant. Every map key must be a String that names a parameter in the query.
	 * An empty map runs the query with no bindings.
	 */
	public static List load(String oSql, SessionFactory sf,Map params) {
		logger.debug("load: " + oSql);
		List ret = null;
		Session session = null;
		try {
			session = HibernateUtil.getSession(sf);
			Query query=session.createQuery(oSql);
			Iterator it=params.keySet().iterator();
			String key=null;
			while (it.hasNext()){
				key=(String)it.next();
				query.setParameter(key,params.get(key));
			}
			try {
				ret = query.list();
			} catch (HibernateException he) {
				logger.warn("hibernate query failed, retry 1:" + he.getMessage());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				// The retry reruns the same Query object with its bindings already set, on the
				// same session.
				ret = query.list();
			}
		} catch (HibernateException he) {
			logger.error("hibernate query failed:" + he.getMessage());
			throw new DBException("DB operator error" + he.toString(), he);
		} finally {
			HibernateUtil.closeSession(session);
		}
		return ret;
	}

	/**
	 * Every element must be a MetaObject, or the cast throws ClassCastException. For example, an
	 * object with id 0 is flagged new; if the main write leaves it with id 42, the cache write
	 * saves it under 42.
	 */
	public static void dataOperateAll(List objects, int type) {
		Iterator it=objects.iterator();
		MetaObject mo;
		while (it.hasNext()){
			mo=(MetaObject)it.next();
			if (mo.id<=0){
				mo.isNew=true; 
			}else{
				mo.isNew=false;
			}
		}
		// The main database is written first so that new objects carry their stored id before the
		// cache copy is written.
		dataOperateOnDB(objects, type);
		dataOperateOnCache(objects,type);
		it=objects.iterator();
		while (it.hasNext()){
			mo=(MetaObject)it.next();
			// The flags are cleared only after both writes succeed. If either write throws, the
			// objects keep isNew set.
			mo.isNew=false;
		}
	}

	public static void dataOperateOnDB(List objects, int type) {
		dataOperate(objects, type, dbSessionFactory);
	}

	public static void dataOperateOnCache(List objects, int type) {
		if (cacheSessionFactory==null){
			logger.info("Cache db Session Factory is null! ");
			return ;
		}
		List newList=new ArrayList();
		MetaObject mo;
		for (int i=0; i<objects.size(); i++){
			mo=(MetaObject)objects.get(i);
			// Objects whose _TABLE_NAME is not cached are left out. If none remain, an empty
			// transaction is still opened and committed.
			if(CacheContext.isTableInCache(mo._TABLE_NAME)) {
				newList.add(mo);
			}
		}
		dataOperate(newList, type, cacheSessionFactory);
	}

	public static void dataOperate(List objects, int type, SessionFactory sf) {
		// Identifies the cache target by comparing the factory with cacheSessionFactory.
		// Everything else is treated as the main database.
		boolean cached = sf!=null && sf.equals(cacheSessionFactory);
		Session session = null;
		Transaction trans = null;
		try {
			session = HibernateUtil.getSession(sf);
			trans = session.beginTransaction();
			for (int i = 0; i < objects.size(); i++) {
				switch (type) {
					case OP_TYPE_INSERT:
						// On the cache factory an insert writes nothing for the object.
						if (cached){
						}else{
							session.save(objects.get(i));
						}
						break;
					case OP_TYPE_UPDATE:
						session.update(objects.get(i));
						break;
					case OP_TYPE_SAVE:
						// A positive id means update, and zero or a negative id means save. For
						// example, id 7 is updated and id 0 is saved. A new object on the cache
						// factory is instead saved under its existing id.
						boolean toSave=true;
			        if(MetaObject.class.isAssignableFrom(objects.get(i).getClass())){
							MetaObject metaObject = (MetaObject) objects.get(i);
							if (metaObject.id > 0) {
								toSave = false;
							} else {
								toSave = true;
							}
							if (metaObject.isNew){
								if (cached){
									session.save(objects.get(i), new Integer(metaObject.getId()));
									// continue moves on to the next object, skipping the
									// save-or-update choice below.
									continue;
								}
							}
			        }
			        // Runs the same test again for MetaBase instances. When both class checks
			        // match, this result decides the outcome.
			        if(MetaBase.class.isAssignableFrom(objects.get(i).getClass())) {
								MetaBase metaBase = (MetaBase) objects.get(i);
								if (metaBase.id > 0) {
									toSave = false;
								} else {
									toSave = true;
								}
								if (metaBase.isNew) {
									if (cached) {
										session.save(objects.get(i), new Integer(metaBase.getId()));
										continue;
									}
								}
			        }
							if (toSave) {
								session.save(objects.get(i));
							} else {
								session.update(objects.get(i));
							}
						break;
					case OP_TYPE_REMOVE:
						if(!MetaObject.class.isAssignableFrom(objects.get(i).getClass()))
							break;
						MetaObject metaObject = (MetaObject) objects.get(i);
						// On the main database, removal only sets the tag to 1 and updates the
						// row. On the cache, the row itself is deleted.
						metaObject.metaDBRemoveTag = 1;
						if (cached){
							session.delete(objects.get(i));
						}else{
							session.update(objects.get(i));
						}
						break;
					case OP_TYPE_DELETE:
						session.delete(objects.get(i));
						break;
				}
			}
			// One commit covers the whole list, so any failure rolls back every object in it.
			trans.commit();
		} catch (HibernateException e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (HibernateException ex) {
					throw new DBException(ex);
				}
			}
			throw new DBException(e);
		} finally {
			HibernateUtil.closeSession(session);
		}
	}


	
	/**
	 * The main database and the cache are written in separate transactions. If the cache write
	 * fails, the main write stays committed. As in dataOperateAll, a target with id <= 0 is flagged
	 * new, so the cache stores it under the id the main write gave it.
	 */
	public static void dataOperatorAll(int type, Object target) {
		if (target instanceof MetaObject) {
			((MetaObject) target).isNew = ((MetaObject) target).id <= 0;
		} else if (target instanceof MetaBase) {
			((MetaBase) target).isNew = ((MetaBase) target).id <= 0;
		}
		dataOperatorOnDB(type, target);
		dataOperatorOnCache(type, target);
		if (target instanceof MetaObject) {
			((MetaObject) target).isNew = false;
		} else if (target instanceof MetaBase) {
			((MetaBase) target).isNew = false;
		}
	}

	
	public static void dataOperatorOnDB(int type, Object target) {
		dataOperator(type, target, dbSessionFactory);
	}
	public static void dataOperatorOnCache(int type, Object target){
		if (cacheSessionFactory==null){
			logger.info("Cache db Session Factory is null! ");
			return ;
		}
		// As in dataOperateOnCache, only an object whose table is held in the cache goes there.
		try {
			// The table name comes from the cache factory's mapping for the object's class, not
			// from a field on the object.
			if (!CacheContext.isTableInCache(((Joinable) ((SessionFactoryImplementor) cacheSessionFactory)
					.getPersister(target.getClass())).getTableName())) {
				return;
			}
		} catch (HibernateException e) {
			throw new DBException(e);
		}
		dataOperator(type, target, cacheSessionFactory);
	}
	public static void dataOperator(int type, Object target,SessionFactory sf) {
		// Single-object form of dataOperate with the same rules. It also stamps metaDBUpdateTime
		// on a new MetaObject saved to the cache and on a removal from the cache.
		boolean cached = sf!=null && sf.equals(cacheSessionFactory);
		Session session = null;
		Transaction trans = null;
		try {
			session = HibernateUtil.getSession(sf);
			trans = session.beginTransaction();

			switch (type) {
				case OP_TYPE_INSERT:
					if (cached){
					}else{
						session.save(target);
					}
					break;
				case OP_TYPE_UPDATE:
					session.update(target);
					break;
				case OP_TYPE_SAVE:
					boolean toSave = true;
					if(MetaObject.class.isAssignableFrom(target.getClass())) {
						MetaObject metaObject = (MetaObject) target;
						if (metaObject.id > 0) {
							toSave = false;
						} else {
							toSave = true;
						}
						if (metaObject.isNew) {
							if (cached) {
								metaObject.metaDBUpdateTime = new Date();
								session.save(target, new Integer(metaObject.getId()));
								// break leaves the switch and goes straight to the commit.
								break;
							}
						}
					}
					if(MetaBase.class.isAssignableFrom(target.getClass())) {
						MetaBase metaBase = (MetaBase) target;
						if (metaBase.id > 0) {
							toSave = false;
						} else {
							toSave = true;
						}
						if (metaBase.isNew) {
							if (cached) {
								session.save(target, new Integer(metaBase.getId()));
								break;
							}
						}
					}
					if (toSave) {
						session.save(target);
					} else {
						session.update(target);
					}
					break;
				case OP_TYPE_REMOVE:
					if(!MetaObject.class.isAssignableFrom(target.getClass()))
						break;
					MetaObject metaObject = (MetaObject) target;
					metaObject.metaDBRemoveTag = 1;
					if (cached){
						metaObject.metaDBUpdateTime = new Date();
						session.delete(target);
					}else{
						session.update(target);
					}
					break;
				case OP_TYPE_DELETE:
					session.delete(target);
					break;
			}
			trans.commit();
		} catch (HibernateException e) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (HibernateException ex) {
					throw new DBException(ex);
				}
			}
			throw new DBException(e);
		} finally {
			HibernateUtil.closeSession(session);
		}
	}
	/**
	 * Saves the object under its current id as the identifier, on the cache or the main database
	 * as chosen by the cached argument.
	 */
	public static void insert(MetaObject object, boolean cached){
		Session session = null;
		Transaction trans = null;
		try {
			session = HibernateUtil.getSession(cached?cacheSessionFactory:dbSessionFactory);
			trans = session.beginTransaction();
	 		session.save(object,new Integer(object.getId()));
			trans.commit();
		}catch(HibernateException ex) {
			if (trans != null) {
				try {
					trans.rollback();
				} catch (HibernateException e) {
					throw new DBException(e);
				}
			}
			throw new DBException("Save Failed:" + object.getClass(), ex);
		} finally {
			HibernateUtil.closeSession(session);
		}
	}
	public static SessionFactory getSessionFactory(String tableName) {
		// Picks the factory only from CacheContext. It does not check whether cacheSessionFactory
		// is set.
		return CacheContext.isTableInCache(tableName)?cacheSessionFactory:dbSessionFactory;
	}
}
