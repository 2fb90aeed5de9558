/*
 * Shared helpers; generateNativeCallBackId appends the current epoch milliseconds to the given id,
 * so "cb" at 42 ms gives "cb42", and two calls in one millisecond give equal ids.
 */
package com.cyvonex.vkhybridge.utils;

import com.cyvonex.vkhybridge.HybridgeConfig;

/**
 * Description:此类用于处理一些公用方法
 */

public class OtherUtils {

    /**
     * 生成native主动调用js的CallBackId
     * @param nativeCallId
     * @return
     */
    public static String generateNativeCallBackId(String nativeCallId) {

        long time = System.currentTimeMillis();
        return nativeCallId+ time;

    }

    /**
     * 获取默认配置方式
     * @return
     */
    public HybridgeConfig getDefaultConfig() {

        return null;

    }

}
