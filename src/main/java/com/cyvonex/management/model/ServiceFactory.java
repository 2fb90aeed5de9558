/*
 * Builds and holds the app's networking setup: a Retrofit instance over an OkHttp client with
 * tracking and security network interceptors, plus a separate long-timeout client for file
 * transfers. init must run before createService or getInstance, because the static Retrofit and
 * the service cache are set only in the private constructor. Until then getInstance returns null
 * and createService fails. createService hands out one cached Retrofit proxy per API interface.
 */
package com.cyvonex.management.model;

import cn.com.cyvonex.nymph.NetworkTracker;

import com.cyvonex.management.base.SecurityIntercept;
import com.cyvonex.management.base.SensorDataTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.lanvitia.lib.network.GlobalThreadPools;
import me.lanvitia.lib.network.interceptor.DataTrackInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    private static final String BASE_URL = "https://pre-open-mgt.service.example/";

    /**
     * Volatile so the double-checked locking in init publishes a fully built instance; repeated
     * init calls do nothing.
     */
    private static volatile ServiceFactory INSTANCE;

    public static void init() {
        if (INSTANCE == null) {
            synchronized (ServiceFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServiceFactory();
                }
            }
        }
    }

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    private static Retrofit mRetrofit;

    private static Map<Class, Object> mCacheService;

    private OkHttpClient mFileClient;

    private ServiceFactory() {
        mCacheService = new HashMap<>();
        // Ten-minute read and write timeouts; this client carries no interceptors and Retrofit
        // does not use it, so callers get it only from getFileClient.
        mFileClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .addNetworkInterceptor(new DataTrackInterceptor(new NetworkTracker(),
                        new SensorDataTracker()))
                .addNetworkInterceptor(new SecurityIntercept())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory
                        .createWithScheduler(GlobalThreadPools.getIoScheduler()))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized <T> T createService(Class<T> clz) {
        if (!mCacheService.containsKey(clz)) {
            mCacheService.put(clz, mRetrofit.create(clz));
        }
        return (T) mCacheService.get(clz);
    }

    public OkHttpClient getFileClient() {
        return mFileClient;
    }
}
