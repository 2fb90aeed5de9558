/*
 * Lazily builds one Gson shared by the whole app; double-checked locking on the volatile field
 * means at most one instance is created, even under concurrent first calls.
 */
package com.cyvonex.management.app;

import com.google.gson.Gson;

public class AppGsonHolder {
    private static volatile Gson sGson;

    /**
     * 获取全局gson
     */
    public static Gson getGson(){
        return initGsonByLazy();
    }

    /**
     * 初始化gson
     */
    private static Gson initGsonByLazy(){
        if(sGson == null){
            synchronized (AppGsonHolder.class){
                if (sGson == null){
                    sGson = new Gson();
                }
            }
        }
        return sGson;
    }
}
