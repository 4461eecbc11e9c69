/*
 * Caches return values of methods annotated Cacheable or PeriodCacheable in OSCache caches, one
 * cache per return type name. Unannotated and void methods go straight to the delegate through
 * super.invoke. On a miss the method runs. A null result clears the key, and a non-null result is
 * stored, with an expiry policy when PeriodCacheable is present.
 */
package com.obdenix.sab.cache;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.web.filter.ExpiresRefreshPolicy;
import com.obdenix.sab.annotation.Cacheable;
import com.obdenix.sab.annotation.PeriodCacheable;

import java.lang.reflect.Method;
import java.util.Properties;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.support.DelegatingIntroductionInterceptor;

/**
 * 在对ServiceImpl的方法调用时实际进行cache功能的处理，供spring使用
 *
 */
public class CachableMethodIntroductionInterceptor extends
        DelegatingIntroductionInterceptor {

    private static final Logger LOGGER = Logger.getLogger(CachableMethodIntroductionInterceptor.class);
    //oscache的配置，由构造函数参数传入
    private Properties properties = null;
    
    public CachableMethodIntroductionInterceptor(Properties p) {
        super();
        this.properties = p;
    }

     @Override
     public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        Object[] args = invocation.getArguments();
        Object _result = null;

        Cacheable _cachable = method.getAnnotation(Cacheable.class);
        PeriodCacheable _periodCachable = method.getAnnotation(PeriodCacheable.class);
        // Methods with neither annotation are passed through to the delegate without touching any
        // cache.
        if (_cachable == null && _periodCachable==null) {
            _result = super.invoke(invocation);
        } else {
            LOGGER.debug("cache method:" + method.getName());
            
            //void的对象不缓存，直接调用
            if(method.getReturnType()==void.class){
                return super.invoke(invocation);
            }
            // With arguments, the array has two slots more than args. For three arguments it has
            // five: the method string at 0, the arguments at 1 to 3, and slot 4 left null. With
            // null args it holds only the method string.
            Object[] _params = new Object[args == null ? 1 : 2 + args.length];
            _params[0] = method.toString();
            if (args != null) {
                System.arraycopy(args, 0, _params, 1, args.length);
            }
            // The key is the method (class and signature) followed by the arguments. The method is
            // needed because all methods with the same return type share one cache.
            String _key = CacheKeyFactory.genStringKey(_params);

            //按返回值类型取得cache，并传入oscache的配置
            Cache _cache = CacheFactory.getCache(method.getReturnType().getName(),this.properties);
            try {
                // OSCache throws NeedsRefreshException when the key is missing or stale, and the
                // caller must then either put a value or call cancelUpdate for that key.
                _result = _cache.getFromCache(_key);
                LOGGER.debug("Hit!"); //$NON-NLS-1$
            } catch (NeedsRefreshException ex) {
                LOGGER.debug("Need to refresh!"); //$NON-NLS-1$
                try {
                    _result = super.invoke(invocation);
                } catch (Throwable t) {
                    // A throwing method releases the key too, so later callers are not blocked.
                    _cache.cancelUpdate(_key);
                    throw t;
                }
                // Null results are never cached: any old entry is removed and the pending update
                // on the key is cancelled.
                if (_result == null) {
                    LOGGER.debug("Remove from cache!"); //$NON-NLS-1$
                    _cache.removeEntry(_key);
                    _cache.cancelUpdate(_key);
                } else {
                    LOGGER.debug("Put into cache!"); //$NON-NLS-1$
                    if (_periodCachable != null) {
                    	_cache.putInCache(_key, _result, new ExpiresRefreshPolicy(_periodCachable.period()));
                    } else {
                    	_cache.putInCache(_key, _result);
                    }
                }
            }
        }
        return _result;
    }
}
