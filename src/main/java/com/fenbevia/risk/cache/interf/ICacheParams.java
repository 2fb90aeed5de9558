package com.fenbevia.risk.cache.interf;

import java.io.Serializable;

/**
 * Versioned key-value parameter container; get casts to the caller's type without checking.
 */
public interface ICacheParams {
    /**
     * 获取版本号
     * @return 版本号
     */
    int getVersionCode();

    /**
     * 获取版本符号
     * @return 版本符号
     */
    String getVersionSymbol();

    /**
     * 添加参数到容器中
     * @param key 参数key
     * @param value 参数value
     * @param <P> 返回实现类的引用
     * @return 返回实现类的引用
     */
    <P extends ICacheParams> P put(String key, Serializable value);

    /**
     * 获取容器中的参数
     * @param key 参数key
     * @param <T> 返回容器中实际的类型
     * @return 返回容器中实际的类型
     */
    <T extends Serializable> T get(String key);

    /**
     * 获取容器中的参数
     * @param key 参数key
     * @param defaultValue 参数不存在时返回的值
     * @param <T> 返回容器中实际的类型
     * @return 返回容器中实际的类型
     */
    <T extends Serializable> T get(String key, Serializable defaultValue);
}
