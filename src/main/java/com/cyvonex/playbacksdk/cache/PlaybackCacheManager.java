package com.cyvonex.playbacksdk.cache;

import android.content.Context;

import java.io.File;

/**
 * Video cache: a URL whose file is in the cache folder (named by the URL's hash) is played from
 * there; any other URL is played as given.
 */
public class PlaybackCacheManager {
    private static PlaybackCacheManager instance;
    private File cacheDir;

    public static synchronized PlaybackCacheManager getInstance() {
        if (instance == null) {
            instance = new PlaybackCacheManager();
        }
        return instance;
    }

    /**
     * Must run before any lookup. Until then fileOf gives null and every URL is played as given.
     */
    public void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
    }

    private static File fileOf(String url) {
        File dir = getInstance().cacheDir;
        // The name is the hex String.hashCode of the URL, e.g. "a" (hash 97) gives the file "61".
        // Two URLs with the same hash share one file.
        return dir == null || url == null ? null : new File(dir, Integer.toHexString(url.hashCode()));
    }

    public static boolean isCached(String url) {
        File f = fileOf(url);
        return f != null && f.isFile();
    }

    public static String getProxyUrl(String url) {
        return isCached(url) ? fileOf(url).getAbsolutePath() : url;
    }
}
