/*
 * Checks that DataBaseProbe's info text lists the data source class, the JDBC driver name and the
 * connection URL, each as a label, a tab and the value.
 */
package com.obdenix.sab.db;

import static org.junit.Assert.assertTrue;

import oraclemem.OracleMemDataSource;

import org.junit.Test;

public class DataBaseProbeTest {

    @Test
    public void dbInfoNamesDriverAndUrl() throws Exception {
        DataBaseProbe probe = new DataBaseProbe();
        probe.setDataSource(new OracleMemDataSource("oraprobe"));
        String info = probe.getDbInfo();
        assertTrue(info, info.contains("DataSource:\tclass oraclemem.OracleMemDataSource"));
        // OracleMemDataSource runs on HSQLDB, so the driver and URL reported are HSQLDB's.
        assertTrue(info, info.contains("Driver:\tHSQL Database Engine Driver"));
        assertTrue(info, info.contains("URL:\tjdbc:hsqldb:mem:oraprobe"));
    }
}
