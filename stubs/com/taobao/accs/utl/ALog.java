package com.taobao.accs.utl;

import android.util.Log;

/**
 * Stand-in for Alibaba ACCS's ALog: the ACCS stand-in's log, written only when printing is on.
 */
public class ALog {

    private static boolean printLog;

    public static void setPrintLog(boolean print) {
        printLog = print;
    }

    public static void d(String tag, String msg) {
        if (printLog) {
            Log.d(tag, msg);
        }
    }
}
