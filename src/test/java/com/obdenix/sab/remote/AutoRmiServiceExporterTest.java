/*
 * Exports a Greeter through AutoRmiServiceExporter into an RMI registry the test creates on a free
 * loopback port. It then checks the row the exporter keeps in RMI_SERVICE_PROVIDER, and checks
 * that AutoRmiProxyFactoryBean reaches the service through that row. Each test opens a database
 * whose name includes System.nanoTime, so rows from one test never reach another. tearDown
 * unexports the registry, which releases its port.
 */
package com.obdenix.sab.remote;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.obdenix.sab.TestDb;

public class AutoRmiServiceExporterTest {

	public interface Greeter {
		String greet(String name);
	}

	/** Keeps the registry and the exported service on the loopback address. */
	public static class LoopbackSockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
		public Socket createSocket(String host, int port) throws IOException {
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}
	}

	/**
	 * One instance serves as both client and server factory, for the registry and for the exported
	 * service.
	 */
	private static final LoopbackSockets SOCKETS = new LoopbackSockets();
	private DataSource ds;
	private JdbcTemplate jdbc;
	private Registry registry;
	private int port;

	@Before
	public void setUp() throws Exception {
		ds = TestDb.mainDb("rmi" + System.nanoTime());
		jdbc = new JdbcTemplate(ds);
		// Port 0 lets the system pick a free port. The socket is closed so the registry can bind
		// that number.
		ServerSocket free = SOCKETS.createServerSocket(0);
		port = free.getLocalPort();
		free.close();
		registry = LocateRegistry.createRegistry(port, SOCKETS, SOCKETS);
	}

	@After
	public void tearDown() throws Exception {
		UnicastRemoteObject.unexportObject(registry, true);
	}

	/**
	 * afterPropertiesSet performs the export. The tests then expect a row that records
	 * registryHost, registryPort and the interface name.
	 */
	private AutoRmiServiceExporter export() throws Exception {
		AutoRmiServiceExporter exporter = new AutoRmiServiceExporter();
		exporter.setServiceName("greeter");
		exporter.setServiceInterface(Greeter.class);
		exporter.setService(new Greeter() {
			public String greet(String name) {
				return "你好, " + name;
			}
		});
		exporter.setRegistry(registry);
		exporter.setRegistryHost("127.0.0.1");
		exporter.setRegistryPort(port);
		exporter.setClientSocketFactory(SOCKETS);
		exporter.setDataSource(ds);
		exporter.afterPropertiesSet();
		return exporter;
	}

	/**
	 * queryForMap needs exactly one matching row, so the later call also shows that exporting
	 * twice keeps a single row for the service.
	 */
	private Map row() {
		return jdbc.queryForMap("select * from RMI_SERVICE_PROVIDER where SERVICENAME='greeter'");
	}

	@Test
	public void proxyFindsRegisteredServiceAndCallsIt() throws Exception {
		// Exported and destroyed at once. The row survives destroy; the later ONLINEFLAG check
		// shows that destroy sets the flag to 0 instead of deleting the row.
		export().destroy();
		Map row = row();
		// the row says where the service lives: the registry of this test
		assertEquals("127.0.0.1", row.get("SERVERNAME"));
		assertEquals(port, ((Number) row.get("RMIPORT")).intValue());
		assertEquals(Greeter.class.getName(), row.get("SERVICEINTERFACE"));
		assertEquals("AUTO GENERATED", row.get("DESCRIPTION"));
		AutoRmiServiceExporter exporter = export();
		assertEquals(1, ((Number) row().get("ONLINEFLAG")).intValue());

		AutoRmiProxyFactoryBean proxy = new AutoRmiProxyFactoryBean();
		proxy.setServiceName("greeter");
		proxy.setDataSource(ds);
		proxy.afterPropertiesSet();
		assertEquals("rmi://127.0.0.1:" + port + "/greeter", proxy.getServiceUrl());
		assertEquals("你好, rmi", ((Greeter) proxy.getObject()).greet("rmi"));

		exporter.destroy();
		assertEquals(0, ((Number) row().get("ONLINEFLAG")).intValue());
	}

	@Test
	public void proxyWithoutRowKeepsConfiguredUrlAndInterface() throws Exception {
		AutoRmiServiceExporter exporter = export();
		// With the row gone the proxy has nothing to look up, so it must fall back to the URL and
		// interface set on it.
		jdbc.update("delete from RMI_SERVICE_PROVIDER");
		AutoRmiProxyFactoryBean proxy = new AutoRmiProxyFactoryBean();
		proxy.setServiceName("greeter");
		proxy.setDataSource(ds);
		proxy.setServiceUrl("rmi://127.0.0.1:" + port + "/greeter");
		proxy.setServiceInterface(Greeter.class);
		proxy.afterPropertiesSet();
		assertEquals("你好, url", ((Greeter) proxy.getObject()).greet("url"));
		exporter.destroy();
	}
}
