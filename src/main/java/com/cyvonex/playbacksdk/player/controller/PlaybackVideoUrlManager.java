package com.cyvonex.playbacksdk.player.controller;

import com.cyvonex.playbacksdk.cache.PlaybackCacheManager;
import com.cyvonex.playbacksdk.player.Role;
import com.cyvonex.playbacksdk.track.TrackInfo;
import com.cyvonex.playbacksdk.track.TrackManager;

import java.util.ArrayList;
import java.util.List;

public class PlaybackVideoUrlManager {

    /**
     * Holds the count of the longest list added, and that count bounds change() for all managers.
     */
    private int size;
    private int pos = 0;
    private List<UrlManager> managers = new ArrayList<>();

    public void addUrls(List<String> videoUrls, Role role) {
        if (videoUrls != null && videoUrls.size() > 0) {
            size = Math.max(size, videoUrls.size());
            managers.add(new UrlManager(videoUrls, role));
        }
    }

    public List<UrlManager> getUrlManagers() {
        return managers;
    }

    public boolean change() {
        for (UrlManager changeManager : managers) {
            changeManager.switchUrl(pos + 1);
        }
        // Moves to the next index, so with size 3 the calls return true for indexes 1 and 2 and
        // false at 3. Every manager is switched first, even on the call that returns false.
        return ++pos < size;
    }

    public static class UrlManager {
        private List<String> videoUrls;
        private String videoUrl;
        public Role role;

        private UrlManager(List<String> videoUrls, Role role) {
            this.videoUrls = videoUrls;
            this.role = role;
        }

        public String getVideoUrl() {
            // The first read picks a URL lazily, with a cached one taking priority over index 0.
            if (videoUrl == null) {
                switchUrl(0);
            }
            return videoUrl;
        }

        private void switchUrl(int pos) {
            TrackInfo trackInfo = TrackInfo.create(100);
            trackInfo.put("url", videoUrl);
            trackInfo.put("role", role.name);
            TrackManager.track(trackInfo);
            // A cached URL anywhere in the list wins over the requested index, so while any entry
            // is cached, switching never moves off it.
            for (String vUrl : videoUrls) {
                if (PlaybackCacheManager.isCached(vUrl)) {
                    TrackInfo cachedInfo = TrackInfo.create(104);
                    // This event records the URL held before the switch, not the cached one about
                    // to be chosen.
                    cachedInfo.put("url", videoUrl);
                    cachedInfo.put("role", role.name);
                    TrackManager.track(cachedInfo);
                    videoUrl = vUrl;
                    return;
                }
            }
            // When pos is past the end of the list, the previous URL stays in place.
            if (videoUrls.size() > pos) {
                videoUrl = videoUrls.get(pos);
            }
        }
    }
}
