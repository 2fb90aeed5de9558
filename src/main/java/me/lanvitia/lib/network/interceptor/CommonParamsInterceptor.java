package me.lanvitia.lib.network.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the common params as query parameters of every request, replacing one of the same name.
 */
public class CommonParamsInterceptor implements Interceptor {

    /**
     * The map is replaced as a whole and should not be changed after it is set, because requests
     * on other threads iterate it.
     */
    private volatile Map<String, String> params = new HashMap<>();

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // setQueryParameter removes every existing value of this name before adding the new
            // one.
            url.setQueryParameter(param.getKey(), param.getValue());
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}
