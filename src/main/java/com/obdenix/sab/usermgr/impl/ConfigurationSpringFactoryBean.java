/*
 * Spring factory bean that publishes a single IConfiguration. Spring fills the int and boolean
 * properties through the setters and then calls afterPropertiesSet. That method builds a
 * ConfigurationImpl, copies each value across, logs most of them and turns the status and level
 * ints into enums. getObject returns that built object, so it is null if read before
 * afterPropertiesSet. Setter calls made after that point change only this bean's fields, not the
 * configuration already built.
 */
package com.obdenix.sab.usermgr.impl;

import com.obdenix.sab.usermgr.IConfiguration;
import com.obdenix.sab.usermgr.PasswordLevel;
import com.obdenix.sab.usermgr.UserStatus;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class ConfigurationSpringFactoryBean implements FactoryBean, InitializingBean {
	private ConfigurationImpl config = null;

	private static final Logger LOGGER = Logger.getLogger(ConfigurationSpringFactoryBean.class);

	public Object getObject() throws Exception {
		return config;
	}

	/**
	 * Declares IConfiguration rather than ConfigurationImpl, so a lookup by type matches the
	 * interface.
	 */
	@SuppressWarnings("rawtypes")
	public Class getObjectType() {
		return IConfiguration.class;
	}

	/**
	 * Returning true lets the container keep the one ConfigurationImpl and hand the same instance
	 * to every consumer.
	 */
	public boolean isSingleton() {
		return true;
	}

	/**
	 * The copying has to happen here, after all setters have run, because the values are read at
	 * this moment. The ints pass through without range checks, so a negative sessionTimeout, for
	 * example, is kept as it is.
	 */
	public void afterPropertiesSet() throws Exception {
		config = new ConfigurationImpl();
		LOGGER.debug("自动锁定时间[" + getAutoLockTime() + "]分钟");
		config.setAutoLockTime(this.autoLockTime);
		LOGGER.debug("默认用户状态[" + getDefaultStatus() + "]");
		// fromInt rejects any value other than 1, 3, 4 or 5. For example, 2 throws
		// IllegalArgumentException, which propagates out of this method and stops the remaining
		// copies.
		config.setDefaultStatus(UserStatus.fromInt(this.defaultStatus));
		LOGGER.debug("是否加密密码[" + encryptPassword + "]");
		config.setEncryptPassword(this.encryptPassword);
		LOGGER.info("是否启动后台自动检查Thread[" + startBackgroundThread + "]");
		config.setStartBackgroundThread(this.startBackgroundThread);
		LOGGER.debug("是否检查客户Id[" + checkClientId + "]");
		config.setCheckClientId(this.checkClientId);
		LOGGER.debug("是否踢人模式[" + kickMode + "]");
		config.setKickMode(this.kickMode);
		LOGGER.debug("最短在线时间[" + minOnlineTime + "]分钟");
		config.setMinOnlineTime(this.minOnlineTime);
		LOGGER.debug("密码最短长度[" + minPasswordLength + "]字节");
		config.setMinPasswordLength(this.minPasswordLength);
		// minUserNameLength is copied without a log line.
		config.setMinUserNameLength(this.minUserNameLength);
		LOGGER.debug("密码安全级别[" + passwordLevel + "]");
		// Follows the same rule as defaultStatus: only 1, 2 or 3 are accepted, and any other int
		// throws before the later fields are copied.
		config.setPasswordLevel(PasswordLevel.fromInt(this.passwordLevel));

		LOGGER.debug("密码有效期[" + pwdAvailableDay + "]天");
		config.setPwdAvailableDay(this.pwdAvailableDay);
		LOGGER.debug("最近密码历史[" + recentPwdCount + "]次");
		config.setRecentPwdCount(this.recentPwdCount);
		LOGGER.debug("会话超时时间[" + sessionTimeout + "]分钟");
		config.setSessionTimeout(this.sessionTimeout);
		LOGGER.debug("密码最多重试次数[" + maxPwdRetryTimes + "]次");
		config.setMaxPwdRetryTimes(this.maxPwdRetryTimes);
	}

	/**
	 * These defaults apply when Spring sets no value. The log message labels sessionTimeout in
	 * minutes, so 60 is one hour.
	 */
	private int sessionTimeout = 60;

	/**
	 * Logged in minutes, like autoLockTime.
	 */
	private int minOnlineTime = 5;

	/**
	 * kickMode and startBackgroundThread default to true, while encryptPassword and checkClientId
	 * default to false.
	 */
	private boolean kickMode = true;

	private boolean startBackgroundThread = true;

	/**
	 * Held as an int so it can be set from plain configuration; the default 1 maps to NORMAL
	 * through fromInt.
	 */
	private int defaultStatus = UserStatus.NORMAL.getIntValue();

	/**
	 * pwdAvailableDay, minUserNameLength, recentPwdCount, minPasswordLength, autoLockTime and
	 * maxPwdRetryTimes all default to 0 and are copied unchanged.
	 */
	private int pwdAvailableDay = 0;

	private int pwdAvailableDayWarning = 0;

	private int minUserNameLength = 0;

	private int recentPwdCount = 0;

	private int minPasswordLength = 0;

	private int autoLockTime = 0;

	private boolean encryptPassword = false;

	/**
	 * The default 1 maps to LOW through fromInt.
	 */
	private int passwordLevel = PasswordLevel.LOW.getIntValue();

	private int maxPwdRetryTimes = 0;

	private boolean checkClientId = false;

	/**
	 * These getters and setters expose the raw property values for Spring. The enum-typed view
	 * exists only in ConfigurationImpl.
	 */
	public int getAutoLockTime() {
		return autoLockTime;
	}

	public void setAutoLockTime(int autoLockTime) {
		this.autoLockTime = autoLockTime;
	}

	public int getDefaultStatus() {
		return defaultStatus;
	}

	public void setDefaultStatus(int defaultStatus) {
		this.defaultStatus = defaultStatus;
	}

	public boolean isEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(boolean encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public boolean isKickMode() {
		return kickMode;
	}

	public void setStartBackgroundThread(boolean startBackgroundThread) {
		this.startBackgroundThread = startBackgroundThread;
	}

	public void setKickMode(boolean kickMode) {
		this.kickMode = kickMode;
	}

	public int getMinOnlineTime() {
		return minOnlineTime;
	}

	public void setMinOnlineTime(int minOnlineTime) {
		this.minOnlineTime = minOnlineTime;
	}

	public int getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public int getMinUserNameLength() {
		return minUserNameLength;
	}

	public void setMinUserNameLength(int minUserNameLength) {
		this.minUserNameLength = minUserNameLength;
	}

	public int getPasswordLevel() {
		return passwordLevel;
	}

	public void setPasswordLevel(int passwordLevel) {
		this.passwordLevel = passwordLevel;
	}

	public int getPwdAvailableDay() {
		return pwdAvailableDay;
	}

	public void setPwdAvailableDay(int pwdAvailableDay) {
		this.pwdAvailableDay = pwdAvailableDay;
	}

	public int getPwdAvailableDayWarning() {
		return pwdAvailableDayWarning;
	}

	public void setPwdAvailableDayWarning(int pwdAvailableDayWarning) {
		this.pwdAvailableDayWarning = pwdAvailableDayWarning;
	}

	public int getRecentPwdCount() {
		return recentPwdCount;
	}

	public void setRecentPwdCount(int recentPwdCount) {
		this.recentPwdCount = recentPwdCount;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getMaxPwdRetryTimes() {
		return maxPwdRetryTimes;
	}

	public void setMaxPwdRetryTimes(int maxPwdRetryTimes) {
		this.maxPwdRetryTimes = maxPwdRetryTimes;
	}

	public boolean isCheckClientId() {
		return checkClientId;
	}

	public void setCheckClientId(boolean checkClientId) {
		this.checkClientId = checkClientId;
	}

	/**
	 * Plain holder for the resolved settings, returned as IConfiguration. It keeps enums instead
	 * of ints and does no validation. Its setters stay public, so any code holding the concrete
	 * type can still change values after it is built.
	 */
	public static class ConfigurationImpl implements IConfiguration {
		private int sessionTimeout;
		private int minOnlineTime;
		private boolean kickMode;
		/**
		 * This is the only field with a non-default initial value. afterPropertiesSet overwrites
		 * it anyway, so it matters only for instances built directly.
		 */
		private boolean startBackgroundThread = true;
		/**
		 * Stays null until setDefaultStatus is called; the same holds for passwordLevel.
		 */
		private UserStatus defaultStatus;
		private int pwdAvailableDay;
		private int pwdAvailableWarningDay;
		private boolean checkClientId;
		private int minUserNameLength;
		private int recentPwdCount;
		private int minPasswordLength;

		private int autoLockTime;
		private boolean encryptPassword;
		private PasswordLevel passwordLevel;
		private int maxPwdRetryTimes;

		public int getAutoLockTime() {
			return autoLockTime;
		}

		public void setAutoLockTime(int autoLockTime) {
			this.autoLockTime = autoLockTime;
		}

		public UserStatus getDefaultStatus() {
			return defaultStatus;
		}

		public void setDefaultStatus(UserStatus defaultStatus) {
			this.defaultStatus = defaultStatus;
		}

		public boolean isEncryptPassword() {
			return encryptPassword;
		}

		public void setEncryptPassword(boolean encryptPassword) {
			this.encryptPassword = encryptPassword;
		}

		public boolean isKickMode() {
			return kickMode;
		}

		public void setKickMode(boolean kickMode) {
			this.kickMode = kickMode;
		}

		public int getMinOnlineTime() {
			return minOnlineTime;
		}

		public void setMinOnlineTime(int minOnlineTime) {
			this.minOnlineTime = minOnlineTime;
		}

		public int getMinPasswordLength() {
			return minPasswordLength;
		}

		public void setMinPasswordLength(int minPasswordLength) {
			this.minPasswordLength = minPasswordLength;
		}

		public int getMinUserNameLength() {
			return minUserNameLength;
		}

		public void setMinUserNameLength(int minUserNameLength) {
			this.minUserNameLength = minUserNameLength;
		}

		public PasswordLevel getPasswordLevel() {
			return passwordLevel;
		}

		public void setPasswordLevel(PasswordLevel passwordLevel) {
			this.passwordLevel = passwordLevel;
		}

		public int getPwdAvailableDay() {
			return pwdAvailableDay;
		}

		public void setPwdAvailableDay(int pwdAvailableDay) {
			this.pwdAvailableDay = pwdAvailableDay;
		}

		public int getPwdAvailableWarningDay() {
			return pwdAvailableWarningDay;
		}

		public void setPwdAvailableWarningDay(int pwdAvailableWarningDay) {
			this.pwdAvailableWarningDay = pwdAvailableWarningDay;
		}

		public int getRecentPwdCount() {
			return recentPwdCount;
		}

		public void setRecentPwdCount(int recentPwdCount) {
			this.recentPwdCount = recentPwdCount;
		}

		public int getSessionTimeout() {
			return sessionTimeout;
		}

		public void setSessionTimeout(int sessionTimeout) {
			this.sessionTimeout = sessionTimeout;
		}

		public int getMaxPwdRetryTimes() {
			return maxPwdRetryTimes;
		}

		public void setMaxPwdRetryTimes(int maxPwdRetryTimes) {
			this.maxPwdRetryTimes = maxPwdRetryTimes;
		}

		public boolean isCheckClientId() {
			return checkClientId;
		}

		public void setCheckClientId(boolean checkClientId) {
			this.checkClientId = checkClientId;
		}

		public boolean isStartBackgroundThread() {
			return startBackgroundThread;
		}

		public void setStartBackgroundThread(boolean startBackgroundThread) {
			this.startBackgroundThread = startBackgroundThread;
		}
	}
}
