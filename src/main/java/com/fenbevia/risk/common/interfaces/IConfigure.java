/*
 * Configuration lifecycle where initializer may throw IllegalAccessException and defaults come as
 * a string or a fastjson JSONArray.
 */
package com.fenbevia.risk.common.interfaces;

import com.alibaba.fastjson.JSONArray;

public interface IConfigure {
    void initializer() throws IllegalAccessException;
    void setdefault(String config);
    void setdefault(JSONArray config);
    void finalizer();
}
