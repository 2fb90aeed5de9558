/*
 * Requests the playback course data for a classroom through RxJava and hands either the
 * GatewayData or an error to an IReqCallback. Each call builds Retrofit on the current online host
 * with an OkHttp client. That client's logging interceptor records each outgoing request line in
 * UrlManager. Failures that outlast the built-in retries may switch host and run getPlaybackData
 * again from scratch.
 */
package com.cyvonex.app.playback.net;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.cyvonex.app.playback.net.common.CommonParams;
import com.cyvonex.app.playback.net.common.HostUtils;
import com.cyvonex.app.playback.net.common.IReqCallback;
import com.cyvonex.app.playback.net.common.PlaybackHost;
import com.cyvonex.app.playback.net.common.UrlManager;
import com.cyvonex.app.playback.net.moudle.GatewayData;

import java.text.ParseException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlaybackRequest {

    public static void getPlaybackData(final Context context, final String classroomNo, final String startTime, final String role, final String token, final IReqCallback<GatewayData> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(new PlaybackHost().getOnline())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(getOkHttpClient())
                .build();
        PlaybackService playbackService = retrofit.create(PlaybackService.class);
        // Runs on the io scheduler. retry(3) resubscribes up to three more times on any error, so
        // one request can reach the server four times before onError. Results arrive on the main
        // thread.
        playbackService.getPlaybackData(classroomNo, startTime, role, token, CommonParams.getCommmonParams(context), CommonParams.getCommmonHeader(context))
                .subscribeOn(Schedulers.io())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GatewayData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Parse errors skip the host switch and are reported at once. Other errors
                        // switch host and start over while HostUtils.needRetry returns true. Every
                        // error reaches the callback with status 0.
                        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException || e instanceof MalformedJsonException) {
                            callback.onError(0, e.getMessage());
                        } else if (HostUtils.needRetry()) {
                            HostUtils.swithAnotherHost();
                            // The recursive call builds a new Retrofit from new
                            // PlaybackHost().getOnline(), which is read after the switch.
                            getPlaybackData(context, classroomNo, startTime, role, token, callback);
                        } else {
                            callback.onError(0, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(GatewayData messageData) {
                        callback.onResponse(messageData);
                    }
                });
    }


    private static OkHttpClient getOkHttpClient() {
        //添加拦截器
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // At BASIC level request lines start with "-->" followed by the method and URL,
                // while response lines start with "<--", so only request lines pass this check.
                if (message.contains("-->")) {
                    // split[1] is everything after the arrow, including the leading space, the
                    // method and the protocol, and that whole text is what UrlManager stores. A
                    // line matching neither share path, such as the courseinfo call, is stored as
                    // the gateway URL.
                    String[] split = message.split("-->");
                    if (split[1] != null && split[1].contains("/api/parent/class/addsharevps/app/")) {
                        UrlManager.getInstance().setShareUrl(split[1]);
                    } else if (split[1] != null && split[1].contains("/api/parent/class/sharevps/app")) {
                        UrlManager.getInstance().setShareResultUrl(split[1]);
                    } else {
                        UrlManager.getInstance().setGatewayUrl(split[1]);
                    }
                }
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);//可以获取url请求
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(httpLoggingInterceptor);
        return builder.build();
    }

}
