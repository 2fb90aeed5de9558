/*
 * Singleton wrapping LoginApi for the login check and exposing the splash file path. Its API proxy
 * is made when the class is first used, so ServiceFactory.init must have run by then.
 */
package com.cyvonex.management.model.repository;

import com.cyvonex.management.dynamic.DynamicConfig;
import com.cyvonex.management.model.ServiceFactory;
import com.cyvonex.management.model.api.LoginApi;
import com.cyvonex.management.model.bean.User;

import me.lanvitia.lib.network.GlobalThreadPools;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LoginRepository {

    public static final LoginRepository INSTANCE = new LoginRepository();

    private LoginRepository() {
    }

    private LoginApi mLoginApi = ServiceFactory.createService(LoginApi.class);

    /**
     * Sends the token with env fixed to stage; the call runs on the IO scheduler and the map runs
     * on the main thread, emitting the user data for code 0 and null for any other code.
     */
    public Observable<User> checkLogin(String token) {
        return mLoginApi
                .checkLogin(token, "stage")
                .subscribeOn(GlobalThreadPools.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .map(userBaseResponse -> {
                    if (userBaseResponse.getCode() == 0) {
                        return userBaseResponse.getData();
                    } else {
                        return null;
                    }
                });
    }

    public Observable<String> getShowSplash() {
        return Observable.just(DynamicConfig.getSplashFilePath());
    }
}
