/*
 * Hands out integer ids from a counter row in a table, one row per upper-cased name. configure
 * builds the select and update SQL once. Each generate call reads current_id + step, advances the
 * row by step and commits on its own connection. The first call for a name inserts the row and
 * returns 1.
 */
package com.obdenix.sab.metadb;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.MappingException;
import net.sf.hibernate.dialect.Dialect;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.id.Configurable;
import net.sf.hibernate.id.IdentifierGenerator;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;

/**
 * Hibernate 2 版本的MetaDBIDGenerator: 从tableName(缺省ENTITYCONFIG)中以大写name为键的计数行取得id,
 * 计数逻辑与metadb.hibernate3.MetaDBIDGenerator相同. Entity导出的映射文件使用此类.
 */
public class MetaDBIDGenerator implements IdentifierGenerator, Configurable {

	private static final Logger logger = Logger.getLogger(MetaDBIDGenerator.class);

	private static final String DEFAULT_TABLE_NAME = "ENTITYCONFIG";

	private String tableName = null;

	private String name = null;

	private String sqlSelect;

	private String sqlUpdate;

	public void configure(Type type, Properties params, Dialect dialect)
			throws MappingException {
		this.tableName = params.getProperty("tableName");
		if (this.tableName == null) {
			this.tableName = DEFAULT_TABLE_NAME;
		}
		// The name parameter is required; without it, toUpperCase throws NullPointerException. The
		// table and name are fixed here, so every generate call reuses these strings.
		this.name = params.getProperty("name").toUpperCase();
		this.sqlSelect = "select current_id + step from " + this.tableName + " where name=?";
		this.sqlUpdate = "update " + this.tableName + " set current_id=current_id+step where name=?";
	}

	public Serializable generate(SessionImplementor session, Object object)
			throws SQLException, HibernateException {
		// Locking on the class serializes generation across every instance and every name in this
		// JVM.
		synchronized (MetaDBIDGenerator.class) {
			// 计数行在独立的连接上更新并提交, 不会提交或回滚调用者会话中未完成的工作
			Connection conn = session.getBatcher().openConnection();
			try {
				// The connection's auto-commit setting is saved here and restored in the finally
				// block, so the commit below covers only the counter work.
				boolean autoCommit = conn.getAutoCommit();
				conn.setAutoCommit(false);
				PreparedStatement selectStmt = conn.prepareStatement(this.sqlSelect);
				PreparedStatement updateStmt = conn.prepareStatement(this.sqlUpdate);
				try {
					selectStmt.setString(1, this.name);
					ResultSet rs = selectStmt.executeQuery();
					int currentId = 1;
					if (rs.next()) {
						// For example, a row with current_id 10 and step 5 yields 15, and the
						// update then leaves current_id at 15.
						currentId = rs.getInt(1);
					} else {
						// 首次使用该name时建立计数行
						PreparedStatement insertStmt = conn.prepareStatement("insert into "
								+ this.tableName + "( name, begin_id,current_id,step) values(?,1,1,1)");
						insertStmt.setString(1, this.name);
						insertStmt.execute();
						insertStmt.close();
					}
					updateStmt.setString(1, this.name);
					updateStmt.execute();
					conn.commit();
					logger.debug("MetaDBId gen id (" + this.name + ")=" + currentId);
					return new Integer(currentId);
				} catch (SQLException sqle) {
					logger.fatal("MetaDBID generate error, (tableName,name)=(" + this.tableName + "," + this.name, sqle);
					throw sqle;
				} finally {
					// On an exception, the rollback discards the insert and the update. After a
					// successful commit, it has nothing left to undo.
					conn.rollback();
					conn.setAutoCommit(autoCommit);
					selectStmt.close();
					updateStmt.close();
				}
			} finally {
				session.getBatcher().closeConnection(conn);
			}
		}
	}
}
