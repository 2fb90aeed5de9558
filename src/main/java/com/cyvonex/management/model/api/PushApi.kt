/*
 * Retrofit declarations for binding and unbinding a device with a push service. Each call posts
 * its request object as the body and returns an RxJava Observable of the wrapped response.
 */
package com.cyvonex.management.model.api

import com.cyvonex.management.base.BaseResponse
import com.cyvonex.management.model.request.BindDeviceRequest
import com.cyvonex.management.model.request.UnBindDeviceRequest
import com.cyvonex.management.model.response.BindDeviceResponse
import com.cyvonex.management.model.response.UnBindDeviceResponse

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

interface PushApi{
    @POST("https://push.example/push/v2/app/management/device/bind")
    @Headers("env:none")

    fun bindDevice( @Header("gateway-metadata") pushType: String, @Body request: BindDeviceRequest): Observable<BaseResponse<BindDeviceResponse>>

    @POST("https://push.example/push/v2/app/management/device/unbind")
    @Headers("env:none")
    fun unbind( @Body request: UnBindDeviceRequest):Observable<BaseResponse<UnBindDeviceResponse>>

    /**
     * Values for bindDevice's gateway-metadata header, each naming the push channel as a key=value
     * pair; passing TYPE_FCM sends "pushchannel=fcm".
     */
    companion object{
        val TYPE_JPUSH = "pushchannel=jpush"
        val TYPE_GCM = "pushchannel=gcm"
        val TYPE_ACM = "pushchannel=acm"
        val TYPE_FCM = "pushchannel=fcm"
    }
}
