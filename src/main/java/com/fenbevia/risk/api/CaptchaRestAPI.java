/*
 * Declares a Retrofit POST to the relative path info that takes a string body; Translation
 * receives code, message and two captcha fields by JSON key name, and show() logs it serialized.
 */
package com.fenbevia.risk.api;

import com.alibaba.fastjson.JSON;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IResponseTranslation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CaptchaRestAPI {
    @POST("info")
    Call<Translation> getCall(@Body String requestBody);

    class Translation implements IResponseTranslation {
        public int code;
        public String message;
        public String captcha_client_need_info;
        public String captcha_type;

        @Override
        public void show() {
            Logger.err("CaptchaRestAPI.Translation ->> " + JSON.toJSONString(this));
        }
    }
}
