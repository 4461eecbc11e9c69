/*
 * Runs UserMgrLocalImpl on a fresh database for each start(), wired by hand. The wiring uses a
 * Hibernate 2 session factory from the user and online-info mappings, configuration from
 * ConfigurationSpringFactoryBean, the MD5 encrypter, and the default verifier and verify-code
 * resolver. Tests change settings before calling start(), because the manager only sees settings
 * through settings.afterPropertiesSet and setConfig. Failures are checked by error code through
 * assertFails, and setOld back-dates timestamps in the tables to simulate elapsed minutes. stop
 * destroys the manager and empties the EventContext singleton's listener map by reflection, so
 * listeners never outlive their test.
 */
package com.obdenix.sab.usermgr.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdenix.sab.TestDb;
import com.obdenix.sab.event.EventContext;
import com.obdenix.sab.event.IApplicationListener;
import com.obdenix.sab.event.exception.EventException;
import com.obdenix.sab.usermgr.IConfiguration;
import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.UserMgrException;
import com.obdenix.sab.usermgr.UserStatus;
import com.obdenix.sab.usermgr.event.UserAfterRegistEvent;
import com.obdenix.sab.usermgr.event.UserBeforeDeleteEvent;
import com.obdenix.sab.usermgr.event.UserBeforeLogonEvent;
import com.obdenix.sab.usermgr.event.UserBeforeRegistEvent;
import com.obdenix.sab.usermgr.event.UserEventBean;
import com.obdenix.sab.usermgr.impl.ConfigurationSpringFactoryBean;
import com.obdenix.sab.usermgr.impl.DefaultPasswordVerifierImpl;
import com.obdenix.sab.usermgr.impl.DefaultVerifyCodeResolver;
import com.obdenix.sab.usermgr.impl.MD5PasswordEncrypter;
import com.obdenix.sab.usermgr.util.HibernateUtil;
import com.obdenix.sab.usermgr.util.UserIdGenerator;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.engine.SessionImplementor;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate.LocalSessionFactoryBean;

public class UserMgrLocalImplTest {

	/**
	 * Static because JUnit creates a new instance for every test. Each start() gets its own
	 * database name (usermgr0, usermgr1, ...), so a second start() within one test begins on empty
	 * tables.
	 */
	private static int dbNo;

	private ConfigurationSpringFactoryBean settings = new ConfigurationSpringFactoryBean();
	private UserMgrLocalImpl mgr;
	private JdbcTemplate db;

	/** The manager wired as a Spring context wires it, on a fresh main DB. */
	private UserMgrLocalImpl start() throws Exception {
		DataSource ds = TestDb.mainDb("usermgr" + (dbNo++));
		db = new JdbcTemplate(ds);
		LocalSessionFactoryBean sfb = new LocalSessionFactoryBean();
		sfb.setDataSource(ds);
		sfb.setMappingResources(new String[] { "com/obdenix/sab/usermgr/local/UserLocalImpl.hbm.xml",
				"com/obdenix/sab/usermgr/local/OnlineInfoLocalImpl.hbm.xml" });
		Properties p = new Properties();
		p.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.Oracle9Dialect");
		sfb.setHibernateProperties(p);
		sfb.afterPropertiesSet();
		SessionFactory sf = (SessionFactory) sfb.getObject();
		// Settings are read here. Later changes reach the manager only by repeating this call and
		// setConfig, as the background test does.
		settings.afterPropertiesSet();
		mgr = new UserMgrLocalImpl();
		mgr.setConfig((IConfiguration) settings.getObject());
		mgr.setHibernateUtil(new HibernateUtil(sf, sf, sfb.getConfiguration()));
		mgr.setPwdEncrypter(new MD5PasswordEncrypter());
		mgr.setPwdVerifier(new DefaultPasswordVerifierImpl());
		mgr.setVerifyCodeResolver(new DefaultVerifyCodeResolver());
		mgr.afterPropertiesSet();
		return mgr;
	}

	@After
	public void stop() throws Exception {
		if (mgr != null) {
			mgr.destroy();
		}
		Field f = EventContext.class.getDeclaredField("listenerMap");
		f.setAccessible(true);
		((Map) f.get(EventContext.getInstance())).clear();
	}

