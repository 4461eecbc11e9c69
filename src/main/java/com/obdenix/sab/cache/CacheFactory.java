/*
 * Keeps a process-wide registry of OSCache caches keyed by name, creating each one on first
 * request from a new GeneralCacheAdministrator. The class-based overloads use the fully qualified
 * class name, and the overloads without properties pass null. All accessors synchronize on the
 * class, so the check and the creation for a name happen as one step.
 */
package com.obdenix.sab.cache;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class CacheFactory
{

    private static Map<String, Cache> cacheMap = new HashMap<String, Cache>();

    private CacheFactory()
    {

    }

    public synchronized static <T> Cache getCache(Class<T> clazz)
    {
        return getCache(clazz, null);
    }

    public synchronized static <T> Cache getCache(Class<T> clazz, Properties props)
    {
        return getCache(clazz.getName(), props);
    }

    public synchronized static Cache getCache(String cacheName)
    {
        return getCache(cacheName, null);
    }

    @SuppressWarnings("deprecation")
    public synchronized static Cache getCache(String cacheName, Properties props)
    {
        Cache _cache = cacheMap.get(cacheName);
        // Properties matter only when a name is first created; later calls with different
        // properties get the existing cache unchanged.
        if (_cache == null)
        {
            _cache = (new GeneralCacheAdministrator(props)).getCache();
            cacheMap.put(cacheName, _cache);
        }
        return _cache;
    }

    /**
     * Iterates a copy of the registry map taken under the lock, so caches created meanwhile do
     * not disturb the iteration.
     */
    public synchronized static Iterator<Map.Entry<String, Cache>> getAllCache()
    {
        return new HashMap<String, Cache>(cacheMap).entrySet().iterator();
    }

}
