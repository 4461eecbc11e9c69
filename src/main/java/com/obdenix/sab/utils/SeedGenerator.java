/*
 * Hibernate identifier generator that draws a counter from a one-column table and turns it into a
 * ten-character string ID. configure reads tableName and columnName and builds the select and
 * update SQL once. generate reads the highest counter and increments that row. It then returns a
 * leading 0, the counter padded to seven digits and a two-digit random suffix.
 */
package com.obdenix.sab.utils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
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
 * 自定义ID生成策略实现类
 * 
 * 
 */

public class SeedGenerator implements IdentifierGenerator, Configurable {
	// 日志对象
	private static final Logger logger = Logger.getLogger(SeedGenerator.class);

	// 数字格式对象，整数部分7位，不足补0
	private static NumberFormat format;

	static {
		format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(0);
		// Digits beyond the maximum are dropped from the high end, so a counter of 12345678 prints
		// as 2345678.
		format.setMaximumIntegerDigits(7);
		format.setMinimumIntegerDigits(7);
	}

	private String tableName = null;

	private String columnName = null;

	// 查询当前记录的SQL
	private String sqlSelect;

	// 修改当前记录SQL
	private String sqlUpdate;

	/**
	 * 读取表名及列名参数，生成查询和更新用的SQL
	 */
	@SuppressWarnings("deprecation")
	public void configure(Type type, Properties params, Dialect d)
			throws MappingException {
		tableName = params.getProperty("tableName");
		// 如果没有设置表名，抛出异常
		if (tableName == null) {
			throw new IllegalArgumentException("没有设置tableName参数");
		}
		columnName = params.getProperty("columnName");
		// columnName defaults to nextId when the mapping does not give one.
		if (columnName == null) {
			columnName = "nextId";
		}
		sqlSelect = "select " + columnName + " from " + tableName
				+ " order by " + columnName + " desc";
		sqlUpdate = "update " + tableName + " set " + columnName + "="
				+ columnName + " + 1 where " + columnName + "=?";
	}

	@Override
	public synchronized Serializable generate(SessionImplementor session,
			Object object) throws SQLException, HibernateException {
		PreparedStatement selectStmt = session.getBatcher().prepareStatement(
				sqlSelect);
		PreparedStatement updateStmt = session.getBatcher().prepareStatement(
				sqlUpdate);
		try {
			ResultSet rs = selectStmt.executeQuery();
			long result = 0;
			// The first row of the descending select is the largest counter; an empty table starts
			// at 0 and gets a 0 row queued for insert through the batcher.
			if (rs.next()) {
				result = rs.getLong(1);
			} else {
				String sql = "insert into " + tableName + "(" + columnName
						+ ") values(" + result + ")";
				PreparedStatement insertStmt = session.getBatcher()
						.prepareBatchStatement(sql);
				insertStmt.execute();
			}
			// Advances only the row holding the value just read, so the returned ID uses the
			// pre-increment value.
			updateStmt.setLong(1, result);
			updateStmt.execute();
			StringBuffer sb = new StringBuffer();
			sb.append('0');
			// 格式对象为所有实例共用，各实例的generate须依次使用
			synchronized (format) {
				sb.append(format.format(result));
				// Narrows the shared format to two digits for the random part.
				// Math.round(Math.random()*100) gives 0 to 100, and 100 prints as 00. Example:
				// counter 42 and random 0.375 give 0 + 0000042 + 38 = 0000004238.
				format.setMaximumIntegerDigits(2);
				format.setMinimumIntegerDigits(2);
				sb.append(format.format(Math.round(Math.random() * 100)));
				format.setMaximumIntegerDigits(7);
				format.setMinimumIntegerDigits(7);
			}
			// Runs the batched insert queued for an empty table.
			session.getBatcher().executeBatch();
			logger.debug("Id gen=" + sb.toString());
			return sb.toString();
		} catch (SQLException sqle) {
			logger.error("ID生成器抛出异常", sqle);
			throw sqle;
		} finally {
			// Both statements are closed through the batcher whether generation succeeded or
			// threw.
			session.getBatcher().closeStatement(selectStmt);
			session.getBatcher().closeStatement(updateStmt);
		}
	}

}
