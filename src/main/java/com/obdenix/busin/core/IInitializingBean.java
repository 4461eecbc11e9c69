/*
 * Single-method interface that implementers use to hold extra setup in afterPropertySet.
 */
package com.obdenix.busin.core;

/**
 * 将需要由业务中心进行初始化的bean标记为implements IInitializingBean
 * 作为spring bean的业务逻辑类可以在本方法中进行一些额外的配置，比如设置数据库连接、读取其它配置文件等。
 * 
 *
 */
public interface IInitializingBean {

	public void afterPropertySet();
}
