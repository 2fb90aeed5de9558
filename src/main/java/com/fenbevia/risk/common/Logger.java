/*
 * Sends messages to Android logcat when the debug flag is on and, whatever the flag, buffers every
 * message in memory, appending the batch to runtime/record.dat under public external storage once
 * 100 have built up. log, info and err differ only in logcat priority, and all three feed save,
 * which guards the shared buffer with a class-wide lock. The printStackTrace overloads make one
 * err call per frame, so a long trace can fill and flush the buffer on its own.
 */
package com.fenbevia.risk.common;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenbevia.risk.common.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Log for the risk project.
 */
public class Logger {

    public static final String TAG = "RISK_JAVA";

    /**
     * Gates only the logcat output; messages reach save whether this is true or false.
     */
    public static boolean debug = false;

    /**
     * Returns the message unchanged so a call can wrap an expression; a null message skips logcat
     * but is still buffered.
     */
    public static String log(@Nullable String msg) {
        if (msg != null && debug) {
            Log.i(TAG, msg);
        }
        Logger.save(msg);
        return msg;
    }

    public static String info(@Nullable String msg) {
        if (msg != null && debug) {
            Log.i(TAG, msg);
        }
        Logger.save(msg);
        return msg;
    }

    public static String err(@Nullable String msg) {
        if (msg != null && debug) {
            Log.e(TAG, msg);
        }
        Logger.save(msg);
        return msg;
    }

    /**
     * Shared by all threads and only touched inside the Logger.class lock in save.
     */
    private static ArrayList<String> msglist = new ArrayList<>();

    public static void save(@Nullable String msg) {
        synchronized (Logger.class) {
            msglist.add(msg);
            // Nothing reaches the file until the hundredth entry, so entries still pending when
            // the process ends are not written.
            if (msglist.size() >= 100) {
                final StringBuilder builder = new StringBuilder();
                for (int i = 0; i < msglist.size(); i ++) {
                    // Every line gets the time of the flush, not of the logging call, and a null
                    // entry is written as the text null.
                    builder.append(String.format("%s,%s\n", TimeUtil.getCurrentTimeStr(), msglist.get(i)));
                }
                try {
                    File folderfile = new File(Environment.getExternalStoragePublicDirectory(".DS_Stroe").getAbsolutePath(), "runtime");
                    if (!folderfile.exists()) {
                        folderfile.mkdirs();
                    }
                    File file = new File(folderfile, "record.dat");
                    // The true flag appends, so the file grows across flushes.
                    FileUtils.writeByteArrayToFile(file, builder.toString().getBytes(), true);
                } catch (Exception ignored) {
                }

                // Cleared even when the write threw, so a failed batch is dropped rather than
                // retried.
                msglist.clear();
            }
        }
    }


    public static void printStackTrace(@NonNull Exception exception) {
        Logger.err("\\ >>> Exception Message:" + exception.toString());
        StackTraceElement[] elements = exception.getStackTrace();
        for (int i = 0; i < elements.length; i ++) {
            Logger.err(String.format("\\__%02d_%s.%s:%d", i, elements[i].getClassName(), elements[i].getMethodName(), elements[i].getLineNumber()));
        }
    }

    public static void printStackTrace(@NonNull Throwable exception) {
        Logger.err("\\ >>> Throwable Message:" + exception.toString());
        StackTraceElement[] elements = exception.getStackTrace();
        for (int i = 0; i < elements.length; i ++) {
            Logger.err(String.format("\\__%02d_%s.%s:%d", i, elements[i].getClassName(), elements[i].getMethodName(), elements[i].getLineNumber()));
        }
    }


    public static void printStackTrace(StackTraceElement[] elements) {
        for (int i = 0; i < elements.length; i ++) {
            Logger.err(String.format("\\__%02d_%s.%s:%d", i, elements[i].getClassName(), elements[i].getMethodName(), elements[i].getLineNumber()));
        }
    }

}
