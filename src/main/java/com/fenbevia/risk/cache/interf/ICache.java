package com.fenbevia.risk.cache.interf;

import com.fenbevia.risk.cache.base.CacheOperate;

/**
 * Cache contract exposing its version and backing operate object.
 */
public interface ICache {
    /**
     * 获取缓存的版本标识
     * @return 版本号
     */
    int getVersionCode();

    /**
     * 获取缓存的版本符号
     * @return 版本符号
     */
    String getVersionSymbol();

    /**
     * 获取缓存内部操作对象
     * @return 操作对象
     */
    CacheOperate getOperate();
}
