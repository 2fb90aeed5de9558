package com.fenbevia.risk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for logs and views. Logger.save calls it, so it does not log itself.
 */
public class TimeUtil {

    public static String getCurrentTimeStr() {
        return getCurrentTimeStr(System.currentTimeMillis());
    }

    public static String getCurrentTimeStr(long time) {
        // Builds a new format on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }

    public static String getCurrentHMSStr(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * How long ago, e.g. 5 gives "5秒前", 125 gives "2分钟前", 7300 gives "2小时前".
     */
    public static String getlastTimeStr(long secondsAgo) {
        if (secondsAgo < 60) {
            return secondsAgo + "秒前";
        }
        if (secondsAgo < 3600) {
            return secondsAgo / 60 + "分钟前";
        }
        if (secondsAgo < 86400) {
            return secondsAgo / 3600 + "小时前";
        }
        // Counts whole units, rounded down: 90000 gives "1天前". Negative input falls into the
        // seconds case.
        return secondsAgo / 86400 + "天前";
    }
}