	@Test
	public void registersLogsOnChecksAndLogsOff() throws Exception {
		settings.setStartBackgroundThread(false);
		start();
		// On register the name is trimmed and lower-cased, lookups ignore case, and the id is
		// U00000 followed by three digits.
		IUser user = mgr.registerUser(" Alice ", "secret1", "first user");
		assertTrue(user.getUserId().matches("U00000\\d\\d\\d"));
		assertEquals("alice", mgr.getUserById(user.getUserId()).getName());
		assertEquals(UserStatus.NORMAL, mgr.getUserByName("ALICE").getStatus());
		mgr.logon("alice", "secret1", "pc1");
		mgr.checkSession("alice", "pc1");
		assertTrue(mgr.getOnlineInfoById(user.getUserId()).isOnline());
		assertEquals(1, mgr.getOnlineUsers().size());
		mgr.logoff(user, "pc1");
		assertFalse(mgr.getOnlineInfoById(user.getUserId()).isOnline());
		assertEquals(1, mgr.getAllUsers().size());
	}

	/**
	 * Passes only when call throws UserMgrException with the given code. The AssertionError from
	 * fail is an Error, so neither catch swallows it; any other exception is rethrown wrapped as a
	 * failure.
	 */
	private static void assertFails(String code, Call call) {
		try {
			call.run();
			fail("expected error " + code);
		} catch (UserMgrException e) {
			assertEquals(code, e.getErrorCode());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so the lambdas can call manager methods
	 * directly.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * LASTCHECKTIME lives in UM_ONLINEINFO and every other column in UM_USER, both keyed by
	 * USERID. For example, minutesAgo 31 gives now minus 1,860,000 ms; 60000L keeps the product in
	 * long arithmetic.
	 */
	private void setOld(String column, String userName, int minutesAgo) {
		String table = column.equals("LASTCHECKTIME") ? "UM_ONLINEINFO" : "UM_USER";
		db.update("update " + table + " set " + column + " = ? where USERID = ?", new Object[] {
				new java.sql.Timestamp(System.currentTimeMillis() - minutesAgo * 60000L),
				mgr.getUserByName(userName).getUserId() });
	}

	@Test
	public void registerRules() throws Exception {
		settings.setStartBackgroundThread(false);
		settings.setMinUserNameLength(3);
		settings.setMinPasswordLength(4);
		settings.setPasswordLevel(3);
		settings.setEncryptPassword(true);
		start();
		IUser user = mgr.registerUser("bob", "Secret1", null);
		// With encryptPassword on, the column holds the encrypter's output rather than the plain
		// password. The logon at the end shows that the typed password is encrypted before
		// comparing.
		assertEquals(new MD5PasswordEncrypter().encryptPassword("Secret1"),
				db.queryForObject("select PASSWORD from UM_USER where USERID = ?", new Object[] { user.getUserId() }, String.class));
		assertTrue(mgr.checkUserNameExist("bob"));
		assertTrue(mgr.checkUserNameExist(" Bob "));
		// 0007 is for a name already taken in another case, and 0003 for a two-letter name under
		// minimum 3. 0005 is for a three-character password under minimum 4, and 0006 for a
		// password level 3 refuses while Secret1 passes.
		assertFails("0007", () -> mgr.registerUser("BOB", "Secret2", null));
		assertFails("0003", () -> mgr.registerUser("bo", "Secret2", null));
		assertFails("0005", () -> mgr.registerUser("carl", "Se1", null));
		assertFails("0006", () -> mgr.registerUser("carl", "secret2", null));
		mgr.logon("bob", "Secret1", "pc1");
	}

	@Test
	public void logonRules() throws Exception {
		settings.setStartBackgroundThread(false);
		settings.setMaxPwdRetryTimes(2);
		settings.setPwdAvailableDay(1);
		start();
		mgr.registerUser("bob", "pw", null);
		assertFails("0001", () -> mgr.logon("bob", "bad", "pc1"));
		assertFails("0001", () -> mgr.logon("BOB", "bad", "pc1"));
		// A successful logon resets the failure count, so two bad tries after it still leave bob
		// NORMAL.
		mgr.logon("bob", "pw", "pc1");
		assertFails("0001", () -> mgr.logon("bob", "bad", "pc1"));
		assertFails("0001", () -> mgr.logon("BOB", "bad", "pc1"));
		assertEquals(UserStatus.NORMAL, mgr.getUserByName("bob").getStatus());
		// With maxPwdRetryTimes 2, the third failure in a row sets AUTOLOCKED, and from then on
		// even the right password gets 0009. The count spans spellings of the name, since logons
		// ignore case.
		assertFails("0001", () -> mgr.logon("Bob", "bad", "pc1"));
		assertEquals(UserStatus.AUTOLOCKED, mgr.getUserByName("bob").getStatus());
		assertFails("0009", () -> mgr.logon("bob", "pw", "pc1"));
		mgr.setUserStatus(mgr.getUserByName("bob"), UserStatus.LOCEK);
		assertFails("0008", () -> mgr.logon("bob", "pw", "pc1"));
		mgr.setUserStatus(mgr.getUserByName("bob"), UserStatus.NORMAL);
		mgr.logon("bob", "pw", "pc1");
		// Back-dating the password update by two days against a one-day validity makes logon fail
		// with 0010 and moves the user to PASSWORD_OUTOFTIME.
		setOld("PASSWORDUPDATETIME", "bob", 2 * 24 * 60);
		assertFails("0010", () -> mgr.logon("bob", "pw", "pc1"));
		assertEquals(UserStatus.PASSWORD_OUTOFTIME, mgr.getUserByName("bob").getStatus());
		assertFails("0002", () -> mgr.logon("nobody", "pw", "pc1"));
	}

	@Test
	public void clientIdInKickAndNonKickMode() throws Exception {
		settings.setStartBackgroundThread(false);
		settings.setCheckClientId(true);
		settings.setKickMode(false);
		start();
		mgr.registerUser("bob", "pw", null);
		mgr.logon("bob", "pw", "pc1");
		// Without kick mode a second client is refused with 0011, while the same client id in a
		// different case is accepted.
		assertFails("0011", () -> mgr.logon("bob", "pw", "pc2"));
		mgr.logon("bob", "pw", "PC1");

		settings.setKickMode(true);
		settings.setMinOnlineTime(5);
		// A second start() applies kick mode on a new database, which is why bob is registered
		// again.
		start();
		mgr.registerUser("bob", "pw", null);
		mgr.logon("bob", "pw", "pc1");
		assertFails("0011", () -> mgr.logon("bob", "pw", "pc2"));
		// Back-dating the logon by 6 minutes passes minOnlineTime 5, so pc2 may take over. The
		// test expects pc1 to be recorded as the last client and its next check to be refused with
		// 0013.
		db.update("update UM_ONLINEINFO set CURRENTLOGONTIME = ?", new Object[] {
				new java.sql.Timestamp(System.currentTimeMillis() - 6 * 60000L) });
		mgr.logon("bob", "pw", "pc2");
		assertEquals("pc1", mgr.getOnlineInfoById(mgr.getUserByName("bob").getUserId()).getLastClientId());
		assertFails("0013", () -> mgr.checkSession("bob", "pc1"));
	}

	@Test
	public void checkSessionAndLogoff() throws Exception {
		settings.setStartBackgroundThread(false);
		settings.setSessionTimeout(30);
		start();
		IUser bob = mgr.registerUser("bob", "pw", null);
		// 0015 comes both before any logon and after a timeout.
		assertFails("0015", () -> mgr.checkSession("bob", "pc1"));
		mgr.logon("bob", "pw", "pc1");
		// A logoff from a client other than the logged-on one leaves the session online.
		mgr.logoff(bob, "pc2");
		assertTrue(mgr.getOnlineInfoById(bob.getUserId()).isOnline());
		setOld("LASTCHECKTIME", "bob", 10);
		// A check 10 minutes after the last one leaves online time at 10. At 31 minutes, past the
		// 30-minute timeout, the check ends the session without throwing.
		mgr.checkSession("bob", "pc1");
		assertEquals(10, mgr.getOnlineInfoById(bob.getUserId()).getOnlineTime());
		setOld("LASTCHECKTIME", "bob", 31);
		mgr.checkSession("bob", "pc1");
		assertFalse(mgr.getOnlineInfoById(bob.getUserId()).isOnline());
		assertFails("0015", () -> mgr.checkSession("bob", "pc1"));
	}

	@Test
	public void passwordHistoryStatusAndDelete() throws Exception {
		settings.setStartBackgroundThread(false);
		settings.setRecentPwdCount(2);
		start();
		IUser bob = mgr.registerUser("bob", "pw1", null);
		mgr.updateUserPassword(bob, "pw2");
		mgr.updateUserPassword(bob, "pw3");
		// With recentPwdCount 2 and pw3 current, pw2 is among the last two and is refused with
		// 0014. After pw4 it has dropped out and is accepted.
		assertFails("0014", () -> mgr.updateUserPassword(mgr.getUserByName("bob"), "pw2"));
		mgr.updateUserPassword(mgr.getUserByName("bob"), "pw4");
		mgr.updateUserPassword(mgr.getUserByName("bob"), "pw2");
		mgr.logon("bob", "pw2", "pc1");

		mgr.setUserStatus(bob, UserStatus.LOCEK);
		assertEquals(UserStatus.LOCEK, mgr.getUserById(bob.getUserId()).getStatus());
		assertFails("0008", () -> mgr.checkSession("bob", "pc1"));

		mgr.deleteUser(bob);
		assertFalse(mgr.checkUserNameExist("bob"));
		assertFails("0012", () -> mgr.getOnlineInfoById(bob.getUserId()));
	}

	@Test
	public void backgroundPassLogsOffAndUnlocks() throws Exception {
		settings.setSessionTimeout(30);
		settings.setAutoLockTime(10);
		settings.setStartBackgroundThread(false);
		start();
		mgr.registerUser("bob", "pw", null);
		mgr.registerUser("carl", "pw", null);
		mgr.logon("bob", "pw", "pc1");
		// Bob's last check is past the 30-minute timeout and carl's auto-lock is older than
		// autoLockTime 10, so one background pass should log bob off and unlock carl.
		setOld("LASTCHECKTIME", "bob", 31);
		mgr.setUserStatus(mgr.getUserByName("carl"), UserStatus.AUTOLOCKED);
		setOld("STATUSCHANGETIME", "carl", 11);

		settings.setStartBackgroundThread(true);
		settings.afterPropertiesSet();
		mgr.setConfig((IConfiguration) settings.getObject());
		mgr.afterPropertiesSet();
		// Polls up to 100 times at 50 ms intervals, about 5 seconds, for the pass to unlock carl.
		for (int i = 0; i < 100 && mgr.getUserByName("carl").getStatus() != UserStatus.NORMAL; i++) {
			Thread.sleep(50);
		}
		assertEquals(UserStatus.NORMAL, mgr.getUserByName("carl").getStatus());
		assertFalse(mgr.getOnlineInfoById(mgr.getUserByName("bob").getUserId()).isOnline());

		// a session timeout of 0 turns the timeout off
		mgr.destroy();
		mgr.logon("bob", "pw", "pc1");
		setOld("LASTCHECKTIME", "bob", 1);
		mgr.setUserStatus(mgr.getUserByName("carl"), UserStatus.AUTOLOCKED);
		setOld("STATUSCHANGETIME", "carl", 11);
		settings.setSessionTimeout(0);
		settings.afterPropertiesSet();
		mgr.setConfig((IConfiguration) settings.getObject());
		mgr.afterPropertiesSet();
		for (int i = 0; i < 100 && mgr.getUserByName("carl").getStatus() != UserStatus.NORMAL; i++) {
			Thread.sleep(50);
		}
		// Carl's unlock proves a pass ran, so bob staying online comes from the zero timeout, not
		// from an idle thread.
		assertEquals(UserStatus.NORMAL, mgr.getUserByName("carl").getStatus());
		assertTrue(mgr.getOnlineInfoById(mgr.getUserByName("bob").getUserId()).isOnline());
	}

	/**
	 * Every method of the returned session yields a proxy over one real connection from the data
	 * source. Statements from that connection are recorded in made and wrapped in a proxy
	 * implementing only Statement, which runs afterQuery right after executeQuery returns.
	 */
	private SessionImplementor session(final List<Statement> made, final Call afterQuery) throws Exception {
		final Connection conn = db.getDataSource().getConnection();
		return (SessionImplementor) proxy(SessionImplementor.class, (p, m, a) -> proxy(Connection.class, (pc, mc, ac) -> {
			final Object r = mc.invoke(conn, ac);
			if (!(r instanceof Statement)) {
				return r;
			}
			made.add((Statement) r);
			return proxy(Statement.class, (ps, ms, as) -> {
				Object res = ms.invoke(r, as);
				if (ms.getName().equals("executeQuery") && afterQuery != null) {
					afterQuery.run();
				}
				return res;
			});
		}));
	}

	private static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
	}

	/** A second session asks for an id while the first has just read the seed. */
	@Test
	public void idsOfConcurrentSessionsDifferAndStatementsClose() throws Exception {
		settings.setStartBackgroundThread(false);
		start();
		// Both threads share one generator. made is a Vector because both threads add to it, and
		// theirs carries the other thread's id or exception out.
		final UserIdGenerator gen = new UserIdGenerator();
		final List<Statement> made = new Vector<Statement>();
		final Object[] theirs = new Object[1];
		final Thread other = new Thread(() -> {
			try {
				theirs[0] = gen.generate(session(made, null), null);
			} catch (Exception e) {
				theirs[0] = e;
			}
		});
		// The hook starts the second generate after the first has run its query. It then waits at
		// most one second, so the first can finish even if the second is held up; the later join
		// waits without limit.
		Object mine = gen.generate(session(made, () -> {
			other.start();
			other.join(1000);
		}), null);
		other.join();
		// The test expects one statement per generate call, each closed afterwards. The session
		// that queried first must get U000001, and the concurrent one U000002.
		assertEquals(2, made.size());
		for (Statement st : made) {
			assertTrue(st.isClosed());
		}
		assertTrue(mine + " " + theirs[0], mine.toString().startsWith("U000001") && theirs[0].toString().startsWith("U000002"));
	}

	@Test
	public void eventsCarryTheUserAndSyncListenersCanRefuse() throws Exception {
		settings.setStartBackgroundThread(false);
		start();
		final List<UserEventBean> seen = new ArrayList<UserEventBean>();
		final boolean[] refuse = { false };
		// Records every event bean and, once refuse is set, throws EventException to veto the
		// action.
		IApplicationListener listener = new IApplicationListener() {
			public void onEvent(Object eventObject) throws EventException {
				seen.add((UserEventBean) eventObject);
				if (refuse[0]) {
					throw new EventException("refused");
				}
			}
		};
		EventContext ec = EventContext.getInstance();
		ec.registListener(UserBeforeRegistEvent.class.getName(), listener, null);
		ec.registListener(UserAfterRegistEvent.class.getName(), listener, null);
		ec.registListener(UserBeforeLogonEvent.class.getName(), listener, null);
		ec.registListener(UserBeforeDeleteEvent.class.getName(), listener, null);
		IUser bob = mgr.registerUser("bob", "pw", null);
		// The before-register event carries the name, and the after-register event carries the
		// newly assigned id.
		assertEquals("bob", seen.get(0).getUserName());
		assertEquals(bob.getUserId(), seen.get(1).getUserId());

		refuse[0] = true;
		// A refusal surfaces as error 9999 and leaves no trace: carl is not created, bob does not
		// go online, and bob is not deleted.
		assertFails("9999", () -> mgr.registerUser("carl", "pw", null));
		assertFalse(mgr.checkUserNameExist("carl"));
		assertFails("9999", () -> mgr.logon("bob", "pw", "pc1"));
		assertFalse(mgr.getOnlineInfoById(bob.getUserId()).isOnline());
		assertFails("9999", () -> mgr.deleteUser(bob));
		assertTrue(mgr.checkUserNameExist("bob"));
		assertEquals(bob.getUserId(), seen.get(seen.size() - 1).getUserId());
	}
}
