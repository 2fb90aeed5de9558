/*
 * Declares one Retrofit POST to the relative path authen that sends a string body, plus the reply
 * type the converter fills by JSON key; show() logs the whole parsed reply as JSON through the
 * error log.
 */
package com.fenbevia.risk.api;

import com.alibaba.fastjson.JSON;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IResponseTranslation;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthVerifyRestAPI {
    @POST("authen")
    Call<AuthVerifyRestAPI.Translation> getCall(@Body String requestBody);

    class Translation implements IResponseTranslation {
        public int code;
        public String message;
        public String captcha_client_need_info;
        public String captcha_type;

        @Override
        public void show() {
            Logger.err("AuthVerifyRestAPI.Translation ->> " + JSON.toJSONString(this));
        }
    }
}
