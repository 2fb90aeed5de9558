package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

/**
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.pragma.DebugLog: logs to logcat.
 */
public class DebugLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
