/*
 * Manages local user accounts: registration, logon, session checks, logoff, deletion, status
 * changes and password updates, with accounts and online records persisted through the Hibernate
 * helper. Most public operations publish a before event, whose failure aborts the operation, and
 * an after event, whose failure is only logged. Logon and session checks share the config object
 * and the in-memory retry counter map. After Spring sets the properties, afterPropertiesSet may
 * start a background thread that runs run() to log off idle sessions and unlock auto-locked users;
 * destroy interrupts it.
 */
package com.obdenix.sab.usermgr.local;

import com.obdenix.sab.event.EventContext;
import com.obdenix.sab.usermgr.IConfiguration;
import com.obdenix.sab.usermgr.IOnlineInfo;
import com.obdenix.sab.usermgr.IPasswordEncrypter;
import com.obdenix.sab.usermgr.IPasswordVerifier;
import com.obdenix.sab.usermgr.IUser;
import com.obdenix.sab.usermgr.IUserMgr;
import com.obdenix.sab.usermgr.IVerifyCodeResolver;
import com.obdenix.sab.usermgr.PasswordLevel;
import com.obdenix.sab.usermgr.UserMgrErrorCode;
import com.obdenix.sab.usermgr.UserMgrException;
import com.obdenix.sab.usermgr.UserStatus;
import com.obdenix.sab.usermgr.event.UserAfterDeleteEvent;
import com.obdenix.sab.usermgr.event.UserAfterLogoffEvent;
import com.obdenix.sab.usermgr.event.UserAfterLogonEvent;
import com.obdenix.sab.usermgr.event.UserAfterRegistEvent;
import com.obdenix.sab.usermgr.event.UserBeforeDeleteEvent;
import com.obdenix.sab.usermgr.event.UserBeforeLogoffEvent;
import com.obdenix.sab.usermgr.event.UserBeforeLogonEvent;
import com.obdenix.sab.usermgr.event.UserBeforeRegistEvent;
import com.obdenix.sab.usermgr.util.HibernateUtil;
import com.obdenix.sab.usermgr.util.UserStatusType;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * 本地用户管理器实现
 */
public class UserMgrLocalImpl implements IUserMgr,Runnable,InitializingBean{
	
	protected static final Logger LOGGER = Logger.getLogger(UserMgrLocalImpl.class);
	
	protected static final String HISTORY_PWD_SEPARATOR =",";

	/**
	 * The collaborators and config below are injected through setters and must all be set before
	 * any operation runs, since every method dereferences them without null checks.
	 */
	private IVerifyCodeResolver verifyCodeResolver;
	
	private IPasswordEncrypter pwdEncrypter;
	
	private IPasswordVerifier pwdVerifier;

	private HibernateUtil hibernateUtil;
	
	private IConfiguration config;
	
	public void init(){
	}

	/**
	 * Interrupting the thread either wakes it from Thread.sleep in run(), which ends the loop, or
	 * sets the interrupt flag for the next sleep; if the thread was never started this does
	 * nothing.
	 */
	public void destroy() {
		if(deamonThread != null){
			deamonThread.interrupt();
			LOGGER.info("UserMgr Background Thread Stopped!");
		}
	}

