/*
 * Holds the process-wide state for sending HTTP-style requests over the long-lived channel. That
 * state is an enable flag that CoreService sets on service bind and unbind, the user id that
 * CoreReceiver sets, a timeout, an error-degradation bitmask and a shared Gson. init binds the
 * "laf_dev" service, and setRequest wraps a request's JSON in a channel message for that service.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import android.view.ViewDebug;

import cn.com.cyvonex.libs.rookieconfig.RookieConfigHolder;
import cn.com.cyvonex.libs.rookieconfig.core.http.CoreHttpRequest;
import cn.com.cyvonex.libs.rookieconfig.core.http.SmartSelector;
import cn.com.cyvonex.libs.rookieconfig.message.VKChannelMessage;

import com.google.gson.Gson;

/**
 * 双模http网关存在的方式
 */
public final class HttpEngine {

    private static HttpEngine INSTANCE = new HttpEngine();
    private Gson gson = new Gson();
    private boolean enable;

    private int mTimeOut = 10;//超时时间

    @ViewDebug.ExportedProperty
    private int mErrorStrategy;
    private String userId = "";

    private HttpEngine() {

    }

    public static HttpEngine getInstance() {
        return INSTANCE;
    }

    public void init() {
        //绑定服务
        RookieConfigHolder.getInstance().bindService("laf_dev");
    }

    public String setRequest(CoreHttpRequest request, String dataId) {
        // The caller's data id, under which the reply comes back.
        VKChannelMessage message = new VKChannelMessage(userId, "laf_dev", request.toJsonString().getBytes(), dataId);
        // Matches the key under which DataDispatcher registers CoreHttpDataCenter.
        message.businessId = "API_GATEWAY";
        return RookieConfigHolder.getInstance().setRequest(message);
    }

    public int getTimeOut() {
        return mTimeOut;
    }

    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    public int getErrorStrategy() {
        return mErrorStrategy;
    }

    public void setErrorStrategy(@ErrorStrategy int errorStrategy) {
        // The disable bit overrides all others: 5 (disable plus value 4) is stored as 1, while 18
        // (values 2 and 16) is stored unchanged.
        if ((errorStrategy & DEGRADATION_STRATEGY_NO_USE_HTTP) == DEGRADATION_STRATEGY_NO_USE_HTTP) {
            mErrorStrategy = DEGRADATION_STRATEGY_NO_USE_HTTP;
        } else {
            mErrorStrategy = errorStrategy;
        }
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Gson getGson() {
        return gson;
    }

    public @interface ErrorStrategy {

    }

    /**
     * 禁用
     */
    public static final int DEGRADATION_STRATEGY_NO_USE_HTTP = 1;

    /**
     * 消息上行失败
     */
    public static final int DEGRADATION_STRATEGY_USE_HTTP_WHEN_SEND_ERROR = 1 << 1;

    /**
     * 请求失败
     */
    public static final int DEGRADATION_STRATEGY_USE_HTTP_WHEN_RECEIVE_ERROR_RESPONSE = 1 << 2;

    /**
     * data解析出错
     */
    public static final int DEGRADATION_STRATEGY_USE_HTTP_WHEN_RECEIVE_ERROR_DATA = 1 << 3;

    /**
     * 长链请求超时
     */
    public static final int DEGRADATION_STRATEGY_USE_HTTP_WHEN_LONG_CHAIN_TIMEOUT = 1 << 4;

    public boolean degradationEnable(@ErrorStrategy int errorStrategy) {
        // True only when every bit of the argument is set: with 18 stored, 2 gives true and 4
        // gives false, and an argument of 0 always gives true.
        return (getErrorStrategy() & errorStrategy) == errorStrategy;
    }

    public void setDispatcher(int http, int longChain) {
        SmartSelector.getInstance().setInitDispatcherParams(http, longChain);
    }

}
