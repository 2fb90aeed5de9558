/*
 * Writes to android.util.Log under one fixed tag, but only after a RookieConfig has been placed in
 * RookieConfigHolder and that instance was built with logging on. Before setInstance is called,
 * every message is dropped.
 */
package cn.com.cyvonex.libs.rookieconfig;

import android.util.Log;

public class RLog {

    private static final String TAG = "RookieConfig >>>";

    public static void v(String msg) {
        // The null check guards the enableLog call, and each level method repeats the same gate.
        if (null != RookieConfigHolder.getInstance() && RookieConfigHolder.getInstance().enableLog()) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (null != RookieConfigHolder.getInstance() && RookieConfigHolder.getInstance().enableLog()) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (null != RookieConfigHolder.getInstance() && RookieConfigHolder.getInstance().enableLog()) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (null != RookieConfigHolder.getInstance() && RookieConfigHolder.getInstance().enableLog()) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (null != RookieConfigHolder.getInstance() && RookieConfigHolder.getInstance().enableLog()) {
            Log.e(TAG, msg);
        }
    }
}
