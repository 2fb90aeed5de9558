package com.cyvonex.app.playback.net.common;

/**
 * Result of a playback request.
 */
public interface IReqCallback<T> {
    void onResponse(T data);

    /**
     * Reports a failed request by code and message rather than by data.
     */
    void onError(int code, String msg);
}
