/*
 * Spring bean that, once its properties are set, loads targetClassName and invokes its public
 * static targetInitMethod with the elements of argList as arguments.
 */
package com.obdenix.sab.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;

/**
 * 在Spring初始化时调用指定类的静态初始化方法
 * 
 * 
 */
public class SpringInitializerUtil implements InitializingBean {
	private String targetClassName;

	private List argList;

	private String targetInitMethod;

	private boolean called = false;

	public void init() throws Exception {
		// The called flag makes repeated calls, such as afterPropertiesSet plus a configured
		// init-method, run the target only once.
		if (called) {
			return;
		}
		called = true;

		Class target = Class.forName(this.targetClassName);
		if (argList == null) {
			argList = new ArrayList();
		}
		Class[] argsTypes = new Class[argList.size()];

		for (int i = 0; i < argList.size(); i++) {
			// Parameter types are the arguments' runtime classes, so an Integer argument matches
			// only a method declared with Integer, not int or Number, and a null element throws
			// NullPointerException.
			argsTypes[i] = argList.get(i).getClass();
		}

		Method method = target.getMethod(this.targetInitMethod, argsTypes);

		// A null receiver works only because the target method is static.
		method.invoke(null, argList.toArray());
	}

	public List getArgList() {
		return argList;
	}

	public void setArgList(List argList) {
		this.argList = argList;
	}

	public void setTargetClassName(String targetClassName) {
		this.targetClassName = targetClassName;
	}

	public void setTargetInitMethod(String targetInitMethod) {
		this.targetInitMethod = targetInitMethod;
	}

	public String getTargetClassName() {
		return targetClassName;
	}

	public String getTargetInitMethod() {
		return targetInitMethod;
	}

	public void afterPropertiesSet() throws Exception {
		this.init();
	}
}
