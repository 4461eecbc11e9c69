package com.obdenix.sab.cache;

import net.sf.cglib.core.KeyFactory;

public class CacheKeyFactory
{

    private interface ICacheKeyFactory
    {
        public Object newInstance(Object[]... args);
    };

    /**
     * 根据传入的数组对象生成字符串型的Key
     */
    public static String genStringKey(Object[] args)
    {
        ICacheKeyFactory _factory = (ICacheKeyFactory) KeyFactory.create(ICacheKeyFactory.class);
        // The whole args array is passed as the one element of the varargs parameter, so the key
        // is built from all arguments together.
        Object _key = _factory.newInstance(new Object[][] { args });
        // The whole text of the generated key is kept, so different arguments give different keys.
        return _key.toString();
    }
}
