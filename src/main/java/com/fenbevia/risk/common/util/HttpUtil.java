/*
 * Wraps OkHttp for single-URL requests. Builder collects a URL and ordered headers, and build()
 * turns them into a Request.Builder. Each HttpUtil method then sets a POST body or none and runs
 * the request, either blocking and returning the Response, or queued with a callback. Every send
 * except get(callBack) goes through execute or asyncExecute, which log the URL and headers first.
 * One Request.Builder is shared by all calls on an instance, so a method set by an earlier call
 * stays on it.
 */
package com.fenbevia.risk.common.util;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.interfaces.IRequestCallBack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Fixed true, so URL and header logging always runs.
     */
    private final boolean debug = true;
    public final static MediaType TEXT = MediaType.parse("text/html;charset=utf-8");
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private String url;
    private OkHttpClient client;
    private Map<String, String> headerMaps;
    private Request.Builder requestBuilder;

    private HttpUtil(Builder builder) {
        this.url = builder.url;
        this.client = builder.client;
        this.headerMaps = builder.headerMaps;
        this.requestBuilder = builder.requestBuilder;
    }

    public static class Builder {
        private OkHttpClient client;
        private String url;
        private Map<String, String> headerMaps;
        private Request.Builder requestBuilder;

        /**
         * LinkedHashMap keeps headers in the order they were set, which is the order build() adds
         * them.
         */
        public Builder(OkHttpClient client) {
            this.client = client;
            this.headerMaps = new LinkedHashMap<>();
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * The URL must be set first, because Request.Builder.url throws on a null or malformed
         * URL.
         */
        public HttpUtil build() {
            Request.Builder builder = new Request.Builder().url(url);
            for (String key : headerMaps.keySet()) {
                builder.addHeader(key, headerMaps.get(key));
            }
            requestBuilder = builder;
            return new HttpUtil(this);
        }

        public Builder setHeader(String key, String value) {
            headerMaps.put(key, value);
            return this;
        }

        /**
         * Replaces the collected map, discarding earlier setHeader values; later setHeader calls
         * write into the map passed here.
         */
        public Builder setHeaderMaps(Map<String, String> headerMaps) {
            this.headerMaps = headerMaps;
            return this;
        }
    }

    public static class HttpRequestFactory {
        /**
         * Creates a new OkHttpClient with default settings on each call, so builders never share a
         * client.
         */
        public static Builder INSTANCE() {
            OkHttpClient client = new OkHttpClient.Builder().build();
            return new Builder(client);
        }
    }

    public Response post() throws IOException {
        RequestBody body = RequestBody.create(TEXT, "");
        requestBuilder.post(body);
        return execute(client, requestBuilder);
    }

    public Response post(String content, MediaType mediaType) throws IOException {
        RequestBody body = RequestBody.create(mediaType, content);
        requestBuilder.post(body);
        return execute(client, requestBuilder);
    }

    public void post(IRequestCallBack callBack) {
        RequestBody body = RequestBody.create(TEXT, "");
        requestBuilder.post(body);
        asyncExecute(client, requestBuilder, callBack);
    }

    public void postJSON(IRequestCallBack callBack) {
        RequestBody body = RequestBody.create(JSON, "");
        requestBuilder.post(body);
        asyncExecute(client, requestBuilder, callBack);
    }

    public void post(String content, IRequestCallBack callBack) {
        RequestBody body = RequestBody.create(TEXT, content);
        requestBuilder.post(body);
        asyncExecute(client, requestBuilder, callBack);
    }

    public void postJSON(String content, IRequestCallBack callBack) {
        RequestBody body = RequestBody.create(JSON, content);
        requestBuilder.post(body);
        asyncExecute(client, requestBuilder, callBack);
    }

    /**
     * No method is set here, so this sends GET only while no post method has run on this instance.
     */
    public Response get() throws IOException {
        return execute(client, requestBuilder);
    }

    public void get(IRequestCallBack callBack) {
        // Enqueues directly, skipping the logging done in asyncExecute.
        client.newCall(requestBuilder.build()).enqueue(callBack);
    }

    private void asyncExecute(OkHttpClient client, Request.Builder requestBuilder, IRequestCallBack callBack) {
        Call call = null;
        try {
            Request request = requestBuilder.build();
            if (debug) {
                Logger.err("|ASYNC URL >>> " + request.url().toString());
                for (int i = 0; i < request.headers().size(); i++) {
                    String key = request.headers().name(i);
                    // Values are looked up by name, so a repeated header name logs its last value
                    // on each of its lines.
                    String value = request.headers().get(key);
                    // %10s right-aligns the name in ten columns, so "Accept" is preceded by four
                    // spaces.
                    Logger.info(String.format("HEADER_%02d | %10s:%s", i, key, value));
                }
            }

            call = client.newCall(request);
            // enqueue returns at once; OkHttp invokes the callback later on its own dispatcher
            // thread.
            call.enqueue(callBack);
        } catch (Exception e) {
            // Build or enqueue failures reach onFailure, with call still null if newCall was never
            // reached.
            callBack.onFailure(call, (IOException) e);
        }
    }

    private Response execute(OkHttpClient client, Request.Builder requestBuilder) throws IOException {
        Request request = requestBuilder.build();
        if (debug) {
            Logger.err("| SYNC URL >>> " + request.url().toString());
            for (int i = 0; i < request.headers().size(); i++) {
                String key = request.headers().name(i);
                String value = request.headers().get(key);
                Logger.info(String.format("HEADER_%02d | %10s:%s", i, key, value));
            }
        }
        Call call = client.newCall(request);
        // Blocks the calling thread until the response arrives; the caller owns the Response and
        // must close it.
        return call.execute();
    }

}
