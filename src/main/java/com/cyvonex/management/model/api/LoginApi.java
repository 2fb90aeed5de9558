/*
 * Declares the session check: a GET to the SSO login-check path with a fixed portal query and
 * User-Agent, passing the token and environment name as request headers.
 */
package com.cyvonex.management.model.api;

import com.cyvonex.management.base.BaseResponse;
import com.cyvonex.management.model.bean.User;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

import rx.Observable;

public interface LoginApi {

    @GET("/sso/sso/external/checkIsLogin?portal=management-app")
    @Headers("User-Agent: management-app")
    Observable<BaseResponse<User>> checkLogin(@Header("x-cyvonex-ssoToken") String ssoToken,
                                              @Header("env") String env);
}
