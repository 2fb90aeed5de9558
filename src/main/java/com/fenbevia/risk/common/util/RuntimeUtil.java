package com.fenbevia.risk.common.util;

import android.content.Context;

import com.fenbevia.risk.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RuntimeUtil {

    /**
     * Lines of /proc/self/maps: the libraries and files mapped into this process.
     */
    public static List<String> getMapslistWithExtra(Context context) {
        try {
            // On any read error an empty list is returned, never null.
            return FileUtils.readLines(new File("/proc/self/maps"), "utf-8");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    /**
     * The name of this process, from /proc/&lt;pid&gt;/cmdline (NUL-terminated).
     */
    public static String getProcessName(Context context) {
        try {
            String cmdline = FileUtils.readFileToString(new File("/proc/" + android.os.Process.myPid() + "/cmdline"), "utf-8");
            // cmdline holds the arguments separated by NUL. Only the first one, the process name,
            // is kept.
            int end = cmdline.indexOf('\0');
            return (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Returns null when the file cannot be read.
            return null;
        }
    }
}
