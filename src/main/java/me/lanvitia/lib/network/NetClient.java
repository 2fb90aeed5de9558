/*
 * Static setup of one Retrofit client and its OkHttp stack. init must run first: it builds the
 * shared interceptors from the base URLs and trackers, marks the client initialized, then builds
 * Http from the first URL. The interceptors are shared statics, so later setCommonParams,
 * setCommonHeaders and addSwitchHostRule calls change requests from every client built by
 * buildOkClient. Work runs on GlobalThreadPools.
 */
package me.lanvitia.lib.network;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Map;

import me.lanvitia.lib.network.adapter.NonRestfulAdapterFactory;
import me.lanvitia.lib.network.adapter.ObserveOnMainCallAdapterFactory;
import me.lanvitia.lib.network.interceptor.CommonHeadersInterceptor;
import me.lanvitia.lib.network.interceptor.CommonParamsInterceptor;
import me.lanvitia.lib.network.interceptor.DataTrackInterceptor;
import me.lanvitia.lib.network.interceptor.HostSelectionInterceptor;
import me.lanvitia.lib.network.interceptor.RetryBackupHostInterceptor;

import okhttp3.Authenticator;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {

    /**
     * Null until init() finishes; getBaseUrl returns null in that state.
     */
    public static Retrofit Http;

    private static HostSelectionInterceptor hostSelectionInterceptor;
    private static RetryBackupHostInterceptor retryBackupHostInterceptor;
    private static CommonHeadersInterceptor commonHeadersInterceptor;
    private static CommonParamsInterceptor commonParamsInterceptor;
    @SuppressLint("StaticFieldLeak")
    private static DataTrackInterceptor dataTrackInterceptor;

    /**
     * Set by init before buildOkClient runs, because buildOkClient checks this flag.
     */
    private static boolean initialized = false;

    /**
     * Retrofit asks call adapter factories in the order added and uses the first one that accepts
     * a return type. The RxJava factory comes last and runs its calls on the shared IO scheduler.
     */
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        return builder.client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ObserveOnMainCallAdapterFactory())
                .addCallAdapterFactory(new NonRestfulAdapterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(GlobalThreadPools.getIoScheduler()))
                .build();
    }

    public static OkHttpClient buildOkClient(Authenticator authenticator) {
        if (!initialized) {
            throw new RuntimeException("Must invoke init() first");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Requests run on the shared OkHttp dispatcher pool, so all clients together are capped at
        // 64 threads.
        builder.dispatcher(new Dispatcher(GlobalThreadPools.getOkHttpDispatchThreadPool()));

        // Application interceptors run in the order added, so host selection sees each request
        // before the backup-host retry does.
        builder.addInterceptor(hostSelectionInterceptor);
        builder.addInterceptor(retryBackupHostInterceptor);

        builder.addInterceptor(commonHeadersInterceptor);

        // Network interceptors run once per network attempt and see the request as it is actually
        // sent.
        builder.addNetworkInterceptor(commonParamsInterceptor);
        builder.addNetworkInterceptor(dataTrackInterceptor);

        if (authenticator != null) {
            builder.authenticator(authenticator);
        }
        return builder.build();
    }

    public static HttpUrl getBaseUrl() {
        return Http == null ? null : Http.baseUrl();
    }

    /**
     * Uses the interceptor that init creates, so it is only valid after init.
     */
    public static void addSwitchHostRule(String originHost, String host) {
        hostSelectionInterceptor.addRule(originHost, host);
    }

    public static void setCommonParams(Map<String, String> commonParams) {
        if (!initialized) {
            throw new RuntimeException("Must invoke init() first");
        }
        commonParamsInterceptor.setParams(commonParams);
    }

    public static void setCommonHeaders(Map<String, String> commonHeaders) {
        if (!initialized) {
            throw new RuntimeException("Must invoke init() first");
        }
        commonHeadersInterceptor.setHeaders(commonHeaders);
    }

    /**
     * Every base URL goes to the retry interceptor as backup hosts, while only baseUrls[0] becomes
     * the Retrofit base URL.
     */
    public static void init(Context context, String[] baseUrls, Authenticator authenticator, Tracker... trackers) {
        if (context == null) {
            throw new IllegalArgumentException("Context can`t be null, it will be used by Tracker");
        }
        if (baseUrls.length == 0) {
            throw new IllegalArgumentException("The hosts can`t be empty, it must include one baseUrl");
        }
        hostSelectionInterceptor = new HostSelectionInterceptor();
        retryBackupHostInterceptor = new RetryBackupHostInterceptor(Utils.toHosts(baseUrls));
        commonHeadersInterceptor = new CommonHeadersInterceptor();
        commonParamsInterceptor = new CommonParamsInterceptor();
        dataTrackInterceptor = new DataTrackInterceptor(trackers);
        // Must come before buildOkClient, which throws unless this flag is set.
        initialized = true;
        Http = buildRetrofit(baseUrls[0], buildOkClient(authenticator));
    }
}
