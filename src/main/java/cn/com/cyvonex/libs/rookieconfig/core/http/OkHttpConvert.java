/*
 * Converts between OkHttp requests and responses and the core long-link types. convertToU flattens
 * a Request into a CoreHttpRequest with url, method, headers, and either form params or raw body
 * bytes, and it records a send time keyed by the request's hashCode. convertToD builds an OkHttp
 * Response from a CoreHttpResponse for the same request, uses that recorded time as the send
 * timestamp, and then drops the record.
 */
package cn.com.cyvonex.libs.rookieconfig.core.http;

import cn.com.cyvonex.libs.rookieconfig.core.CoreConvert;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * desc   : okHttp 的数据转换器
 */

 final public class OkHttpConvert implements CoreConvert<Request, Response> {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Send timestamps keyed by Request.hashCode(), shared across calls. convertToU adds the
     * entries and convertToD removes them.
     */
    private ConcurrentHashMap<Integer, Long> timeRecord = new ConcurrentHashMap<>();

    @Override
    public CoreHttpRequest convertToU(Request request) {
        timeRecord.put(request.hashCode(), System.currentTimeMillis());
        CoreHttpRequest coreHttpRequest = new CoreHttpRequest();
        coreHttpRequest.url = request.url().toString();
        coreHttpRequest.method = request.method();
        Map<String, String> headers = new HashMap<>();
        // Headers are copied into a map, so a header name that repeats keeps only its last value.
        for (int i = 0, size = request.headers().size(); i < size; i++) {
            headers.put(request.headers().name(i), request.headers().value(i));
        }
        coreHttpRequest.headers = headers;
        RequestBody body = request.body();
        if (body != null) {
            // Form bodies become name/value params, where a repeated name keeps its last value;
            // any other body is sent as raw bytes.
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < formBody.size(); i++) {
                    params.put(formBody.name(i), formBody.value(i));
                }
                coreHttpRequest.params = params;
            } else {
                Buffer buffer = new Buffer();
                try {
                    body.writeTo(buffer);
                    Charset charset = UTF8;
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }
                    coreHttpRequest.bodyBytes = buffer.readByteArray();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
        return coreHttpRequest;
    }

    @Override
    public Response convertToD(Request request, CoreHttpResponse response) {
        Request req = request.newBuilder().build();
        Response res;
        // Headers.of takes a map; CoreHttpResponse always holds one, empty on the error paths.
        Headers headers = Headers.of(response.headers);
        long time;
        // 发送时以原始请求的hashCode记录时间
        if (timeRecord.containsKey(request.hashCode())) {
            time = timeRecord.get(request.hashCode());
        } else {
            time = System.currentTimeMillis();
        }
        // A body is attached as a string with no media type, which OkHttp encodes as UTF-8; with
        // no body the Response is built without one.
        if (response.body != null) {
            res = new Response.Builder()
                .headers(headers)
                .request(req)
                .code(response.status)
                .protocol(Protocol.HTTP_1_1)
                .message("OK")
                .body(ResponseBody.create(null, response.body))
                .sentRequestAtMillis(time)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build();

        } else {
            res = new Response.Builder()
                .headers(headers)
                .request(req)
                .protocol(Protocol.HTTP_1_1)
                .message("OK")
                .code(response.status)
                .sentRequestAtMillis(time)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build();
        }
        // Removing the record after use keeps the map from holding one entry for each completed
        // request.
        timeRecord.remove(request.hashCode());
        return res;
    }
}
