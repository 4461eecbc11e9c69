/*
 * Spring RMI proxy factory that can take its target address and interface from a database table.
 * At initialization it looks up the configured service name in RMI_SERVICE_PROVIDER, and on a
 * match it records the server, port, interface and description and marks the service as found. The
 * overridden getters then build the URL and load the interface from those columns; otherwise they
 * fall back to the values configured on the parent. Lookup failures are logged or printed and do
 * not stop initialization.
 */
package com.obdenix.sab.remote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.util.ClassUtils;

public class AutoRmiProxyFactoryBean extends RmiProxyFactoryBean implements InitializingBean {
	private final Logger LOGGER = Logger.getLogger(getClass());
	private ClassLoader beanClassLoader =ClassUtils.getDefaultClassLoader();
	private String serverName;
	private int rmiPort;
	private String serviceInterface;
	private String description;
	private DataSource dataSource;
	private String serviceName;
	/**
	 * Set only when a lookup row is found; it switches both overridden getters to the database
	 * values.
	 */
	private boolean serviceFound;
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	
	public String getServerName() {
		return serverName;
	}

	public int getRmiPort() {
		return rmiPort;
	}

	public String getDescription() {
		return description;
	}

	public String getServiceName() {
		return serviceName;
	}
	
	public String getServiceUrl() {
		if (this.serviceFound) {
			return "rmi://" + this.serverName + ":" + this.rmiPort + "/" + this.serviceName;
		}else{
			return super.getServiceUrl();
		}
	}
	
	public Class getServiceInterface() {
		if (this.serviceFound && this.serviceInterface!=null) {
			try {
				// The interface name from the table is resolved with the default class loader
				// captured at construction; an unknown class yields null.
				return this.beanClassLoader.loadClass(this.serviceInterface);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		return super.getServiceInterface();
	}
	public void afterPropertiesSet() {
		LOGGER.debug("resolveRmiBean:"+beanClassLoader);
		// The lookup must come first so that the parent's initialization reads the database URL
		// and interface through the overridden getters.
		resolveRmiBean();
		super.afterPropertiesSet();
	}

	private void resolveRmiBean() {
		// Without both settings nothing is looked up, and the configured URL and interface stay in
		// effect.
		if(this.dataSource==null || this.serviceName==null) {
			LOGGER.error("dataSource or serviceName not set!");
			return;
		}else{
			try {
				Connection conn = this.dataSource.getConnection();
				PreparedStatement st = null;
				try{
					StringBuffer sql=new StringBuffer();
					sql.append("SELECT SERVICENAME,SERVERNAME,SERVICEINTERFACE,RMIPORT,DESCRIPTION FROM RMI_SERVICE_PROVIDER");
					sql.append(" WHERE SERVICENAME=?");
					LOGGER.debug(sql);
					st = conn.prepareStatement(sql.toString());
					st.setString(1, this.serviceName);
					ResultSet rs = st.executeQuery();
					// Only the first matching row is used; a SQL NULL in RMIPORT reads as 0
					// through getInt.
					if(rs.next()){
						this.serverName=rs.getString("SERVERNAME");
						this.rmiPort=rs.getInt("RMIPORT");
						this.description=rs.getString("DESCRIPTION");
						this.serviceInterface=rs.getString("SERVICEINTERFACE");
						LOGGER.debug("serverName:"+this.serverName+"\trmi:"+this.rmiPort+"\tserviceInterface:"+this.serviceInterface+"\t"+description);
						this.serviceFound=true;
					}else{
						LOGGER.error(this.serviceName+" Not Found!");
					}
					rs.close();
				}catch (SQLException e) {
					e.printStackTrace();
				}finally{
					if(st!=null) st.close();
					// Closing in finally returns the connection to the data source even when the
					// query fails.
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
