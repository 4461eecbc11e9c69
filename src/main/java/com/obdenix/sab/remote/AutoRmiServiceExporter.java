/*
 * Spring RMI exporter that also records its service in the RMI_SERVICE_PROVIDER table, where
 * AutoRmiProxyFactoryBean looks it up. After the parent exports the service, registration marks an
 * existing row online or inserts a new one, first creating the table if querying it fails. On
 * destroy the service is unexported and its row marked offline. The setters keep local copies of
 * name, host and port because registration needs them. Database errors are printed and do not
 * abort export or shutdown.
 */
package com.obdenix.sab.remote;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.remoting.rmi.RmiServiceExporter;

public class AutoRmiServiceExporter extends RmiServiceExporter implements InitializingBean{
	private final Logger LOGGER = Logger.getLogger(getClass());
	private String serviceName;
	private DataSource dataSource;
	private String registryHost;
	/**
	 * Defaults to the standard RMI registry port, 1099, which is the port inserted when none is
	 * set.
	 */
	private int registryPort=Registry.REGISTRY_PORT;
	public void setServiceName(String serviceName) {
		super.setServiceName(serviceName);
		this.serviceName=serviceName;
	}
	public void setRegistryHost(String registryHost) {
		super.setRegistryHost(registryHost);
		this.registryHost=registryHost;
	}
	public void setRegistryPort(int registryPort) {
		super.setRegistryPort(registryPort);
		this.registryPort=registryPort;
	}
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	public void afterPropertiesSet() throws RemoteException {
		// Export runs before registration, so if export throws, no row is marked online.
		super.afterPropertiesSet();
		registerRmiBean();
	}

	public void destroy() throws RemoteException{
		// The row is marked offline only after the parent has unexported the service.
		super.destroy();
		unRegisterRmiBean();
	}
	private void registerRmiBean() {
		LOGGER.debug(this.dataSource+"\t"+this.serviceName);
		if(this.dataSource==null || this.serviceName==null) {
			LOGGER.error("dataSource or serviceName not set!");
			return;
		}else{
			try {
				Connection conn = this.dataSource.getConnection();
				// The plain statement is kept for the DDL batch that creates the table.
				Statement st = null;
				try{
					st = conn.createStatement();
					StringBuffer sql=new StringBuffer();
					sql.append("SELECT SERVICENAME,SERVERNAME,SERVICEINTERFACE,RMIPORT,DESCRIPTION FROM RMI_SERVICE_PROVIDER");
					sql.append(" WHERE SERVICENAME=?");
					LOGGER.debug(sql);
					// Stays false when the query fails, so a freshly created table always gets an
					// insert.
					boolean _existed=false;
					PreparedStatement query = null;
					try{
						query = conn.prepareStatement(sql.toString());
						query.setString(1, this.serviceName);
						ResultSet rs = query.executeQuery();
						if(rs.next()){
							_existed=true;
						}
						rs.close();
					}catch (SQLException e) {
						// the table does not exist yet: create it
						String[] ddls = getDDL();
						for (String s : ddls) 
							st.addBatch(s);
						// The three statements from getDDL run as one batch; if the batch fails,
						// the exception reaches the outer catch and nothing is inserted.
						st.executeBatch();
						LOGGER.debug("Table Created!");
						st.clearBatch();
					}finally{
						if(query!=null) query.close();
					}
					if(_existed){
						// Re-registration keeps the stored server, port and interface and only
						// refreshes the online flag and time.
						String updateSql="UPDATE RMI_SERVICE_PROVIDER SET ONLINEFLAG=1, REGISTERTIME=CURRENT_DATE WHERE SERVICENAME=?";
						LOGGER.debug(updateSql);
						PreparedStatement update = conn.prepareStatement(updateSql);
						try{
							update.setString(1, this.serviceName);
							LOGGER.debug("Update:"+update.executeUpdate());
						}finally{
							update.close();
						}
					}else{
						// New rows record the registry's host (else this machine's name) and port.
						// AutoRmiProxyFactoryBean builds its URL from these columns.
						String insertSql="INSERT INTO RMI_SERVICE_PROVIDER (SERVICENAME,SERVERNAME,SERVICEINTERFACE,RMIPORT,DESCRIPTION,ONLINEFLAG,REGISTERTIME) "+
							" VALUES(?,?,?,?,'AUTO GENERATED',1,CURRENT_DATE)";
						LOGGER.debug(insertSql);
						PreparedStatement insert = conn.prepareStatement(insertSql);
						try{
							insert.setString(1, this.serviceName);
							// If the local host name cannot be resolved, the exception reaches the
							// outer catch and the insert is skipped.
							insert.setString(2, this.registryHost!=null ? this.registryHost : InetAddress.getLocalHost().getHostName());
							// The fully qualified name of the exported interface is what the proxy
							// later loads by name.
							insert.setString(3, getServiceInterface().getName());
							insert.setInt(4, this.registryPort);
							LOGGER.debug("Insert:"+insert.executeUpdate());
						}finally{
							insert.close();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					// This finally covers both the update and the insert paths; an exception from
					// conn.close goes to the outer handler.
					if(st!=null) st.close();
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void unRegisterRmiBean() {
		// As in registration, nothing is touched unless both settings are present.
		if(this.dataSource==null || this.serviceName==null) {
			return;
		}else{
			try {
				Connection conn = this.dataSource.getConnection();
				try{
					String sql="UPDATE RMI_SERVICE_PROVIDER SET ONLINEFLAG=0, REGISTERTIME=CURRENT_DATE WHERE SERVICENAME=?";
					PreparedStatement st = conn.prepareStatement(sql);
					st.setString(1, this.serviceName);
					// Zero updated rows is not treated as an error, so a service that never
					// registered is left absent.
					int rows = st.executeUpdate();
					st.close();
					LOGGER.debug("Update:"+rows+"\t"+sql);
				}catch (SQLException e) {
					e.printStackTrace();
				}finally{
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private String[] getDDL() {
		// Oracle DDL for the table, its comment and a primary key on SERVICENAME, so each service
		// has at most one row.
		return new String[]{
				"create table RMI_SERVICE_PROVIDER\n" +
				"(\n" +
				"  SERVICENAME      VARCHAR2(50) not null,\n" +
				"  SERVERNAME       VARCHAR2(50) not null,\n" +
				"  RMIPORT          INTEGER not null,\n" +
				"  DESCRIPTION      VARCHAR2(250),\n" +
				"  SERVICEINTERFACE VARCHAR2(150) not null,\n" +
				"  ONLINEFLAG       INTEGER,\n" +
				"  REGISTERTIME     DATE\n" +
				")\n",
			"comment on table RMI_SERVICE_PROVIDER\n" +
			"  is 'rmi的服务列表'\n",
			"alter table RMI_SERVICE_PROVIDER\n" +
			"  add constraint PK_RMI_SERVICE primary key (SERVICENAME)"
		};
	}
	
}
