/*
 * Builds one shared OkHttp client and, from it, one Retrofit proxy per service interface, kept in
 * a list indexed by RetrofitRequestType. The constructor prepares the client, initializer() then
 * creates the proxies, and the typed getters cast entries back out by ordinal. Every request
 * passes through two interceptors, one adding headers and one logging the URL, and runs over TLS
 * with the platform trust manager.
 */
package com.fenbevia.risk.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractApply;
import com.fenbevia.risk.common.util.SSLUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class Retrofit2Entry extends AbstractApply {
    /**
     * Positions equal RetrofitRequestType ordinals; initializer adds in ordinal order, so each
     * add(index, …) lands at the current end of the list.
     */
    public ArrayList<Object> requests = new ArrayList<>();
    private static Retrofit2Entry retrofit2Entry;
    private OkHttpClient okHttpClient;

    private Retrofit2Entry(Context context) {
        super(context);

        try {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override public Response intercept(Chain chain) throws IOException {
                            // Rebuilds each request with a JSON content type and a User-Agent
                            // computed per call from the app's target SDK and the literal
                            // device_id.
                            return chain.proceed(chain.request().newBuilder()
                                    .addHeader("Content-Type", "application/json;charset=UTF-8")
                                    .addHeader("User-Agent", getUserAgent("" + context.getApplicationInfo().targetSdkVersion, "device_id"))
                                    .build());
                        }
                    }).addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Application interceptors run in the order added, so this one sees
                            // the request after the header interceptor; only its URL is logged.
                            Request original = chain.request();
                            Request request = original.newBuilder().build();
                            Logger.err("Request ->> " + request.url());
                            return chain.proceed(request);
                        }
                    })
                    .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                    .readTimeout(20000L, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(getSSLSocketFactory(), getX509TrustManager());
            // These later calls replace the 20000 ms values set above, so the connect, read and
            // write timeouts are each 10 seconds.
            httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(10, TimeUnit.SECONDS);

            okHttpClient = httpClientBuilder.build();
        } catch (Exception e) {
            // Any failure here, such as no X509 trust manager being found, is only logged, and
            // okHttpClient stays null.
            Logger.printStackTrace(e);
        }
    }

    /**
     * Returns the one shared instance, creating it on first use; later calls ignore their context,
     * and this method does not call initializer().
     */
    public static Retrofit2Entry INSTANCE(Context context) {
        return (retrofit2Entry == null)
                ? (retrofit2Entry = new Retrofit2Entry(context))
                : retrofit2Entry;
    }

    @Override
    public void initializer() {
        super.initializer();

        try {
            // Each service has its own try, so one failure is logged without stopping the rest; if
            // an add is skipped, later indexes exceed the list size and those adds throw
            // IndexOutOfBoundsException, caught the same way.
            requests.add(RetrofitRequestType.Crash.ordinal(), RetrofitBuild(String.format("https://%s/api/v1/", BuildConfig.ENDPOINT_PROD)).create(CrashInfoRestAPI.class));
        } catch (Exception e) {
            Logger.err("Target cann't be reached: " + e.getMessage());
        }

        try {
            requests.add(RetrofitRequestType.Newton.ordinal(), RetrofitBuild(String.format("https://%s/api/v1/", BuildConfig.ENDPOINT_PROD)).create(DeviceInfoRestAPI.class));
        } catch (Exception e) {
            Logger.err("Target cann't be reached: " + e.getMessage());
        }

        try {
            // Against this base, the info path resolves to api/v1/captcha/info.
            requests.add(RetrofitRequestType.Captcha.ordinal(), RetrofitBuild(String.format("https://%s/api/v1/captcha/", BuildConfig.ENDPOINT_PROD)).create(CaptchaRestAPI.class));
        } catch (Exception e) {
            Logger.err("Target cann't be reached: " + e.getMessage());
        }

        try {
            // Relative paths resolve after the trailing slash, so checkupdate becomes
            // api/v1/configure/configure/checkupdate.
            requests.add(RetrofitRequestType.Cfg.ordinal(), RetrofitBuild(String.format("https://%s/api/v1/configure/", BuildConfig.ENDPOINT_PROD)).create(ConfigureRestAPI.class));
        } catch (Exception e) {
            Logger.err("Target cann't be reached: " + e.getMessage());
        }

        try {
            requests.add(RetrofitRequestType.Authen.ordinal(), RetrofitBuild(String.format("https://%s/api/v1/authen/", BuildConfig.ENDPOINT_PROD)).create(AuthVerifyRestAPI.class));
        } catch (Exception e) {
            Logger.err("Target cann't be reached: " + e.getMessage());
        }
    }

    /**
     * Each call builds a new Retrofit around the shared client with fastjson conversion; Retrofit
     * throws on a base URL without a trailing slash, and every format used in initializer ends in
     * one.
     */
    public Retrofit RetrofitBuild(String baseUrl) {
        checkNetwork(baseUrl);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create());
        builder.client(okHttpClient);
        return builder.build();
    }

    // Platform default trust manager, backed by the system certificate store.
    private X509TrustManager getX509TrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // The exception reaches the constructor's catch, which leaves the client unbuilt.
        throw new IllegalStateException("No X509TrustManager available");
    }
    private SSLSocketFactory getSSLSocketFactory() throws GeneralSecurityException {
        SSLContext sc = SSLContext.getInstance("SSL");
        // The context uses the same platform trust manager that the client builder receives, so
        // both accept the same certificates.
        sc.init(null, new TrustManager[]{ getX509TrustManager() }, new SecureRandom());
        return SSLUtils.fixSSLLowerThanLollipop(sc.getSocketFactory());
    }

    private String getUserAgent(String targetSdkVersion, String deviceId) {
        StringBuffer stringBuffer = new StringBuffer();
        // Spaces separate the fields, and whitespace inside each field becomes an underscore; for
        // example, a model of "AB 12" gives the segment "AB_12/" followed by the product.
        stringBuffer.append("Rajax/1").append(" ").append(removeSpace(Build.MODEL)).append("/").append(removeSpace(Build.PRODUCT)).append(" ").append("Android/").append(removeSpace(Build.VERSION.RELEASE)).append(" ").append("Display/").append(removeSpace(Build.DISPLAY)).append(" ").append("Eleme").append("/").append(targetSdkVersion);
        // The constructor always passes the non-empty literal device_id, so every request carries
        // the ID segment.
        if (!TextUtils.isEmpty(deviceId)) {
            stringBuffer.append(" ").append("ID").append("/").append(deviceId).append(";");
        }
        // OkHttp throws on a header value that contains a newline, so any newline left in the
        // finished string is removed.
        return stringBuffer.append(" KERNEL_VERSION:").append(removeSpace(System.getProperty("os.version"))).append(" API_Level:").append(Build.VERSION.SDK_INT).toString().replace("\n", "");
    }

    private void checkNetwork(String url) {
    }

    private String removeSpace(String text) {
        // Each run of whitespace, newlines included, becomes a single underscore, so "a  b\nc"
        // becomes "a_b_c".
        return text.replaceAll("\\s+", "_");
    }

    public DeviceInfoRestAPI getNewtonRestHelper() {
        // Throws IndexOutOfBoundsException if initializer never added an entry at this ordinal.
        return (DeviceInfoRestAPI) requests.get(RetrofitRequestType.Newton.ordinal());
    }

    public CaptchaRestAPI getCaptchaRestHelper() {
        return (CaptchaRestAPI) requests.get(RetrofitRequestType.Captcha.ordinal());
    }

    public ConfigureRestAPI getConfigureRestHelper() {
        return (ConfigureRestAPI) requests.get(RetrofitRequestType.Cfg.ordinal());
    }

    public AuthVerifyRestAPI getAuthVerifyRestHelper() {
        return (AuthVerifyRestAPI) requests.get(RetrofitRequestType.Authen.ordinal());
    }

    public CrashInfoRestAPI getCrashInfoRestHelper() {
        return (CrashInfoRestAPI) requests.get(RetrofitRequestType.Crash.ordinal());
    }

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void after() {
        super.after();
    }

    @Override
    public void finalizer() {
        super.finalizer();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * The ordinals are positions in requests, so reordering these constants or the adds in
     * initializer breaks the getters' casts.
     */
    public enum RetrofitRequestType {
        Crash, Newton, Captcha, Cfg, Authen;
    }
}