	public IUser registerUser(String userName, String password,String brief) throws UserMgrException {
		//事件发布
		try{
			// A UserMgrException from a listener is rethrown unchanged so it can veto registration
			// with its own code; any other exception is wrapped as OTHER_ERROR.
			EventContext.getInstance().publishEvent(new UserBeforeRegistEvent(userName,password));
		}catch(UserMgrException e){
			throw e;
		}catch(Exception ex){
			throw new UserMgrException(UserMgrErrorCode.OTHER_ERROR,
					"用户注册前事件抛出异常",ex);
		}
		//用户名等信息预处理
		userName = userName.trim().toLowerCase();
		// Names are trimmed and lowercased here and in getUserByName and checkUserNameExist, so "
		// Alice " is stored and looked up as "alice".
		password = password.trim();
		
		//检查用户格式
		checkUserNameFmt(userName);
		//检查密码格式
		checkPasswordFmt(password);
		
		//检查用户是否存在
		if(checkUserNameExist(userName)) {
			throw new UserMgrException(UserMgrErrorCode.USERNAME_ALREADY_EXIST_ERROR,
					"用户名已经存在");
		}
		
		// When encryption is enabled the stored password is the encrypted form, so logon and
		// updateUserPassword must encrypt their input the same way before comparing or storing.
		if(config.isEncryptPassword())
			password = pwdEncrypter.encryptPassword(password);
		
		//保存用户信息
		UserLocalImpl user = new UserLocalImpl();
		user.setBrief(brief);
		user.setName(userName);
		user.setPassword(password);

		Date now = new Date();
		user.setCreateTimeStamp(now);
		user.setUpdateTimeStamp(now);
		user.setStatus(config.getDefaultStatus());
		user.setStatusChangeTime(now);
		user.setPasswordUpdateTime(now);
		// The user is inserted first so that it has an id to copy into the online record created
		// next.
		hibernateUtil.insert(user);
		//创建在线信息对象并保存
		OnlineInfoLocalImpl onlineInfo = new OnlineInfoLocalImpl();
		onlineInfo.setUsedTimes(0);
		onlineInfo.setOnline(false);
		onlineInfo.setUserId(user.getUserId());
		hibernateUtil.insert(onlineInfo);
		LOGGER.info("用户["+userName+"]创建成功");
		//事件发布
		try{
			// Errors from after-registration listeners are logged only; the user is already
			// persisted and is returned regardless.
			EventContext.getInstance().publishEvent(new UserAfterRegistEvent(user));
		}catch(Exception e){
			LOGGER.error("用户注册后事件处理抛出异常",e);
		}
		return user;
	}

	public IUser logon(String userName, String password,String clientId) throws UserMgrException {
		//事件发布
		try{
			EventContext.getInstance().publishEvent(new UserBeforeLogonEvent(userName,password));
		}catch(UserMgrException e){
			throw e;
		}catch(Exception ex){
			throw new UserMgrException(UserMgrErrorCode.OTHER_ERROR,
					"用户登录前事件抛出异常",ex);
		}
		Date now = new Date();
		UserLocalImpl user = (UserLocalImpl)getUserByName(userName.trim());
		// The retry counter map below is keyed by the stored, normalized name, so "Alice" and
		// "alice" share one counter.
		userName = user.getName();
		//检查用户状态
		checkUserStatus(user);
		//密码预处理
		password = password.trim();
		//加密密码
		if(config.isEncryptPassword()){
			password = pwdEncrypter.encryptPassword(password);
			LOGGER.info("密码加密");
		}else{
			LOGGER.info("非加密");
		}
		//验证密码
		if(!pwdVerifier.verifyPassword(user, password)){
			// With a maximum of 3, failures 1 to 3 are stored in the map; the 4th failure gives
			// times 4, which exceeds 3, so the entry is removed and the user is set to AUTOLOCKED.
			// A value of 0 or less turns retry counting off.
			if(config.getMaxPwdRetryTimes() > 0){
				Integer times = retryTimesMap.get(userName);
				times = times == null ? 1 : times + 1;
				if(times > config.getMaxPwdRetryTimes()){
					retryTimesMap.remove(userName);
					user.setStatus(UserStatus.AUTOLOCKED);
					user.setStatusChangeTime(now);
					hibernateUtil.save(user);
					LOGGER.debug("用户["+userName+"]密码重试超过("+config.getMaxPwdRetryTimes()+")次，用户自动锁定");
				}else{
					retryTimesMap.put(userName, times);
				}
			}
			LOGGER.info("用户["+userName+"]密码无效");
			throw new UserMgrException(UserMgrErrorCode.PASSWORD_INVALID_ERROR,
					"密码错误");
		}
		LOGGER.info("密码校验通过！");
		//检查密码可用期
		if(config.getPwdAvailableDay() > 0){
			// The cast to long happens before multiplying, so 90 days gives 90*86400000 =
			// 7,776,000,000 ms without int overflow. If the password was last updated before now
			// minus that span, the status becomes PASSWORD_OUTOFTIME and the second
			// checkUserStatus call throws.
			long time = System.currentTimeMillis() - ((long)config.getPwdAvailableDay()) * 24 * 60 * 60 * 1000;
			if(time > user.getPasswordUpdateTime().getTime()){
				user.setStatus(UserStatus.PASSWORD_OUTOFTIME);
				user.setStatusChangeTime(now);
				hibernateUtil.save(user);
				LOGGER.debug("用户["+userName+"]密码已经过期");
			}
		}
		//检查用户状态
		checkUserStatus(user);
		//登录
		OnlineInfoLocalImpl onlineInfo = (OnlineInfoLocalImpl)getOnlineInfoById(user.getUserId());
		// Only applies when the account is already online with a different client id; the same
		// client id logging on again always passes.
		if(config.isCheckClientId() && onlineInfo.isOnline() && 
				!clientId.equalsIgnoreCase(onlineInfo.getClientId())){
			LOGGER.debug("检查ClientId功能开启，且当前的ClientId与当前已登录者的ClientId不匹配");
			if(!config.isKickMode()){
				LOGGER.debug("当前非踢人模式，不允许["+userName+"]登录");
				throw new UserMgrException(UserMgrErrorCode.USER_ALREADY_ONLINE_ERROR,
						"用户已经由其他位置登录");
			}else{
				LOGGER.debug("当前踢人模式");
				// In kick mode the new logon is refused until the current session has lasted
				// getMinOnlineTime minutes, e.g. 5 minutes = 300,000 ms; after that the old client
				// is replaced by overwriting clientId below.
				if(config.getMinOnlineTime()*60*1000 >
					System.currentTimeMillis() - onlineInfo.getCurrentLogonTime().getTime()){
					LOGGER.debug("用户["+userName+"]未到达最短在线时间，不允许登录");
					throw new UserMgrException(UserMgrErrorCode.USER_ALREADY_ONLINE_ERROR,
					"用户已经由其他位置登录");
				}
			}
		}
		// The previous logon time and client id are shifted into the last* fields before the
		// current ones are overwritten.
		onlineInfo.setLastLogonTime(onlineInfo.getCurrentLogonTime());
		onlineInfo.setCurrentLogonTime(now);
		onlineInfo.setLastCheckTime(now);
		onlineInfo.setOnline(true);
		onlineInfo.setLastClientId(onlineInfo.getClientId());
		onlineInfo.setClientId(clientId);
		onlineInfo.setUsedTimes(onlineInfo.getUsedTimes() + 1);
		
		hibernateUtil.save(onlineInfo);
		//登录成功，清除密码重试次数
		retryTimesMap.remove(userName);
		LOGGER.debug("用户["+userName+"]成功登录");
		//事件发布
		try{
			EventContext.getInstance().publishEvent(new UserAfterLogonEvent(user));
		}catch(Exception e){
			LOGGER.error("用户登录后事件处理抛出异常",e);
		}
		return user;
	}
	
