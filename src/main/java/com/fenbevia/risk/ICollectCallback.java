package com.fenbevia.risk;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * Result of one collection run: progress per collector, then all collected data or the failure.
 */
public interface ICollectCallback {
    void onSuccess(JSONObject data);

    /**
     * process is a percentage that reaches 100 after the last collector.
     */
    void onProcess(int process, Class<?> clazz);

    void onFailure(Exception e);

    void addBusinessData(HashMap<String, Object> map);
}
