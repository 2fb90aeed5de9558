/*
 * Declares the Retrofit endpoint that returns the playback course info as an RxJava Observable of
 * GatewayData.
 */
package com.cyvonex.app.playback.net;

import com.cyvonex.app.playback.net.moudle.GatewayData;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * The four named query parameters are sent with every entry of commonParams, and each entry of
 * header becomes a request header. The path is relative, so it resolves against the Retrofit base
 * URL.
 */
public interface PlaybackService {

    //获取播放地址
    @GET("api/vps/gateway/playback/courseinfo")
    Observable<GatewayData> getPlaybackData(@Query("classroom") String classroom,
                                            @Query("time") String time,
                                            @Query("role") String role,
                                            @Query("token") String token,
                                            @QueryMap Map<String, String> commonParams,
                                            @HeaderMap Map<String, String> header);


}
