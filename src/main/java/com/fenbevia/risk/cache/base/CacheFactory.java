/*
 * Keeps one instance per ICache class in a static concurrent map, creating it on first request
 * through the class's no-argument constructor. removeCache and removeAllCache only drop map
 * entries, so the next create for that class builds a fresh instance.
 */
package com.fenbevia.risk.cache.base;

import com.fenbevia.risk.cache.interf.ICache;
import com.fenbevia.risk.common.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final ConcurrentHashMap<Class<?>, ICache> mCacheMap = new ConcurrentHashMap<>();

    private CacheFactory() {
        // no instance
    }

    public static <T extends ICache> T create(Class<T> clazz) {
        T cache = (T) mCacheMap.get(clazz);
        if (cache == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                // Makes a private constructor callable, so cache classes can hide their
                // constructor and still be built here.
                constructor.setAccessible(true);
                cache = constructor.newInstance();
                mCacheMap.put(clazz, cache);
            } catch (NoSuchMethodException e) {
                // On any reflection failure the error is logged, nothing is stored and null is
                // returned, so a later call tries again.
                Logger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                Logger.printStackTrace(e);
            } catch (InstantiationException e) {
                Logger.printStackTrace(e);
            } catch (InvocationTargetException e) {
                Logger.printStackTrace(e);
            }
        }
        return cache;
    }

    public static <T extends ICache> T removeCache(Class<T> clazz) {
        T cache = (T) mCacheMap.get(clazz);
        if (cache != null) {
            // Returns the removed instance so the caller can still use it; null means no instance
            // was held for that class.
            mCacheMap.remove(clazz);
            return cache;
        }
        return null;
    }

    public static void removeAllCache() {
        mCacheMap.clear();
    }
}
