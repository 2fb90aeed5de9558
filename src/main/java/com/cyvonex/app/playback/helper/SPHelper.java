/*
 * Static wrapper around one private SharedPreferences file for this playback module. init must run
 * before any get or put, because each accessor dereferences the static sp field directly.
 */
package com.cyvonex.app.playback.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

    public static final String SP_GUIDE = "sp_guide_changeWindow";

    private static final String SP_NAME_CONFIG = "classroom_playback_1v1";

    private static SharedPreferences sp;

    /**
     * Only the first call opens the file; later calls are ignored, whatever context they pass.
     */
    public static void init(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME_CONFIG, Context.MODE_PRIVATE);
        }
    }

    /*                简单信息存储                    */
    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // following get already sees the new value.
        SPHelper.sp.edit().putString(key, value).apply();
    }

    public static String getString(String key){
        return SPHelper.sp.getString(key,"");
    }

    public static Boolean getBoolean(String key){
        return SPHelper.sp.getBoolean(key, false);
    }

    public static Boolean getBooleanDefaultTrue(String key){
        return SPHelper.sp.getBoolean(key, true);
    }

    public static void putBoolean(String key, Boolean value) {
        SPHelper.sp.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        SPHelper.sp.edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return SPHelper.sp.getInt(key, 0);
    }

}
