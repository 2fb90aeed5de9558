package cn.com.cyvonex.libs.rookieconfig.core.http;

import cn.com.cyvonex.libs.rookieconfig.Constants;
import cn.com.cyvonex.libs.rookieconfig.core.CoreConvert;
import cn.com.cyvonex.libs.rookieconfig.core.HttpEngine;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * desc   : 核心调用类
 * adapter方法为同步请求
 */
final public class CoreHttpAdapter<U, D> {

    private CoreConvert<U, D> mCoreConvert;

    public CoreHttpAdapter(CoreConvert<U, D> coreConvert) {
        if (coreConvert != null) {
            mCoreConvert = coreConvert;
        } else {
            throw new IllegalArgumentException("CoreConvert cannot be null");
        }
    }

    /**
     * 同步请求的adapter方法，超时时按错误策略返回null或抛出TimeoutException
     *
     * @param u 框架原始数据包
     * @return <D>D
     * @throws InterruptedException 同步调用中断
     * @throws TimeoutException 长链网关超时
     */
    public D adapter(U u) throws InterruptedException, TimeoutException {
        // Ordering matters: the response slot is registered under a new unique dataId before the
        // request is handed off, so the data center can match a reply however soon it comes.
        String dataId = UUID.randomUUID().toString();
        CoreHttpResponse response = CoreHttpDataCenter.getInstance().insertWhenSend(dataId);
        HttpEngine.getInstance().setRequest(mCoreConvert.convertToU(u), dataId);
        // Waits at most getTimeOut() seconds for the data center to release the response
        // semaphore.
        if (response.getSemaphore().tryAcquire(HttpEngine.getInstance().getTimeOut(), TimeUnit.SECONDS)) {
            // A degraded reply returns null, so the caller falls back to HTTP.
            return response.status == Constants.HTTP_CODE_DEGRADATION ? null : mCoreConvert.convertToD(u, response);
        } else {
            // Bit 0x10 of the error strategy picks the timeout behaviour: clear means throw, set
            // means mark status -1 and return null.
            if (((HttpEngine.getInstance().getErrorStrategy() & HttpEngine.DEGRADATION_STRATEGY_USE_HTTP_WHEN_LONG_CHAIN_TIMEOUT)
                    != HttpEngine.DEGRADATION_STRATEGY_USE_HTTP_WHEN_LONG_CHAIN_TIMEOUT)) {
                throw new TimeoutException("long chain gateway time out");
            } else {
                response.status = Constants.HTTP_CODE_DEGRADATION;
            }
        }
        // 网关超时
        return null;
    }
}
