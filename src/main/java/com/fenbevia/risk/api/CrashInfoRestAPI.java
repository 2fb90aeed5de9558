/*
 * Declares a single POST that uploads an already-built JSON OkHttp body to a fixed path and maps
 * the reply into Translation, whose public fields are filled by JSON key name and logged whole by
 * show().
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

public interface CrashInfoRestAPI {
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("dcaa9fd4f23aaf0c29f540becf35b46f")
    Call<Translation> postback(@Body RequestBody requestBody);

    class Translation implements IResponseTranslation {
        public int code;
        public String message;
        public String es;
        public int rt;
        public int rmn;

        @Override
        public void show() {
            Logger.err("CrashInfoRestAPI.Translation ->> " + JSON.toJSONString(this));
        }
    }
}
