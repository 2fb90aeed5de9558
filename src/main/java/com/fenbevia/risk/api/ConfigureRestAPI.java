/*
 * Declares three calls that share one reply type: two GETs with no body, and one POST that sends
 * an already-built OkHttp body. The reply keeps each configuration section as a raw fastjson
 * JSONArray for the caller to parse, next to a status code and message.
 */
package com.fenbevia.risk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IResponseTranslation;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ConfigureRestAPI {
    @GET("deadpoolv2_0001_080529114405")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Translation> getCrayfishConfigureData();

    @GET("configure/checkupdate")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Translation> checkupdate();

    @POST("configure/getObject")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Translation> getObject(@Body RequestBody body);

    /**
     * A key missing from the reply leaves its array null and code at 0, so callers check a section
     * before reading it.
     */
    class Translation implements IResponseTranslation {
        public JSONArray newtonCfg;
        public JSONArray monitorCfg;
        public JSONArray signatureCfg;
        public JSONArray app;
        public JSONArray selfAppCfg;

        public int code;
        public String message;

        @Override
        public void show() {
            Logger.err("ConfigureRestAPI.Translation ->> " + JSON.toJSONString(this));
        }
    }

}
