/*
 * Declares a form-encoded POST that fetches splash picture entries by picture type; the full URL
 * given here is used as written instead of the factory's base URL.
 */
package com.cyvonex.management.model.api;

import com.cyvonex.management.base.BaseResponse;
import com.cyvonex.management.model.bean.Splash;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface SplashApi {

    @Headers("env:qa3")
    @FormUrlEncoded
    @POST("https://pre-open-mgt.service.example//cc-mobile/api/screenPicture/findScreenPictureByPicType")
    Observable<BaseResponse<List<Splash>>> getSplash(@Field("picType") int type);
}
