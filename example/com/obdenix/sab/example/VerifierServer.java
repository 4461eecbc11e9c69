/*
 * Starts a Verifier endpoint with a registered user to check against. main builds the user manager
 * from the Spring context and registers demo. It then starts Axis with the Verifier.wsdd
 * deployment on a loopback-only socket and prints the service URL and a fresh verify code for
 * demo.
 */
package com.obdenix.sab.example;

import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.IUserMgr;
import com.obdenix.sab.usermgr.UserMgrFactory;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例: 以 usermgr-example.xml 装配用户管理器, 注册一个用户并生成其验证码, 然后在 127.0.0.1 上以 Axis 的
 * SimpleAxisServer 发布 Verifier 服务. 参数: 端口 (缺省 8089).
 */
public class VerifierServer {

	public static void main(String[] args) throws Exception {
		// The port defaults to 8089, and a non-numeric argument throws NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new ClassPathXmlApplicationContext("usermgr-example.xml");
		IUserMgr userMgr = UserMgrFactory.getInstance().getUserMgr();
		IUser user = userMgr.registerUser("demo", "Demo2024", "example user");

		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(VerifierServer.class.getResourceAsStream("/com/obdenix/sab/usermgr/remote/Verifier.wsdd")));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		// false keeps the server thread non-daemon, so the JVM stays up after main returns.
		server.start(false);
		System.out.println("Verifier at http://127.0.0.1:" + port + "/axis/services/Verifier");
		System.out.println("user " + user.getName() + ", verify code " + userMgr.genVerifyCode(user));
	}
}
