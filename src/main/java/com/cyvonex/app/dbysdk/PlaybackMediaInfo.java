/*
 * Represents one audio or video segment with its time span, owner id and URL suffix. getUrl joins
 * a domain and the suffix, and sorting orders segments by ascending startTime.
 */
package com.cyvonex.app.dbysdk;

public class PlaybackMediaInfo implements Comparable<PlaybackMediaInfo> {
    public long startTime;
    public long endTime;
    public Type type;
    public String userId;
    private String urlSuffix;

    public enum Type {
        VIDEO, AUDIO
    }

    public String getUrl(String domain) {
        return domain + urlSuffix;
    }

    public void setUrlSuffix(String suffix) {
        this.urlSuffix = suffix;
    }

    @Override
    public int compareTo(PlaybackMediaInfo another) {
        return (int) (this.startTime - another.startTime);
    }
}
