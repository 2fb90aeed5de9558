package com.cyvonex.playbacksdk.api;

/**
 * PlaybackRequestAPi calls exactly one of the two methods per request, on the main thread.
 */
public interface IReqCallback<T> {
    void onResponse(T t);

    void onError(int code, String msg);
}
