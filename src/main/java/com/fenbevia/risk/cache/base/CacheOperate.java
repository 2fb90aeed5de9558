package com.fenbevia.risk.cache.base;

import android.util.LruCache;

import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.cache.config.CacheConfig;

import java.util.List;

/**
 * The memory cache: one LRU map of key to data, for the configured version.
 */
public class CacheOperate {

    /**
     * Null until init is called. Each init replaces the earlier instance together with its
     * entries.
     */
    private static CacheOperate cacheOperate;
    private CacheConfig cacheConfig;
    private LruCache<String, Object> lruCache;

    private CacheOperate(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
        // maxSize counts entries, since sizeOf is not overridden.
        this.lruCache = new LruCache<>(cacheConfig.maxSize);
    }

    public static void init(CacheConfig cacheConfig) {
        cacheOperate = new CacheOperate(cacheConfig);
    }

    public static CacheOperate getInstance() {
        return cacheOperate;
    }

    public int getVersionCode() {
        return cacheConfig.versionCode;
    }

    public LruCache<String, Object> getLruCache() {
        return lruCache;
    }

    public void removeAllMemoryCache() {
        lruCache.evictAll();
    }

    public void putData(String key, Object data) {
        // LruCache throws on a null key or a null value.
        lruCache.put(key, data);
    }

    public void putListData(String key, List<JSONObject> list) {
        lruCache.put(key, list);
    }

    public Object getData(String key) {
        return lruCache.get(key);
    }
}
