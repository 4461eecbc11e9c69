/*
 * Runs the user manager end to end. main builds the Spring context from usermgr-example.xml and
 * registers the user demo. It then logs on from client-1, checks that session, and prints the
 * online flag before and after logoff. The same class prints the user events it receives in
 * afterRegist and afterLogon. createTables loads schema.sql into a given DataSource.
 */
package com.obdenix.sab.example;

import com.obdenix.sab.event.AbstractDispatchApplicationListener;
import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.IUserMgr;
import com.obdenix.sab.usermgr.UserMgrFactory;
import com.obdenix.sab.usermgr.event.UserEventBean;

import java.util.Scanner;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 示例: 以 usermgr-example.xml 装配用户管理器, 注册, 登录, 检查会话, 登出. 本类同时是示例的事件监听器.
 */
public class UserMgrExample extends AbstractDispatchApplicationListener {

	public static void main(String[] args) throws Exception {
		// The manager is fetched from the factory only after this context exists, and the context
		// is closed as the last step.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("usermgr-example.xml");
		IUserMgr userMgr = UserMgrFactory.getInstance().getUserMgr();

		IUser user = userMgr.registerUser("demo", "Demo2024", "example user");
		System.out.println("registered " + user.getName() + ", id " + user.getUserId() + ", status " + user.getStatus());
		userMgr.logon("demo", "Demo2024", "client-1");
		userMgr.checkSession("demo", "client-1");
		// Each print reads a fresh online record by user id. ProgramsTest expects true here and
		// false after logoff.
		System.out.println("after logon: online " + userMgr.getOnlineInfoById(user.getUserId()).isOnline());
		userMgr.logoff(user, "client-1");
		System.out.println("after logoff: online " + userMgr.getOnlineInfoById(user.getUserId()).isOnline());
		ctx.close();
	}

	/** 以 schema.sql 建立主库的表 */
	public static void createTables(DataSource dataSource) {
		// The \A delimiter makes next() return the whole resource as one token. A missing resource
		// gives a null stream, and the Scanner constructor then throws.
		String text = new Scanner(UserMgrExample.class.getResourceAsStream("/schema.sql"), "UTF-8").useDelimiter("\\A").next();
		JdbcTemplate jt = new JdbcTemplate(dataSource);
		// Whole lines starting with -- are blanked before the split, and every ';' ends a
		// statement. So the script must not hold a ';' inside a literal or inside a comment that
		// follows code on the same line.
		for (String sql : text.replaceAll("(?m)^--.*$", "").split(";")) {
			if (sql.trim().length() > 0) {
				jt.execute(sql.trim());
			}
		}
	}

	public void afterRegist(Object eventObject) {
		// An event object that is not a UserEventBean fails here with ClassCastException.
		System.out.println("event: user " + ((UserEventBean) eventObject).getUserName() + " registered");
	}

	public void afterLogon(Object eventObject) {
		System.out.println("event: user " + ((UserEventBean) eventObject).getUserName() + " logged on");
	}
}
