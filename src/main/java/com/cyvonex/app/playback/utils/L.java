/*
 * Wraps android.util.Log so that every debug, info and error call is dropped unless the static
 * DEBUG flag is true. The overloads without a tag log under "backplayer".
 */
package com.cyvonex.app.playback.utils;

import android.util.Log;

/**
 * Description: 日志打印工具类
 */

public class L {
    public static final String TAG = "playback1.1";

    /**
     * Public and mutable, so callers switch logging at run time. While it is false, the message's
     * toString is never called.
     */
    public static boolean DEBUG = false;

    public static void d(String tag, Object s) {
        if (DEBUG)
            Log.d(tag, s.toString());
    }

    public static void d(Object s) {
        if (DEBUG)
            Log.d("backplayer", s.toString());
    }
    public static void i(String tag, Object s) {
        if (DEBUG)
            Log.i(tag, s.toString());
    }

    public static void i(Object s) {
        if (DEBUG)
            Log.i("backplayer", s.toString());
    }
    public static void e(String tag, Object s) {
        if (DEBUG)
            Log.e(tag, s.toString());
    }

    public static void e(Object s) {
        if (DEBUG)
            Log.e("backplayer", s.toString());
    }

}
