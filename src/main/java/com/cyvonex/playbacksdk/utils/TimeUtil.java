package com.cyvonex.playbacksdk.utils;

import java.util.Formatter;
import java.util.Locale;

public class TimeUtil {

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour; negative times show 00:00. */
    public static String stringForTime(int timeMs) {
        // Integer division drops the milliseconds: 3725400 ms gives 3725 s, shown as 01:02:05.
        int totalSeconds = (timeMs < 0) ? 0 : (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 100 hours shows as 100:00:00.
        int hours = totalSeconds / 3600;
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
