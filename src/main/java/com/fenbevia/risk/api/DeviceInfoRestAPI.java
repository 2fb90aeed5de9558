/*
 * Declares two JSON POSTs that share one reply type: postback and query each send an already-built
 * body to their own path. The converter fills msg, code, level and session by key name, leaving
 * absent ints at 0 and strings null, and show() logs the result.
 */
package com.fenbevia.risk.api;

import com.alibaba.fastjson.JSON;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IResponseTranslation;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DeviceInfoRestAPI {
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("51e88f1842f5fd8b375a7a2c6dce6665")
    Call<Translation> postback(@Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("66cdf50bc2624a5cc993bad48caab300")
    Call<Translation> query(@Body RequestBody body);

    class Translation implements IResponseTranslation {
        public String msg;
        public int code;
        public int level;
        public String session;

        @Override
        public void show() {
            Logger.err("DeviceInfoRestAPI.Translation ->> " + JSON.toJSONString(this));
        }
    }
}
