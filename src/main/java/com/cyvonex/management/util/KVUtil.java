/*
 * Holds two lazily opened MMKV stores on the shared INSTANCE: local_store for app data and
 * debug_config, which is opened without encryption.
 */
package com.cyvonex.management.util;

import com.tencent.mmkv.MMKV;
import com.cyvonex.management.BuildConfig;

public class KVUtil {

    static public final String KEY_NEXT_HIT_PUSH_TIME = "next_hit_push_time";
    static public KVUtil INSTANCE = new KVUtil();
    private MMKV mStorageKV;
    private MMKV mDebugKV;

    public MMKV getStorageKV() {
        // Debug builds open local_store without a key, release builds with a crypt key in
        // single-process mode; the first call fixes the instance.
        if (mStorageKV == null) {
            if (BuildConfig.DEBUG) {
                mStorageKV = MMKV.mmkvWithID("local_store");
            } else {
                String CRYPT_KEY = "<MMKV_CRYPT_KEY>";
                mStorageKV = MMKV.mmkvWithID("local_store", MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY);
            }
        }
        return mStorageKV;
    }

    public MMKV getDebugKV() {
        if (mDebugKV == null) {
            mDebugKV = MMKV.mmkvWithID("debug_config");
        }
        return mDebugKV;
    }
}