	/**
	 * Throws if the user is offline, has a non-normal status or, when client id checking is on,
	 * presents another client id; otherwise it either ends an expired session or advances the
	 * online time.
	 */
	public void checkSession(String userName, String clientId)throws UserMgrException{
		IUser user = getUserByName(userName);
		OnlineInfoLocalImpl onlineInfo = (OnlineInfoLocalImpl)getOnlineInfoById(user.getUserId());
		//检查用户是否登录
		if(!onlineInfo.isOnline()){
			LOGGER.debug("用户["+user.getName()+"]尚未登录或已经超时");
			throw new UserMgrException(UserMgrErrorCode.USER_NOTLOGON_ERROR,
					"用户["+user.getName()+"]尚未登录或已经超时");
		}
		//检查用户状态
		checkUserStatus(user);
		//checkClientId
		if(config.isCheckClientId() && 
				!clientId.trim().equalsIgnoreCase(onlineInfo.getClientId())){
			LOGGER.debug("用户["+userName+"]的ClientID不匹配");
			throw new UserMgrException(UserMgrErrorCode.CLIENTID_INVALID_ERROR,
					"用户["+userName+"]的ClientId不匹配");
		}
		//检查session超时
		int sessionTimeout = config.getSessionTimeout();
		// A timeout of 30 minutes is 1,800,000 ms; once more time than that has passed since
		// lastCheckTime the session is logged off and the method returns normally instead of
		// throwing.
		if(sessionTimeout > 0 && (sessionTimeout*60*1000) <
				System.currentTimeMillis() - onlineInfo.getLastCheckTime().getTime()){
			//session过期，执行登出
			LOGGER.debug("用户["+userName+"]的session超时");
			logoff(user,onlineInfo.getClientId());
			return;
		}
		int onlineMin = onlineInfo.getOnlineTime();
		// Whole minutes only: 150 seconds since the last check adds 2 minutes, and resetting
		// lastCheckTime to now drops the remaining 30 seconds.
		long elapsedMin = (System.currentTimeMillis() - onlineInfo.getLastCheckTime().getTime())/(60*1000);
		if(elapsedMin > 0){
			//更新在线时长及最后检查时间
			onlineInfo.setOnlineTime(onlineMin + (int)elapsedMin);
			onlineInfo.setLastCheckTime(new Date());
			hibernateUtil.save(onlineInfo);
		}
	}
	
