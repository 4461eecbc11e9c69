package com.obdenix.sab;

/**
 * 具有自述功能的服务的接口
 */

public interface ISelfDescribeService extends ISelfDescribeBean{

	/**
	 * 取得名称
	 * @return 服务名称
	 */
	public String getName();
	/**
	 * Returns a Class object, not a String, despite the Name suffix.
	 */
	public Class getInterfaceName();
}
