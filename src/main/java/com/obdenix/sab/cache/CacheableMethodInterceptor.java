package com.obdenix.sab.cache;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.web.filter.ExpiresRefreshPolicy;
import com.obdenix.sab.annotation.Cacheable;
import com.obdenix.sab.annotation.PeriodCacheable;

import java.lang.reflect.Method;
import java.util.Properties;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.log4j.Logger;

/**
 * Methods annotated Cacheable or PeriodCacheable return a cached value keyed by method and
 * arguments. All other methods run unchanged.
 */
public class CacheableMethodInterceptor implements
		MethodInterceptor
{

	private static final Logger LOGGER = Logger
			.getLogger(CacheableMethodInterceptor.class);

	private Properties properties = null;

	public CacheableMethodInterceptor(Properties props)
	{
		this.properties = props;
	}

	public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable
	{
		Object _result = null;
		Cacheable _cachable = method.getAnnotation(Cacheable.class);
		PeriodCacheable _periodCachable = method.getAnnotation(PeriodCacheable.class);
		if (_cachable != null || _periodCachable != null)
		{
			LOGGER.debug("cache method:" + method.getName());
			// An annotated void method is not cached: it runs as a plain method.
			if (method.getReturnType() != Void.TYPE)
			{
				// Slot 0 holds the method (class and signature), followed by the arguments. For
				// example, two args give length 4: method, arg0, arg1, and a trailing null. With
				// null args the length is 1.
				Object[] _params = new Object[args == null ? 1 : 2 + args.length];
				_params[0] = method.toString();
				if (args != null)
				{
					System.arraycopy(args, 0, _params, 1, args.length);
				}
				String _key = CacheKeyFactory.genStringKey(_params);
				// Caches are shared per return type. Methods returning the same type share one
				// cache, and the method in the key keeps their entries apart.
				Cache _cache = CacheFactory.getCache(method.getReturnType().getName(), properties);
				try
				{
					// A miss or an expired entry throws NeedsRefreshException. Every path in the
					// catch must then end with putInCache or cancelUpdate for this key.
					_result = _cache.getFromCache(_key);
					LOGGER.debug("Hit!");
				}
				catch (NeedsRefreshException ex)
				{
					LOGGER.debug("Need to refresh!");
					try
					{
						_result = proxy.invokeSuper(obj, args);
					}
					catch (Throwable t)
					{
						// A throwing method releases the key too, so later callers are not blocked.
						_cache.cancelUpdate(_key);
						throw t;
					}
					// A null result is never stored, so the next call runs the method again.
					if (_result == null)
					{
						// 如果函数运行过程中出现异常返回null，则不进行缓存
						LOGGER.debug("Remove from cache!");
						_cache.removeEntry(_key);
						_cache.cancelUpdate(_key);
					}
					else
					{
						LOGGER.debug("Put into cache!");
						if (_periodCachable != null)
						{
							_cache.putInCache(_key, _result, new ExpiresRefreshPolicy(_periodCachable.period()));
						}
						else
						{
							_cache.putInCache(_key, _result);
						}
					}
				}
			}
			else
			{
				_result = proxy.invokeSuper(obj, args);
			}
		}
		else
		{
			_result = proxy.invokeSuper(obj, args);
		}
		return _result;
	}

}
