/*
 * Builds a readable report on a database connection, covering the driver, URL, user name and
 * server product, and logs it when Spring initialises the bean. getDbInfo uses the injected
 * DataSource if one was set and otherwise DataSourceHelper's. It opens one connection, reads its
 * metadata and closes it again.
 */
package com.obdenix.sab.db;

import com.obdenix.sab.common.DataSourceHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

public class DataBaseProbe implements InitializingBean {

    private DataSource dataSource;

    protected Logger logger = Logger.getLogger(this.getClass());

    public String getDbInfo() throws SQLException {
        StringBuffer sb = new StringBuffer();
        DataSource ds;
        if (dataSource != null) {
            ds = dataSource;
        } else {
            ds = DataSourceHelper.getDbDataSource();
        }
        sb.append("\r\n-----========检测数据库驱动和实现类和连接=======------\r\n");
        sb.append("DataSource:\t" + ds.getClass() + "\r\n");
        // The connection is opened only to read metadata for the report and is closed right after
        // the last metadata call.
        Connection conn = ds.getConnection();
        sb.append("Connection open\r\n");
        sb.append("Class:\t" + conn.getClass() + "\r\n");
        sb.append("Driver:\t" + conn.getMetaData().getDriverName() + "\r\n");
        sb.append("Version:\t" + conn.getMetaData().getDriverVersion() + "\r\n");
        sb.append("URL:\t" + conn.getMetaData().getURL() + "\r\n");
        sb.append("Username:\t" + conn.getMetaData().getUserName() + "\r\n");
        sb.append("Server Version:\t"
                + conn.getMetaData().getDatabaseProductName() + "\t"
                + conn.getMetaData().getDatabaseProductVersion() + "\r\n");
        conn.close();
        sb.append("Connection close\r\n");

        sb.append("\r\n-----========检查完成=======------\r\n");
        return sb.toString();
    }

    /**
     * Runs the probe while the bean is initialised. An SQLException from getDbInfo propagates out,
     * so a failed connection makes the bean's initialisation fail.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        logger.info(getDbInfo());
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
