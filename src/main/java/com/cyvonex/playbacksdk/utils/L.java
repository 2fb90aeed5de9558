/*
 * Logging helpers over android.util.Log that write only when DEBUG is true. The one-argument
 * overloads use TAG. Each message is the argument's toString, so a null message throws only while
 * DEBUG is on.
 */
package com.cyvonex.playbacksdk.utils;

import android.util.Log;

public class L {
    public static final String TAG = "backplayer";
    public static boolean DEBUG=false;

    public static void d(String tag,Object s){
        if (DEBUG)
         Log.d(tag,s.toString());
    }
    public static void d(Object s){
        if (DEBUG)
            Log.d(TAG,s.toString());
    }
    public static void i(String tag,Object s){
        if (DEBUG)
            Log.i(tag,s.toString());
    }
    public static void i(Object s){
        if (DEBUG)
            Log.i(TAG,s.toString());
    }
    public static void e(String tag,Object s){
        if (DEBUG)
            Log.e(tag,s.toString());
    }
    public static void e(Object s){
        if (DEBUG)
            Log.e(TAG,s.toString());
    }
}
