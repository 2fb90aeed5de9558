/*
 * Singleton that binds and unbinds devices for push through PushApi, unwrapping each BaseResponse
 * to its data; like LoginRepository it needs ServiceFactory.init to have run before first use.
 */
package com.cyvonex.management.model.repository;

import com.cyvonex.management.base.BaseResponse;
import com.cyvonex.management.model.ServiceFactory;
import com.cyvonex.management.model.api.PushApi;
import com.cyvonex.management.model.request.BindDeviceRequest;
import com.cyvonex.management.model.request.UnBindDeviceRequest;
import com.cyvonex.management.model.response.BindDeviceResponse;
import com.cyvonex.management.model.response.UnBindDeviceResponse;

import rx.Observable;

public class PushRepository {

    public static final PushRepository INSTANCE = new PushRepository();

    private PushRepository() {
    }

    private PushApi mPushApi = ServiceFactory.createService(PushApi.class);

    public Observable<BindDeviceResponse> bindDevice(String pushType, BindDeviceRequest deviceRequest) {
        return mPushApi
                .bindDevice(pushType, deviceRequest)
                .map(BaseResponse::getData);
    }

    public Observable<UnBindDeviceResponse> unBindDevice(String userId, String deviceId) {
        // Integer.parseInt throws NumberFormatException right here, before any Observable exists,
        // when userId is null or not a decimal int; no scheduler is set, so the factory's IO
        // default applies.
        return mPushApi
                .unbind(new UnBindDeviceRequest(Integer.parseInt(userId), deviceId))
                .map(BaseResponse::getData);
    }
}
