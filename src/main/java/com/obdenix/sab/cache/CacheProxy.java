/*
 * Spring factory bean that wraps a configured target in a cglib subclass whose calls go through
 * CacheableMethodInterceptor, so annotated methods return cached results. setTarget must be called
 * before afterPropertiesSet, which reads the target's class, and getObject returns null until
 * afterPropertiesSet has run.
 */
package com.obdenix.sab.cache;

import java.util.Properties;

import net.sf.cglib.beans.BeanCopier;
import net.sf.cglib.proxy.Enhancer;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class CacheProxy implements FactoryBean, InitializingBean
{

    private Object target = null;
    private Object proxy = null;

    private Properties properties = null;

    public Object getObject() throws Exception
    {
        return proxy;
    }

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
        Enhancer _e = new Enhancer();
        _e.setSuperclass(target.getClass());
        CacheableMethodInterceptor _interceptor = new CacheableMethodInterceptor(properties);
        _e.setCallback(_interceptor);
        proxy = _e.create();
        // The interceptor runs super methods on the proxy instance itself, not on the target, so
        // the target's bean properties are copied into the proxy; only properties with a getter on
        // the target and a setter on the proxy are copied.
        BeanCopier _copyer = BeanCopier.create(target.getClass(), proxy.getClass(), false);
        _copyer.copy(target, proxy, null);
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
