package com.cyvonex.playbacksdk.outer.interfaces;

/**
 * Also told about the VPS media-info request of loadRoom.
 */
public interface IVpsPlaybackCallback extends IPlaybackCallback {
    void onVpsRequestStart(String url);

    /**
     * Success and error both carry the request URL along with the code.
     */
    void onVpsRequestSucc(int code, String url);

    void onVpsRequestError(int code, String url, String msg);
}
