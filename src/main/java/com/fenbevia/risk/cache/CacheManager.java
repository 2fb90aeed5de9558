/*
 * Gives the app one lazily created manager that configures the shared CacheOperate store and
 * forwards JSON writes, reads, snapshots and clearing to it. Most forwarding methods are
 * synchronized on the manager. CacheOperate.init is called only in initializer, so the forwarding
 * calls depend on that step having run first.
 */
package com.fenbevia.risk.cache;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.cache.base.CacheOperate;
import com.fenbevia.risk.cache.config.CacheConfig;
import com.fenbevia.risk.common.abstracts.AbstractManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 多版本缓存
 */
public class CacheManager extends AbstractManager {

    private static CacheManager cacheManager = null;

    private CacheManager(Context c) {
        super(c);
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static CacheManager INSTANCE(Context context) {
        if (cacheManager == null) {
            cacheManager = new CacheManager(context);
        }
        return cacheManager;
    }

    @Override
    public void initializer() {
        // Configures the store from the manager's context with version code 1, before the base
        // class's own initializer step runs.
        CacheOperate.init(CacheConfig.newBuilder(context, 1).build());
        super.initializer();
    }

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void after() {
        super.after();
    }

    @Override
    public void finalizer() {
        super.finalizer();
    }

    /**
     * Empties only the store's in-memory cache.
     */
    public synchronized void clear() {
        CacheOperate.getInstance().removeAllMemoryCache();
    }

    public synchronized void put(String key, JSONObject jo) {
        CacheOperate.getInstance().putData(key, jo);
    }

    public synchronized void put(String key, JSONArray ja) {
        List<JSONObject> list = new ArrayList<>();
        // Each element is cast to JSONObject, so an array holding a number or string fails with a
        // ClassCastException before anything is stored.
        for (int i = 0; i < ja.size(); i++) {
            list.add((JSONObject) ja.get(i));
        }
        CacheOperate.getInstance().putListData(key, list);
    }

    /**
     * An org.json object is stored as the fastjson JSONObject its text parses to, so get on this key
     * returns a JSONObject with the same contents.
     */
    public synchronized void put(String key, org.json.JSONObject jo) {
        CacheOperate.getInstance().putData(key, JSON.parseObject(jo.toString()));
    }

    public void putDeviceInfo(String key, String data) {

    }

    public boolean getBoolean(String key) {
        return false;
    }

    public String getString(String key) {
        return key;
    }

    /**
     * Accepts any object, unlike the JSON-only overloads, and stores it through the same putData
     * call.
     */
    public synchronized void putSecurity(String key, Object data) {
        CacheOperate.getInstance().putData(key, data);
    }

    public synchronized JSONObject getAll() {
        // Serialises the LRU cache's snapshot map to JSON text and parses it back, so the result
        // is a new JSONObject keyed by cache key, and changing it does not alter the cached
        // entries.
        return JSONObject.parseObject(JSON.toJSONString(CacheOperate.getInstance().getLruCache().snapshot()));
    }

    /**
     * Casts the stored value; keys written through the JSONArray put hold a list and fail this
     * cast.
     */
    public synchronized JSONObject get(String key) {
        return (JSONObject) CacheOperate.getInstance().getData(key);
    }
}