	/**
	 * 用户登出
	 * @param user
	 * @param clientId
	 */
	public void logoff(IUser user,String clientId)throws UserMgrException{
		//事件发布
		try{
			// Unlike registration, logon and deletion, listener failures here never stop the
			// logoff; both events are published even when nothing is changed.
			EventContext.getInstance().publishEvent(new UserBeforeLogoffEvent(user));
		}catch(Exception e){
			LOGGER.error("用户登出前事件处理抛出异常",e);
		}
		OnlineInfoLocalImpl onlineInfo = (OnlineInfoLocalImpl)getOnlineInfoById(user.getUserId());
		if(onlineInfo.isOnline()){
			// A logoff from a client other than the one currently recorded is ignored, so a
			// kicked-out client cannot log off the session that replaced it.
			if(clientId.trim().equalsIgnoreCase(onlineInfo.getClientId())){
				onlineInfo.setOnline(false);
				hibernateUtil.save(onlineInfo);
				LOGGER.debug("用户["+user.getName()+"]登出");
			}else{
				LOGGER.debug("用户["+user.getName()+"]登出请求中的ClientId不匹配，忽略登出请求");
			}
		}else{
			LOGGER.debug("用户["+user.getName()+"]尚未登录，无需登出");
		}
		//事件发布
		try{
			EventContext.getInstance().publishEvent(new UserAfterLogoffEvent(user));
		}catch(Exception e){
			LOGGER.error("用户登出后事件处理抛出异常",e);
		}
	}
	
	public void deleteUser(IUser user)throws UserMgrException{
		// Any IUser that is not a UserLocalImpl is reloaded by id so that a persistent entity is
		// deleted.
		UserLocalImpl userLocal = user instanceof UserLocalImpl ? (UserLocalImpl)user :
			(UserLocalImpl)getUserById(user.getUserId());
		//事件发布
		try{
			EventContext.getInstance().publishEvent(new UserBeforeDeleteEvent(userLocal));
		}catch(UserMgrException e){
			throw e;
		}catch(Exception ex){
			throw new UserMgrException(UserMgrErrorCode.OTHER_ERROR,
					"用户删除前事件抛出异常",ex);
		}
		LOGGER.info("Begin to delete user:"+userLocal.getUserId()+" "+userLocal.getName());
		// The user row is deleted before its online record; the online record is looked up by the
		// same user id.
		hibernateUtil.delete(userLocal);
		hibernateUtil.delete(getOnlineInfoById(user.getUserId()));
		//事件发布
		try{
			// The user has already been deleted, so the after event receives the name and stored
			// password values rather than the entity.
			EventContext.getInstance().publishEvent(new UserAfterDeleteEvent(
					userLocal.getName(),userLocal.getPassword()));
		}catch(Exception e){
			LOGGER.error("用户删除后事件处理抛出异常",e);
		}
	}
	
	/**
	 * 根据用户Id获得用户对象
	 * @param userId
	 * @return
	 * @throws UserMgrException
	 */
	public IUser getUserById(String userId)throws UserMgrException{
		// Returns the first match and throws USERID_INVALID_ERROR on an empty result.
		List<IUser> users = hibernateUtil.query("from UserLocalImpl as o where o.id=?", userId);
		if(users.size() <= 0)
			throw new UserMgrException(UserMgrErrorCode.USERID_INVALID_ERROR,
					"用户Id["+userId+"]不存在");
		return users.get(0);
	}
	
