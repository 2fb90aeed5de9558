package com.fenbevia.risk.common.util;

import android.content.Context;

public class SharePreferenceUtil {

    private static SharePreferenceUtil sharePreferenceUtil;
    /**
     * The first context passed is kept for the life of the process.
     */
    private Context context;

    private SharePreferenceUtil(Context context) {
        this.context = context;
    }

    public static SharePreferenceUtil INSTANCE(Context context) {
        if (sharePreferenceUtil == null) {
            sharePreferenceUtil = new SharePreferenceUtil(context);
        }
        return sharePreferenceUtil;
    }

    public boolean getBoolValue(String sp, String key) {
        return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public void putBoolValue(String sp, String key, boolean value) {
        // apply() writes to disk in the background. A read right after still sees the new value
        // from memory.
        context.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
