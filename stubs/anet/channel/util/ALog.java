package anet.channel.util;

/**
 * Stand-in for Alibaba awcn's ALog: only the switch to route its log to TLog is called; it is kept.
 */
public class ALog {

    private static boolean useTlog;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }
}
