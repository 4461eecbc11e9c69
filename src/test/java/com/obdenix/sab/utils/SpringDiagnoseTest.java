/*
 * Builds a small Spring context and checks the HTML text SpringDiagnose reports for it. Each data
 * source appears in bold by name with its JDBC URL and driver name, and other beans appear as
 * table rows with their class.
 */
package com.obdenix.sab.utils;

import static org.junit.Assert.assertTrue;

import oraclemem.OracleMemDataSource;

import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.StaticApplicationContext;

public class SpringDiagnoseTest {

    @Test
    public void messageNamesEachDataSourceWithDriverAndUrl() throws Exception {
        StaticApplicationContext ctx = new StaticApplicationContext();
        // This data source runs on an in-memory HSQLDB, so the expected URL and driver name are
        // HSQLDB's even though it is an Oracle data source type.
        ctx.getBeanFactory().registerSingleton("orcl_ds", new OracleMemDataSource("oradiagnose"));
        RootBeanDefinition parent = new RootBeanDefinition(Object.class);
        // An abstract definition cannot be instantiated; getDiagnoseMessage must still succeed
        // with it present, and nothing about it is asserted.
        parent.setAbstract(true);
        ctx.registerBeanDefinition("parent", parent);
        ctx.registerSingleton("plain", Object.class);
        ctx.refresh();
        String msg = new SpringDiagnose(ctx).getDiagnoseMessage();
        assertTrue(msg, msg.contains("<b>orcl_ds</b><br/>URL:jdbc:hsqldb:mem:oradiagnose"));
        assertTrue(msg, msg.contains("DriverName:HSQL Database Engine Driver"));
        assertTrue(msg, msg.contains("<td>plain</td><td>class java.lang.Object</td>"));
    }
}
