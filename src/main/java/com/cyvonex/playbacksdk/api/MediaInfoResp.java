package com.cyvonex.playbacksdk.api;

/**
 * The VPS answer: data is the MediaInfo JSON text.
 */
public class MediaInfoResp {
    public int code;
    public String msg;
    /**
     * A response that reaches onResponse from PlaybackRequestAPi always has non-empty data.
     */
    public String data;
}
