/*
 * Static entry point. init stores the application context and sets up the cache manager. The debug
 * overload also sets the log flag, WebView debugging and ijkplayer's native libraries.
 * getPlaybackPlayer builds a new player from a config on each call.
 */
package com.cyvonex.playbacksdk.outer;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.cyvonex.playbacksdk.cache.PlaybackCacheManager;
import com.cyvonex.playbacksdk.interfaces.IPlaybackPlayer;
import com.cyvonex.playbacksdk.outer.config.PlaybackConfig;
import com.cyvonex.playbacksdk.player.PlaybackPlayer;
import com.cyvonex.playbacksdk.utils.L;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlaybackSdk {
    public static Context context;

    public static void init(Context context){
        PlaybackSdk.context = context;
        PlaybackCacheManager.getInstance().init(context);
    }

    /**
     * Only this overload loads the ijkplayer libraries and silences native logging, and it does so
     * after the basic init has run. WebView debugging is turned on only in debug mode on KitKat or
     * later.
     */
    public static void init(Context context, boolean DEBUG) {
        PlaybackSdk.init(context);
        L.DEBUG = DEBUG;
        if(L.DEBUG){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

        }
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
    }

    public static IPlaybackPlayer getPlaybackPlayer(PlaybackConfig config){
        return new PlaybackPlayer(config);
    }
}
