/*
 * Records every HTTP call that passes through the OkHttp chain and reports it to each registered
 * tracker. intercept captures the method, URL, protocol, request headers, content type and length,
 * then times the rest of the chain. If the call throws, trackers get status -1, a null response
 * and the exception message, and the exception is rethrown. On success the response body is
 * buffered to measure its size, and header timestamps give two timings; the same response object
 * is then returned.
 */
package me.lanvitia.lib.network.interceptor;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.lanvitia.lib.network.Tracker;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class DataTrackInterceptor implements Interceptor {
    private List<Tracker> trackers;

    public DataTrackInterceptor(Tracker... trackers) {
        // Arrays.asList wraps the varargs array in a fixed-size list; called with no arguments,
        // the list is empty and no tracker is ever notified.
        this.trackers = Arrays.asList(trackers);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String protocol = getProtocol(chain);
        String url = request.url().toString();
        String method = request.method();

        // These defaults stay in place when the request has no body or no content type, as for a
        // typical GET.
        String requestContentType = "";
        String requestHeaders = "";
        long requestContentLength = 0;


        if (request.headers()!=null){
            requestHeaders = request.headers().toString();
        }
        if (request.body()!=null) {
            if (request.body().contentType()!=null) {
                // type() gives only the top-level media type, so "application/json; charset=utf-8"
                // is reported as "application".
                requestContentType = request.body().contentType().type();
            }
            // contentLength may be -1 when the body cannot tell its length in advance.
            requestContentLength = request.body().contentLength();
        }
        // The clock starts just before proceed, so tookMs covers later interceptors plus the
        // network exchange.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        }catch (Exception e){
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

            // Status -1 marks that no response arrived.
            Tracker.General general = new Tracker.General(method, url, protocol, -1, tookMs);
            Tracker.Request trackRequest = new Tracker.Request(requestHeaders, requestContentType, requestContentLength);

            for (Tracker tracker:trackers) {
                tracker.track(general, trackRequest, null, e.getMessage());
            }
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        Tracker.General general = new Tracker.General(method, url, protocol, response.code(), tookMs);
        Tracker.Request trackRequest = new Tracker.Request(requestHeaders, requestContentType, requestContentLength);

        ResponseBody body = response.body();

        String responseContentType = "";
        // Must run before responseTime is computed, because it downloads the whole body; the bytes
        // stay buffered in the source, so the caller can still read them.
        long responseContentLength = getResponseSize(response);
        String responseHeaders = response.headers().toString();
        if (body != null && body.contentType()!=null) {
            responseContentType = body.contentType().type();
        }
        // Gap between OkHttp's send and receive timestamps, e.g. sent at 1000 and headers received
        // at 1250 gives 250 ms.
        long requestTime = response.receivedResponseAtMillis()-response.sentRequestAtMillis();
        // Time from receiving the headers until now, which includes the body download done by
        // getResponseSize.
        long responseTime = System.currentTimeMillis() - response.receivedResponseAtMillis();

        Tracker.Response trackResponse = new Tracker.Response(responseContentLength, responseContentType, responseHeaders, requestTime, responseTime);

        if (trackers!=null && trackers.size()>0) {
            for (Tracker tracker:trackers) {
                tracker.track(general, trackRequest, trackResponse, null);
            }
        }

        return response;
    }

    /**
     * Returns the decoded body size in bytes, or -1 when there is no body, the encoding is neither
     * gzip nor identity, or reading fails.
     */
    private long getResponseSize(Response response){
        try {

            if (response.body()!=null && !bodyHasUnknownEncoding(response.headers())){
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return -1;
                }

                BufferedSource source = responseBody.source();
                // Asking for Long.MAX_VALUE bytes loads the entire stream into the source buffer;
                // reaching end of stream returns false rather than throwing.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Long gzippedLength = null;
                // Gzip bodies are inflated from a clone, so the compressed bytes the caller will
                // read stay intact; e.g. 300 compressed bytes inflating to 1200 gives 1200.
                if ("gzip".equalsIgnoreCase(response.headers().get("Content-Encoding"))) {
                    gzippedLength = buffer.size();
                    GzipSource gzippedResponseBody = null;
                    try {
                        gzippedResponseBody = new GzipSource(buffer.clone());
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } catch (Throwable e) {
                        if(gzippedResponseBody!=null){
                            gzippedResponseBody.close();
                        }

                        throw e;
                    }

                    gzippedResponseBody.close();
                }

                if (!isPlaintext(buffer)) {
                    return buffer.size();
                }else {
                    if (gzippedLength != null) {
                        return buffer.size();
                    } else {
                        return buffer.size();
                    }
                }
            }else {
                return -1;
            }
        }catch (IOException e){
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * Decodes at most 16 code points from the first 64 bytes and rejects any control character
     * that is not whitespace; tab and newline pass, a NUL byte fails.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // An empty buffer copies nothing, the loop breaks at once and the result is true.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header counts as known; any other value, such as "br", counts as unknown.
        return contentEncoding != null
                && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip");
    }

    private String getProtocol(Interceptor.Chain chain){
        Connection connection = chain.connection();
        Protocol protocol;
        //没有连接时, protocol 取 HTTP_1_1
        if (connection!=null){
            protocol = connection.protocol();
        }else {
            protocol = Protocol.HTTP_1_1;
        }
        // Protocol.toString gives the wire name, such as "http/1.1" or "h2".
        return protocol.toString();
    }

}
