/*
 * Spring factory bean that builds a Spring AOP proxy around the configured target, with a
 * CachableAdvisor created from the given properties. The proxy delegates calls to the target
 * instance, so no state has to be copied. setTarget must be called before afterPropertiesSet.
 */
package com.obdenix.sab.cache;

import java.util.Properties;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class CacheProxy2 implements FactoryBean, InitializingBean
{

	private Object target = null;
	private Object proxy = null;

	private Properties properties = null;

	public Object getObject() throws Exception
	{
		return proxy;
	}

	@SuppressWarnings("unchecked")
	public Class getObjectType()
	{
		Class _result = null;
		if (proxy != null)
		{
			_result = proxy.getClass();
		}
		else if (target != null)
		{
			_result = target.getClass();
		}
		return _result;
	}

	public boolean isSingleton()
	{
		return true;
	}

	public void afterPropertiesSet() throws Exception
	{
	    CachableAdvisor advisor = new CachableAdvisor(properties);

        ProxyFactory pf = new ProxyFactory();
        pf.setTarget(target);
        pf.addAdvisor(advisor);
        // Optimize lets Spring choose a class-based proxy even when the target implements
        // interfaces.
        pf.setOptimize(true);
        proxy = pf.getProxy();

	}

	public void setTarget(Object target)
	{
		this.target = target;
	}

	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}
}
