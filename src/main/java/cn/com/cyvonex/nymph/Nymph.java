package cn.com.cyvonex.nymph;

import cn.com.cyvonex.log.LogStore;

/**
 * The app's log: writes to the LogStore given to {@link #init}; before that, lines are dropped.
 */
public class Nymph {
    /**
     * Null until init; getStore then returns null, and i, e and upload do nothing.
     */
    private static LogStore sStore;

    public static void init(LogStore store) {
        sStore = store;
    }

    public static LogStore getStore() {
        return sStore;
    }

    public static void i(String tag, String message) {
        write("I", tag, message);
    }

    public static void e(String tag, String message) {
        write("E", tag, message);
    }

    private static void write(String level, String tag, String message) {
        if (sStore != null) {
            sStore.write(level, tag, message);
        }
    }

    /** Hands the current log file to the store's Reporter. */
    public static void upload() {
        if (sStore != null) {
            sStore.upload();
        }
    }
}