	/**
	 * 根据userName获取用户对象
	 * @param userName
	 * @return
	 * @throws UserMgrException
	 */
	public IUser getUserByName(String userName)throws UserMgrException{
		// Applies the same trim and lowercase as registration so lookups match stored names.
		userName = userName.trim().toLowerCase();
		List<IUser> users = hibernateUtil.query("from UserLocalImpl as o where o.name=?", userName);
		if(users.size() <= 0)
			throw new UserMgrException(UserMgrErrorCode.USERNAME_NOTEXIST_ERROR,
					"用户名["+userName+"]不存在");
		return users.get(0);
	}
	
	/**
	 * 根据userId获取在线状态对象
	 * @param userId
	 * @return
	 * @throws UserMgrException
	 */
	public IOnlineInfo getOnlineInfoById(String userId)throws UserMgrException{
		// Online records are looked up by the user id, matching the userId copied in at
		// registration.
		List<IOnlineInfo> onlineInfos = hibernateUtil.query("from OnlineInfoLocalImpl as o where o.id=?", userId);
		if(onlineInfos.size() <= 0)
			throw new UserMgrException(UserMgrErrorCode.USERID_INVALID_ERROR,
					"用户Id["+userId+"]不存在");
		return onlineInfos.get(0);
	}
	
	/**
	 * Also stamps statusChangeTime, which run() compares against the auto-lock time to decide when
	 * to unlock.
	 */
	public void setUserStatus(IUser user,UserStatus status)throws UserMgrException{
		UserLocalImpl userLocal = user instanceof UserLocalImpl ? (UserLocalImpl)user :
			(UserLocalImpl)getUserById(user.getUserId());
		userLocal.setStatus(status);
		userLocal.setStatusChangeTime(new Date());
		hibernateUtil.save(userLocal);
	}
	
	public void updateUserPassword(IUser user,String newPassword)throws UserMgrException{
		UserLocalImpl userLocal = user instanceof UserLocalImpl ? (UserLocalImpl)user :
			(UserLocalImpl)getUserById(user.getUserId());
		//检查密码格式
		newPassword = newPassword.trim();
		checkPasswordFmt(newPassword);
		if(config.isEncryptPassword()){
			newPassword = pwdEncrypter.encryptPassword(newPassword);
		}
		if(config.getRecentPwdCount() > 0){
			//用了加密则保存数据库中的是加密过的密码，如果没用则保存的是明文，只有在进行比较时加密一下即可
			String historyPwdList = userLocal.getHistoryPwdList();
			historyPwdList = historyPwdList == null ? "" : historyPwdList;
			// History entries are always in encrypted form: when encryption is on newPassword is
			// already encrypted, otherwise it is encrypted here only for the history.
			String toCheck = config.isEncryptPassword() ? newPassword : 
				pwdEncrypter.encryptPassword(newPassword);
			if(historyPwdList.contains(toCheck)){
				LOGGER.debug("用户["+user.getName()+"]的新密码与历史密码重复");
				throw new UserMgrException(UserMgrErrorCode.PASSWORD_CONFLICT_ERROR,
						"用户["+user.getName()+"]的新密码与历史密码重复");
			}
			if(historyPwdList.length() != 0){
				historyPwdList +=HISTORY_PWD_SEPARATOR;
			}
			historyPwdList = historyPwdList + (config.isEncryptPassword() ? newPassword : 
				pwdEncrypter.encryptPassword(newPassword));
			// Drops the oldest entries from the front until at most getRecentPwdCount remain; with
			// a count of 2 and history "a,b", adding c gives "a,b,c" and then "b,c".
			while(historyPwdList.split(HISTORY_PWD_SEPARATOR).length > config.getRecentPwdCount()){
				historyPwdList = historyPwdList.substring(historyPwdList.indexOf(HISTORY_PWD_SEPARATOR) + 1);
			}
			userLocal.setHistoryPwdList(historyPwdList);
		}
		
		// The stored password follows the encryption setting, and passwordUpdateTime restarts the
		// expiry span checked during logon.
		userLocal.setPassword(newPassword);
		userLocal.setPasswordUpdateTime(new Date());
		hibernateUtil.save(userLocal);
		LOGGER.debug("用户["+user.getName()+"]修改成功");
	}
	
	public String genVerifyCode(IUser user)throws UserMgrException{
		return verifyCodeResolver.genVerifyCode(user.getUserId());
	}
	
