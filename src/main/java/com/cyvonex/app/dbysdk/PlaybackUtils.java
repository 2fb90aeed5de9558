/*
 * Parses recorded media file names into PlaybackMediaInfo and keeps shared static failover state
 * for three groups of server prefixes. For resource and playback-info prefixes, the change methods
 * bump a counter and the current methods map it into the array by modulo. Auth hosts come from a
 * server-supplied list via updateAuthHostCache. getAuthUrl rewrites a URL onto the current host,
 * or picks an unused cached host when none is set. changeAuthHost retires the current host so the
 * next getAuthUrl picks another.
 */
package com.cyvonex.app.dbysdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaybackUtils {

    /**
     * Group 1 is the media kind, group 2 the user id, and groups 3 and 4 the numeric start and
     * end; e.g. "x-video-ab12_f_100_t_200.flv" yields video, "ab12", 100 and 200.
     */
    private static String MEDIA_FILE_NAME_REGEX = ".*-(video|audio)-([a-zA-z0-9]+)_f_([0-9]+)_t_([0-9]+)\\.flv";
    /**
     * Compiled lazily on first use and then reused by every later call.
     */
    private static Pattern sMediaFileName;

    private static String[] RESOURCE_URL_PREFIX = new String[]{
            "http://playback2.duobeiyun.com",
            "http://playback3.duobeiyun.com",
            "http://playback.duobeiyun.com"
    };

    private static String[] PLAYBACK_INFO_URL_PREFIX = new String[]{
            "http://playback2.duobeiyun.com",
            "http://playback3.duobeiyun.com"
    };

    /**
     * Counters only grow, and the getters reduce them modulo the array length; e.g. resource index
     * 4 over three prefixes selects element 1.
     */
    private static int sCurrentResourceUrlPrefixIndex = 0;
    private static int sCurrentPlaybackInfoUrlPrefixIndex = 0;

    private PlaybackUtils() {
    }

    /**
     * Returns null when the name does not match the pattern; on a match the URL suffix is
     * "/<classRoomId>/streams/<fileName>".
     */
    public static PlaybackMediaInfo createPlaybackMediaInfoByFileName(String classRoomId, String fileName) {
        if (sMediaFileName == null) {
            //noinspection all
            sMediaFileName = Pattern.compile(MEDIA_FILE_NAME_REGEX);
        }

        Matcher m = sMediaFileName.matcher(fileName);
        if (m.find()) {
            PlaybackMediaInfo info = new PlaybackMediaInfo();
            // The pattern allows only "video" or "audio" here, so the else branch means audio.
            if (TextUtils.equals(m.group(1), "video")) {
                info.type = PlaybackMediaInfo.Type.VIDEO;
            } else {
                info.type = PlaybackMediaInfo.Type.AUDIO;
            }

            info.userId = m.group(2);
            info.startTime = Long.parseLong(m.group(3));
            info.endTime = Long.parseLong(m.group(4));

            info.setUrlSuffix(String.format("/%s/streams/%s", classRoomId, fileName));
            return info;
        }

        return null;
    }


    private static Set<String> authHostCache = new HashSet<>();
    private static Set<String> authHostUsed = new HashSet<>();
    private static String authCurrentHost;

    private static String[] AUTH_URL_PREFIX = {
            "https://api.duobeiyun.com",
            "https://api.duobeicloud.cn"
    };

    /**
     * Builds a new list on each call, so callers may modify it without touching the built-in
     * prefixes.
     */
    public static List<String> getLocalAuthHostList() {
        List<String> list = new ArrayList<>();
        for (String url : AUTH_URL_PREFIX) {
            list.add(url);
        }
        return list;
    }

    /**
     * Replaces the cache with a fresh set of each non-empty URL's scheme and authority, so
     * duplicates collapse; a null or empty list empties the cache and getAuthUrl then returns URLs
     * unchanged.
     */
    public static void updateAuthHostCache(List<String> urlList) {

        Set<String> hostCache = new HashSet<>();
        if (urlList != null) {
            for (String url : urlList) {
                if (TextUtils.isEmpty(url))
                    continue;
                Uri uri = Uri.parse(url);
                if (uri == null)
                    continue;
                hostCache.add(uri.getScheme() + "://" + uri.getAuthority());
            }
        }

        authHostCache = hostCache;

        // A current host that is no longer offered is dropped, so the next getAuthUrl picks from
        // the new cache.
        if (!TextUtils.isEmpty(authCurrentHost)
                && !authHostCache.contains(authCurrentHost)) {
            changeAuthHost();
        }

    }

    /**
     * Does nothing when no host is current; otherwise the host is retired so selection skips it
     * until every cached host has been used.
     */
    public static void changeAuthHost() {
        if (!TextUtils.isEmpty(authCurrentHost)) {
            authHostUsed.add(authCurrentHost);
            authCurrentHost = null;
        }
    }

    /**
     * With an empty cache or an unparsable URL the input is returned as is; otherwise it is moved
     * onto the current host, or onto a newly chosen one.
     */
    public static String getAuthUrl(String url) {
        if (authHostCache.size() == 0)
            return url;

        Uri uri = Uri.parse(url);
        if (uri == null)
            return url;

        if (!TextUtils.isEmpty(authCurrentHost))
            return rebuildUrl(uri, authCurrentHost).toString();

        return getAuthUriFromCache(uri).toString();
    }

    /**
     * Picks the first unused host in HashSet iteration order, not list order. When all are used it
     * clears the used set and retries, which then succeeds because the cache is non-empty.
     */
    private static Uri getAuthUriFromCache(@NonNull Uri uri) {
        if (authHostCache.size() == 0)
            return uri;

        for (String host : authHostCache) {
            if (authHostUsed.contains(host))
                continue;

            Uri currentUri = rebuildUrl(uri, host);
            authCurrentHost = currentUri.getScheme() + "://" + currentUri.getAuthority();
            return currentUri;
        }

        // RESET USED AUTH HOSTS
        authHostUsed.clear();

        return getAuthUriFromCache(uri);
    }

    private static Uri rebuildUrl(@NonNull Uri uri,  @NonNull String host) {
        Uri hostUri = Uri.parse(host);
        Uri.Builder builder = uri.buildUpon();
        builder.scheme(hostUri.getScheme());
        builder.authority(hostUri.getAuthority());
        return builder.build();
    }


    public static String currentResourceUrlPrefix() {
        return RESOURCE_URL_PREFIX[sCurrentResourceUrlPrefixIndex % RESOURCE_URL_PREFIX.length];
    }

    public static String currentPlaybackInfoUrlPrefix() {
        return PLAYBACK_INFO_URL_PREFIX[sCurrentPlaybackInfoUrlPrefixIndex % PLAYBACK_INFO_URL_PREFIX.length];
    }

    public static void changeCurrentResourceUrlPrefix() {
        sCurrentResourceUrlPrefixIndex+=1;
    }

    public static void changeCurrentPlaybackInfoUrlPrefix() {
        sCurrentPlaybackInfoUrlPrefixIndex+=1;
    }


}
