package com.obdenix.sab.common;

/**
 * Exposes an error code. CodeUtil reads getCode from an exception's cause chain.
 */
public interface ICode {
	/**
	 * 获取系统标识
	 * @return 系统标识
	 */
	public String getModualCode();
	/**
	 * 获取子系统标识
	 * @return 子系统标识
	 */
	public String getSubModualCode();
	/**
	 * 获取错误代码
	 * @return 错误代码
	 */
	public String getErrorCode();
	/**
	 * 获取组合的代码
	 * @return 代码
	 */
	public String getCode();
}
