/*
 * Builds an HTML fragment describing a Spring ApplicationContext: its name, class loader and start
 * time, JDBC metadata for every DataSource bean, and a table of bean names with their runtime
 * classes. Each DataSource is asked for a live connection and each non-abstract bean is fetched
 * with getBean, so calling getDiagnoseMessage can instantiate lazy or prototype beans.
 */
package com.obdenix.sab.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.beans.factory.BeanIsAbstractException;
import org.springframework.context.ApplicationContext;

/**
 * Spring诊断器
 * 
 * 
 */
public class SpringDiagnose {

	private ApplicationContext ctx;

	public SpringDiagnose(ApplicationContext ctx) {
		this.ctx = ctx;
	}

	public String getDiagnoseMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append("name" + ctx.getDisplayName());
		sb.append("<p/>");
		sb.append("classloader:" + ctx.getClassLoader());
		sb.append("<p/>");
		sb.append("startup:" + new Date(ctx.getStartupDate()));
		sb.append("<p/>");

		String[] dsNames = ctx.getBeanNamesForType(DataSource.class);
		if (dsNames != null && dsNames.length > 0) {
			sb.append("<b>下面是数据库连接信息：</b><br/>");
			for (String name : dsNames) {
				sb.append("<b>" + name + "</b>");
				sb.append("<br/>");

				DataSource o = (DataSource) ctx.getBean(name);
				try {
					Connection conn = o.getConnection();
					// The inner finally closes the connection even when reading metadata fails.
					try {
						DatabaseMetaData meta = conn.getMetaData();

						sb.append("URL:" + meta.getURL());
						sb.append("<br/>");
						sb.append("Username:" + meta.getUserName());
						sb.append("<br/>");
						sb.append("DatabaseName:" + meta.getDatabaseProductName());
						sb.append("<br/>");
						sb.append("Version:" + meta.getDatabaseProductVersion());
						sb.append("<br/>");
						sb.append("DriverName:" + meta.getDriverName());
						sb.append("<br/>");
						sb.append("Driver Version:"
								+ meta.getDriverVersion());
						sb.append("<br/>");
					} finally {
						conn.close();
					}
				} catch (SQLException e) {
					sb.append("获取数据库信息是发生错误：" + e.getMessage());
					e.printStackTrace();
				}
			}
		} else {
			sb.append("没有找到任何数据库datasource对象的定义！");
		}

		sb.append("<p/>");

		sb.append("Bean Count:" + ctx.getBeanDefinitionCount());
		sb.append("<table border=1>");

		String[] names = ctx.getBeanDefinitionNames();
		for (String name : names) {
			Object o;
			// 抽象的bean定义只是模板，没有实例，不列出
			try {
				o = ctx.getBean(name);
			} catch (BeanIsAbstractException e) {
				continue;
			}
			sb.append("<tr>");
			sb.append("<td>");
			sb.append(name);
			sb.append("</td>");

			sb.append("<td>");
			// getClass gives the runtime class, which can be a proxy rather than the class named
			// in the bean definition.
			sb.append(o.getClass());
			sb.append("</td>");
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}
}
