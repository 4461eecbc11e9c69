package com.obdenix.sab;

/**
 * 具有自述(getDescription())功能的Bean(或者JavaBean，POJO)接口
 */
public interface ISelfDescribeBean {
	/**
	 * 获得Bean自我描述
	 * @return 自我描述
	 */
	public String getDescription();
}
