package me.lanvitia.lib.network.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the common headers on every request, replacing a header of the same name.
 */
public class CommonHeadersInterceptor implements Interceptor {

    /**
     * The map is replaced as a whole. A map passed in should not be changed afterwards, because
     * requests on other threads iterate it.
     */
    private volatile Map<String, String> headers = new HashMap<>();

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces every existing value with this name, where addHeader would keep
            // them.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
