package com.cyvonex.playbacksdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvonex.playbacksdk.model.ErrorInfo;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * VPS requests. Answers arrive on the main thread; error codes are those of ErrorInfo.
 */
public class PlaybackRequestAPi {
    private static OkHttpClient client;

    /**
     * One lazily created client is shared by all calls, so connections and threads are reused.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * GET of the room's media info at the VPS url. The answer {code, msg, data} gives a
     * MediaInfoResp whose data is the MediaInfo JSON text.
     */
    public static void getMediaInfo(String url, final IReqCallback<MediaInfoResp> callback) {
        // An empty or unparsable URL is reported through the callback on the main thread instead
        // of throwing.
        final HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliverError(callback, ErrorInfo.ERROR_INVALID_URL, "invalid url: " + url);
            return;
        }
        client().newCall(new Request.Builder().url(httpUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, ErrorInfo.ERROR_NET_WORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final MediaInfoResp resp = new MediaInfoResp();
                try {
                    // Read in full here. With no body it is an empty string, which fails JSON
                    // parsing below.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        deliverError(callback, ErrorInfo.ERROR_LOAD_ROOM, "http " + response.code());
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    // Without a code field, the HTTP status is used, e.g. 200.
                    resp.code = json.optInt("code", response.code());
                    resp.msg = json.optString("msg");
                    Object data = json.opt("data");
                    // A JSON null counts as missing data. An object or array is kept as its JSON
                    // text.
                    resp.data = data == null || data == JSONObject.NULL ? null : data.toString();
                } catch (Exception e) {
                    deliverError(callback, ErrorInfo.ERROR_LOAD_ROOM, e.getMessage());
                    return;
                } finally {
                    // Closed on every path, including the early returns above.
                    response.close();
                }
                // No data means no media info, so the server's msg becomes the error message.
                if (TextUtils.isEmpty(resp.data)) {
                    deliverError(callback, ErrorInfo.ERROR_LOAD_ROOM, resp.msg);
                    return;
                }
                // OkHttp calls back on its own thread. Answers are moved to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(resp);
                    }
                });
            }
        });
    }

    private static void deliverError(final IReqCallback<MediaInfoResp> callback, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }
}
