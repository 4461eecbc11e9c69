package com.obdenix.sab.usermgr.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdenix.sab.event.EventContext;
import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.IUserMgr;
import com.obdenix.sab.usermgr.UserMgrFactory;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The Verifier service on Axis's SimpleAxisServer at 127.0.0.1, the user manager wired as in the example. */
public class VerifierSoapBindingImplTest {

	private static ClassPathXmlApplicationContext ctx;
	private static SimpleAxisServer server;
	private static String endpoint;

	@BeforeClass
	public static void startService() throws Exception {
		ctx = new ClassPathXmlApplicationContext("usermgr-example.xml");
		server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(VerifierSoapBindingImplTest.class.getResourceAsStream("Verifier.wsdd")));
		// Port 0 picks a free port, which is read back to build the endpoint URL.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		server.setServerSocket(socket);
		server.start(true);
		endpoint = "http://127.0.0.1:" + socket.getLocalPort() + "/axis/services/Verifier";
	}

	@AfterClass
	public static void stopService() throws Exception {
		server.stop();
		ctx.close();
		UserMgrFactory.getInstance().setUserMgr(null);
		Field f = EventContext.class.getDeclaredField("listenerMap");
		f.setAccessible(true);
		((Map) f.get(EventContext.getInstance())).clear();
	}

	@Test
	public void verifiesCodesOverSoap() throws Exception {
		IUserMgr userMgr = UserMgrFactory.getInstance().getUserMgr();
		IUser user = userMgr.registerUser("verifier", "Verify2024", null);
		String code = userMgr.genVerifyCode(user);
		IVerifierServiceLocator locator = new IVerifierServiceLocator();
		locator.setVerifierEndpointAddress(endpoint);
		IVerifier verifier = locator.getVerifier();

		// The name differs in case from the registered one and still verifies, and success carries
		// error code 02020000.
		VerifyResult result = verifier.verfiy("Verifier", code);
		assertTrue(result.isVerifyResult());
		assertEquals("02020000", result.getErrorCode());

		// Appending a character makes the code wrong.
		assertFalse(verifier.verfiy("verifier", code + "x").isVerifyResult());

		// An unknown user fails with 02020002 and a message naming that user.
		result = verifier.verfiy("nobody", code);
		assertFalse(result.isVerifyResult());
		assertEquals("02020002", result.getErrorCode());
		assertEquals("用户名[nobody]不存在", result.getErrorMsg());
	}
}
