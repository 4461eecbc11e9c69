/*
 * Generates integer ids from a counter table, ENTITYCONFIG unless tableName is given, which holds
 * one row per name with current_id and step columns. configure must run first, because it builds
 * every SQL string. generate then takes a lock on the class and, on a connection of its own, reads
 * current_id + step for the name. If the name has no row, it inserts one starting at 1. It then
 * advances current_id by step and commits. When checkEntityMaxId is set, the id is compared with
 * max(objid) of the table called name, and if that maximum is larger, the counter is reset past
 * it.
 */
package com.obdenix.sab.metadb.hibernate3;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

public class MetaDBIDGenerator implements IdentifierGenerator, Configurable {

	private static final Logger logger = Logger.getLogger(MetaDBIDGenerator.class);

	private static final String DEFAULT_TABLE_NAME = "ENTITYCONFIG";

	private String tableName = null;

	private String name = null;


	private String sqlSelect;


	private String sqlUpdate;

	
	private boolean checkEntityMaxId = false;
	private String sqlMaxSelect ;

	public void configure(Type type, Properties params, Dialect dialect)
			throws MappingException {
		this.tableName = params.getProperty("tableName");
		if (this.tableName == null) {
			this.tableName = DEFAULT_TABLE_NAME;
		}

		// The name parameter is required: when it is absent, toUpperCase throws a
		// NullPointerException. The upper-cased value is both the counter row key and the table
		// name in sqlMaxSelect.
		this.name = params.getProperty("name").toUpperCase();
		if(params.getProperty("checkEntityMaxId")!=null){
			this.checkEntityMaxId = Boolean.parseBoolean(params.getProperty("checkEntityMaxId"));
		}
		

		// The query returns the value current_id will hold once sqlUpdate runs. For example,
		// current_id 10 with step 5 gives id 15 and leaves 15 stored.
		this.sqlSelect = "select current_id + step from " + this.tableName
				+ " where name=?";
		this.sqlUpdate = "update " + this.tableName + " set current_id=current_id+step"
				+ " where name=?";
		this.sqlMaxSelect = "select max(objid) from " + this.name;
		
		
	}

	
	public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
		Integer id = null;
		// One lock covers every instance in this JVM, so one thread's select and update are never
		// interleaved with another's.
		synchronized (MetaDBIDGenerator.class) {
			// The counter is moved on a connection of its own, so its commit and rollback leave the
			// caller's unfinished work on the session's connection alone.
			Connection conn = session.getBatcher().openConnection();
			try {
				logger.debug(this.sqlSelect);
				logger.debug(this.sqlUpdate);
					
					boolean autoCommit = conn.getAutoCommit();
					// Turning autocommit off makes the select, the optional insert and the update
					// commit together; the saved setting is restored in the finally block.
					conn.setAutoCommit(false);
					PreparedStatement lsSelectStmt = conn.prepareStatement(this.sqlSelect);
					PreparedStatement lsUpdateStmt = conn.prepareStatement(this.sqlUpdate);
					try {
						lsSelectStmt.setString(1, this.name);
						ResultSet rs = lsSelectStmt.executeQuery();
						// The value 1 applies only when no row exists. The inserted row has
						// current_id 1 and step 1, so the id is 1 and the update then leaves
						// current_id at 2.
						int lnCurrentId = 1;
						if (rs.next()) {
							lnCurrentId = rs.getInt(1);
						} else {
							String insertSql = "insert into " + this.tableName
									+ "( name, begin_id,"
									+ "current_id,step) values(?,1,1,1)";
							PreparedStatement insertStmt = conn.prepareStatement(insertSql);
							insertStmt.setString(1, this.name);
							insertStmt.execute();
							insertStmt.close();
						}
						lsUpdateStmt.setString(1, this.name);
						lsUpdateStmt.execute();
						conn.commit();
						logger.debug("MetaDBId gen id (" + this.name + ")="
								+ lnCurrentId);

		
						id = new Integer(lnCurrentId);
						
						// when the table already holds a larger objid, move current_id past it. The
						// table is read on the session's connection, which also sees its own rows.
						if (checkEntityMaxId) {
							logger.info("需要检查entityconfig内的current_id是否合法"+this.name+"\t"+lnCurrentId);
							PreparedStatement stmt = null;
							PreparedStatement upstmt = null;
							try{
								stmt = session.getBatcher().prepareSelectStatement(sqlMaxSelect);
								ResultSet resultSet =  stmt.executeQuery();
								if (resultSet.next()) {
									int currentmax = resultSet.getInt(1);
									// Example: counter id 15 against a max objid of 40 sets
									// current_id to 41 and returns 41.
									if (currentmax >lnCurrentId ) {
										logger.error("entityconfig内的currentid:"+lnCurrentId +"小于目前表中的最大objid:"+currentmax);
										String sql = "update " + tableName + " set current_id=? where name=?";
										upstmt = conn.prepareStatement(sql);
										upstmt.setInt(1, currentmax+1);
										upstmt.setString(2, this.name);
										upstmt.execute();
										logger.info("进行了enttityconfig内的数字的纠正:"+(currentmax+1));
										conn.commit();
										id = currentmax+1;
										lnCurrentId = currentmax+1;
									}
								}
								resultSet.close();
							}catch(SQLException e){
								// An SQLException in the check is logged and not rethrown, so the
								// id already taken from the counter is still returned.
								e.printStackTrace();
								logger.error(e.getMessage());
							} finally {
								// Closing a statement also closes its result set.
								if (stmt != null) { session.getBatcher().closeStatement(stmt); }
								if (upstmt != null) { upstmt.close(); }
							}
						}
						
					} catch (SQLException sqle) {
						logger.fatal("MetaDBID generate error, (tableName,name)=("
								+ this.tableName + "," + this.name, sqle);
						// The exception is rethrown and the outer catch wraps it in a
						// HibernateException.
						throw sqle;
					} finally {
						// After a successful commit the rollback has nothing to undo; on an
						// exception path it discards the uncommitted counter changes.
						conn.rollback();
						conn.setAutoCommit(autoCommit);
						lsSelectStmt.close();
						lsUpdateStmt.close();
					}
				

			} catch (SQLException e) {
				throw new HibernateException(e);
			} finally {
				// The separate connection is handed back on every path, including failures.
				session.getBatcher().closeConnection(conn);
			}
		}

		return id;

	}


}
