/*
 * OkHttp interceptor that first tries to answer a request over the long link and otherwise falls
 * back to the normal chain. A request qualifies only when the engine is enabled, it carries a
 * long_chain header, and any body is plain text with no Content-Encoding, identity or gzip. The
 * long-link call goes through CoreHttpAdapter, which blocks until a reply or a timeout, and a null
 * result means degrade to HTTP. If the HTTP attempt then hits a socket timeout, the long link is
 * tried once more, and failure there surfaces as an IOException. A long-link response is returned
 * only after the chain's call counter has been set by reflection.
 */
package cn.com.cyvonex.libs.rookieconfig.core.http;

import android.text.TextUtils;

import cn.com.cyvonex.libs.rookieconfig.core.HttpEngine;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

import okio.Buffer;

/**
 * desc   :  特殊拦截器，优先尝试通过长链返回响应，失败时走http
 */
public final class LongChainInterceptor implements Interceptor {

    /**
     * One adapter, and so one OkHttpConvert, is shared by every request passing through this
     * interceptor.
     */
    private CoreHttpAdapter<Request, Response> coreAdapter = new CoreHttpAdapter<>(new OkHttpConvert());
    /**
     * Cached on first use, so getDeclaredField runs at most once per interceptor.
     */
    private Class realInterceptorChainClass;
    private Field callsField;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The first pass never throws its own failure: null means the long link declined or failed
        // and HTTP should run.
        Response res = useLongChain(chain, request, false);
        if (res != null) {
            return res;
        }
        try {
            return chain.proceed(request);
        } catch (IOException io) {
            // Only a socket timeout triggers the second long-link try; other IO errors propagate
            // unchanged.
            if (!(io instanceof SocketTimeoutException)) {
                throw io;
            }
            // The second pass throws on failure, so this path either returns a response or raises.
            res = useLongChain(chain, request, true);
        }
        return res;
    }

    /**
     * 使用长链
     *
     * @param chain
     * @param request
     * @param throwException 发生异常是否抛出
     * @return
     * @throws IOException
     */
    private Response useLongChain(Chain chain, Request request, boolean throwException) throws IOException {
        // When the engine is disabled or the request may not use the long link, the method returns
        // null, or throws if throwException is set.
        if (HttpEngine.getInstance().isEnable() && enableLongChain(request)) {
            try {
                Response res = null;
                try {
                    // Blocks for up to the engine timeout and returns null when the reply is
                    // degraded, or when a timeout falls under the degradation flag.
                    res = coreAdapter.adapter(request);
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    //降级为http请求
                    if (throwException) {
                        // Rethrown as SocketTimeoutException so OkHttp callers see an ordinary
                        // timeout.
                        throw new SocketTimeoutException(e.getMessage());
                    } else {
                        // On the first pass the HTTP response from here is returned by intercept
                        // as is, and an IOException from this proceed is not retried over the long
                        // link.
                        return chain.proceed(request);
                    }
                }
                if (res != null) {
                    // If the reflection update fails, the long-link response is dropped, and the
                    // method falls through to null or the final IOException.
                    if (updateRealInterceptorChainCalls(chain)) {
                        return res;
                    }
                }
            } catch (InterruptedException e1) {
                // An interrupted wait is logged and handled as a long-link failure.
                e1.printStackTrace();
            }
        }
        if (throwException) {
            throw new IOException("http and long chain ,all fail");
        }
        //continue
        return null;
    }


    /**
     * 是否走长链
     * 需带long_chain请求头，且请求体只支持纯文本
     *
     * @param request
     * @return
     */
    private boolean enableLongChain(Request request) {
        Request req = request.newBuilder().build();
        {//header 判断
            if (TextUtils.isEmpty(req.header("long_chain"))) {
                return false;
            }
        }
        boolean hasRequestBody = req.body() != null;
        {
            if (hasRequestBody) {
                // 不兼容这个编码格式
                if (bodyHasUnknownEncoding(req.headers())) {
                    return false;
                }

                // The whole body is copied into memory so its first bytes can be sampled.
                Buffer buffer = new Buffer();
                try {
                    req.body().writeTo(buffer);
                    //必须为纯文本
                    if (!isPlaintext(buffer)) {
                        return false;
                    }
                } catch (final IOException e) {
                    //tcp error继续走http流程
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 前16个码点中没有控制字符（空白除外）即视为纯文本
     *
     * @param buffer
     * @return boolean
     */
    private boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // At most 64 bytes are sampled and up to 16 code points checked. For example, a
            // 10-byte ASCII body is exhausted after 10 reads and passes.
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

    /**
     * Accepts no Content-Encoding, identity or gzip in any letter case; any other value turns the
     * long link off for the request.
     */
    private static boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null
            && !contentEncoding.equalsIgnoreCase("identity")
            && !contentEncoding.equalsIgnoreCase("gzip");
    }

    //*********为了不频繁调用反射实现的方法********************************************************************************
    private boolean updateRealInterceptorChainCalls(Chain chain) {
        if (realInterceptorChainClass == null) {
            realInterceptorChainClass = RealInterceptorChain.class;
            try {
                // Looks up the private "calls" field of RealInterceptorChain. If it is absent,
                // callsField stays null and the lookup is not repeated, so every later long-link
                // response is refused.
                callsField = realInterceptorChainClass.getDeclaredField("calls");
                callsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (callsField != null) {
            try {
                // Records one proceed call on the chain although the response came from the long
                // link.
                callsField.set(chain, 1);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
