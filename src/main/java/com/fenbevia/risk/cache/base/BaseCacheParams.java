/*
 * Holds cache parameters in an insertion-ordered map and reports the store's version both as a
 * number and as a prefix of the form "v<code>_". put returns the object itself so calls can be
 * chained, and get falls back to a default when a key is absent.
 */
package com.fenbevia.risk.cache.base;

import com.fenbevia.risk.cache.interf.ICacheParams;

import java.io.Serializable;
import java.util.LinkedHashMap;

public abstract class BaseCacheParams implements ICacheParams {

    private String versionSymbol;
    private LinkedHashMap<String, Serializable> paramsMap;

    public BaseCacheParams() {

    }

    @Override
    public int getVersionCode() {
        return CacheOperate.getInstance().getVersionCode();
    }

    @Override
    public String getVersionSymbol() {
        if (versionSymbol != null) {
            return versionSymbol;
        }
        // Built once and kept: a version code of 3 gives "v3_", and a later version change in the
        // store is not reflected here.
        this.versionSymbol = "v" + getVersionCode() + "_";
        return this.versionSymbol;
    }

    private LinkedHashMap<String, Serializable> getParamsMap() {
        // Created on first use, so a params object that is never written holds no map.
        if (paramsMap == null) {
            paramsMap = new LinkedHashMap<>();
        }
        return paramsMap;
    }

    @Override
    public <P extends ICacheParams> P put(String key, Serializable value) {
        getParamsMap().put(key, value);
        return (P) this;
    }

    @Override
    public <T extends Serializable> T get(String key) {
        return get(key, null);
    }

    @Override
    public <T extends Serializable> T get(String key, Serializable defaultValue) {
        Serializable value = getParamsMap().get(key);
        // A key stored with a null value is treated like a missing key and yields the default.
        if (value == null) {
            return (T) defaultValue;
        }
        return (T) value;
    }
}