	public boolean verifyCode(String userName,String verifyCode)throws UserMgrException{
		IUser user = getUserByName(userName);
		return verifyCodeResolver.verifyCode(user.getUserId(), verifyCode);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<IUser> getOnlineUsers() throws UserMgrException {
		// The boolean true binds to the online parameter, so only users whose online record is
		// marked online are returned, sorted by name.
		return hibernateUtil.query("from UserLocalImpl as u where u.id in ( " +
				"select o.id from OnlineInfoLocalImpl as o where o.online=? )" +
				"order by u.name asc",true);
	}
	
	public List<IUser> getAllUsers()throws UserMgrException{
		return hibernateUtil.query("from UserLocalImpl order by name asc");
	}

	
	/**
	 * 检查用户名是否已经存在
	 * @param userName
	 * @return
	 * @throws UserMgrException
	 */
	public boolean checkUserNameExist(String userName) throws UserMgrException {
		return hibernateUtil.query(
				"from UserLocalImpl as u where u.name=?",
				userName.trim().toLowerCase()).size() > 0;
	}
	/**
	 * 用户名格式校验
	 * @param userName
	 */
	protected void checkUserNameFmt(String userName)throws UserMgrException{
		// The length is the byte count in the platform default charset, so a multi-byte character
		// counts as more than one; a minimum of 0 or less disables the check.
		if(config.getMinUserNameLength() > 0 && 
				(userName.getBytes().length < config.getMinUserNameLength())){
			throw new UserMgrException(UserMgrErrorCode.USERNAME_TOOSHORT_ERROR,
					"用户名长度小于指定长度["+config.getMinUserNameLength()+"]");
		}
	}
	
	/**
	 * 密码校验
	 * @param password
	 */
	protected void checkPasswordFmt(String password)throws UserMgrException{
		if(config.getMinPasswordLength() > 0 && 
				password.getBytes().length < config.getMinPasswordLength()){
			throw new UserMgrException(UserMgrErrorCode.PASSWORD_TOOSHORT_ERROR,
					"密码长度太短");
		}
		// Counts the character classes present (uppercase, lowercase, digit), e.g. "Abc123" scores
		// 3 and "abc" scores 1, and rejects scores below the configured level's int value; LOW
		// skips the check.
		if(config.getPasswordLevel() != PasswordLevel.LOW){
			int level = 0;
			if (Pattern.matches(".*[A-Z]+.*", password)) {
	            level++;
			}
			if (Pattern.matches(".*[a-z]+.*", password)) {
	            level++;
			}
			if (Pattern.matches(".*\\d+.*", password)) {
	            level++;
			}
			if(level < config.getPasswordLevel().getIntValue()){
				throw new UserMgrException(UserMgrErrorCode.PASSWORD_LEVEL_ERROR,
						"密码安全级别不足");
			}
		}
	}
	
	/**
	 * 检查用户的状态
	 * @param user
	 */
	protected void checkUserStatus(IUser user){
		// NORMAL passes, the three listed states throw their matching error code, and any status
		// not listed falls through and passes.
		switch(user.getStatus()){
			case NORMAL:
				break;
			case LOCEK:
				LOGGER.debug("用户["+user.getName()+"]当前被锁定");
				throw new UserMgrException(UserMgrErrorCode.USER_LOCKED_ERROR,
						"用户锁定");
			case AUTOLOCKED :
				LOGGER.debug("用户["+user.getName()+"]当前被自动锁定");
				throw new UserMgrException(UserMgrErrorCode.USER_AUTOLOCKED_ERROR,
						"用户自动锁定");	
			case PASSWORD_OUTOFTIME :
				LOGGER.debug("用户["+user.getName()+"]密码过期");
				throw new UserMgrException(UserMgrErrorCode.PASSWORD_OUTOFTIME_ERROR,
						"用户密码过期");
		}
	}
	
	/**
	 * 后台操作，清除过期会话、自动解锁过期的自动锁定用户
	 */
	public void run() {
		
		// Loops until interrupted during sleep; each pass logs off idle sessions and then unlocks
		// expired auto-locks.
		while(true){
			Calendar c = Calendar.getInstance();
			// The calendar is moved back by the session timeout to give the idle cutoff; with a
			// timeout of 30 minutes, records with lastCheckTime older than now minus 30 minutes
			// are logged off.
			c.add(Calendar.MINUTE, - config.getSessionTimeout());
			//会话超时为0表示不检查超时
			if(config.getSessionTimeout() > 0){
				@SuppressWarnings("unchecked")
				List<OnlineInfoLocalImpl> onlineUsers = (List<OnlineInfoLocalImpl>)hibernateUtil.query(
						"from OnlineInfoLocalImpl as o where o.online=? and o.lastCheckTime<?",
						new Object[]{true,c.getTime()});
				for(OnlineInfoLocalImpl online : onlineUsers){
					try{
						IUser user = getUserById(online.getUserId());
						LOGGER.debug("用户["+user.getName()+"]会话超时，自动设置下线");
						// Failures are logged per user so one bad record does not stop the rest of
						// the pass.
						logoff(user,online.getClientId());
					}catch(UserMgrException e){
						LOGGER.error("设置用户超时退出失败："+e.getMessage());
					}
				}
			}
			// Undoes the session offset and moves back by the auto-lock time instead; with 60
			// minutes, users auto-locked at least an hour ago become NORMAL.
			c.add(Calendar.MINUTE, config.getSessionTimeout());
			c.add(Calendar.MINUTE, - config.getAutoLockTime());
			try {
				@SuppressWarnings("unchecked")
				List<UserLocalImpl> users = (List<UserLocalImpl>)hibernateUtil.query(
						"from UserLocalImpl as u where u.status=? and u.statusChangeTime <= ?",
						new Object[]{UserStatus.AUTOLOCKED,c.getTime()},
						new Type[] {Hibernate.custom(UserStatusType.class),Hibernate.TIMESTAMP});
				for(UserLocalImpl user : users){
					LOGGER.debug("用户["+user.getName()+"]解除自动锁定状态");
					setUserStatus(user, UserStatus.NORMAL);
				}
			} catch (HibernateException e) {
				e.printStackTrace();
			}
			try {
				// The default checkTime of 3 gives a pause of 180,000 ms between passes.
				Thread.sleep(checkTime*60*1000);
			} catch (InterruptedException e) {
				LOGGER.debug("UserMgr检查线程结束");
				break;
			}
		}
	}	
	//存储各用户名的密码重试次数
	private Map<String,Integer> retryTimesMap = Collections.synchronizedMap(new HashMap<String,Integer>());

	public IPasswordEncrypter getPwdEncrypter() {
		return pwdEncrypter;
	}
	public void setPwdEncrypter(IPasswordEncrypter pwdEncrypter) {
		this.pwdEncrypter = pwdEncrypter;
	}
	public IPasswordVerifier getPwdVerifier() {
		return pwdVerifier;
	}
	public void setPwdVerifier(IPasswordVerifier pwdVerifier) {
		this.pwdVerifier = pwdVerifier;
	}

	public IVerifyCodeResolver getVerifyCodeResolver() {
		return verifyCodeResolver;
	}
	public void setVerifyCodeResolver(IVerifyCodeResolver verifyCodeResolver) {
		this.verifyCodeResolver = verifyCodeResolver;
	}
	public HibernateUtil getHibernateUtil() {
		return hibernateUtil;
	}
	public void setHibernateUtil(HibernateUtil hibernateUtil) {
		this.hibernateUtil = hibernateUtil;
	}

	public IConfiguration getConfig() {
		return config;
	}
	public void setConfig(IConfiguration config) {
		this.config = config;
	}

	/**
	 * Minutes between background passes; it is read by run() each time it sleeps, so changes take
	 * effect on the next pause.
	 */
	protected int checkTime = 3;
	
	/**
	 * 检查间隔时间，单位：分钟
	 */
	public int getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(int checkTime) {
		this.checkTime = checkTime;
	}
	
	/**
	 * 在所有外部属性设置完成后调用，进行资源初始化
	 * @throws Exception
	 */
	public void afterPropertiesSet() throws Exception{
		// The thread is created only when the config enables it; otherwise deamonThread stays null
		// and destroy does nothing.
		if(config.isStartBackgroundThread()){
			deamonThread = new Thread(this);
			deamonThread.start();
			LOGGER.info("UserMgr启动成功，检查线程启动，检查间隔["+checkTime+"]分钟");
		}
	}
	
	private Thread deamonThread;

}
