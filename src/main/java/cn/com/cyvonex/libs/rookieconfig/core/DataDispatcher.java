/*
 * Routes channel events to storage objects keyed by business id. A lookup asks each registered
 * center whether it holds the dataId and uses the first that says yes, or falls back to a
 * GarbageDataCenter that ignores everything, so the three dispatch methods never get null. The
 * singleton starts with CoreHttpDataCenter under "API_GATEWAY", the same business id HttpEngine
 * puts on its requests.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import cn.com.cyvonex.libs.rookieconfig.core.http.CoreHttpDataCenter;

import com.taobao.accs.base.TaoBaseService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 dataId 将数据分发到已注册的 DataCenter
 * <p>
 * {@link #registerDataCenter(String, AbsDataCenter)} 注册
 * {@link #unRegisterDataCenter(String)} 解除注册
 */
public final class DataDispatcher {

    private static DataDispatcher INSTANCE = new DataDispatcher();
    /**
     * Registering an existing business id replaces the old center; ConcurrentHashMap rejects null
     * keys and values with NullPointerException.
     */
    private ConcurrentHashMap<String, AbsDataCenter> dataCenterConcurrentHashMap = new ConcurrentHashMap<>();
    private GarbageDataCenter mGarbageDataCenter = new GarbageDataCenter();

    public static DataDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * 默认支持 http service dataCenter 的填充
     */
    private DataDispatcher() {
        // for HttpEngine
        registerDataCenter("API_GATEWAY", CoreHttpDataCenter.getInstance());
    }

    public void registerDataCenter(String businessId, AbsDataCenter dataCenter) {
        dataCenterConcurrentHashMap.put(businessId, dataCenter);
    }

    public AbsDataCenter unRegisterDataCenter(String businessId) {
        return dataCenterConcurrentHashMap.remove(businessId);
    }

    private AbsDataCenter findDataCenter(String dataId) {
        // The map's iteration order is unspecified, so if two centers both claim a dataId, which
        // one gets the event is not fixed.
        for (Map.Entry<String, AbsDataCenter> item : dataCenterConcurrentHashMap.entrySet()) {
            if (item.getValue() != null && item.getValue().contains(dataId)) {
                return item.getValue();
            }
        }
        return mGarbageDataCenter;
    }

    /**
     * 数据下发
     */
    void dispatch(String serviceId, String userId, String dataId, byte[] response, TaoBaseService.ExtraInfo extraInfo) {
        findDataCenter(dataId).updateWhenReceiveDownData(serviceId, userId, dataId, response, extraInfo);
    }

    /**
     * 客户端请求,服务端回包
     */
    void dispatchResponse(String serviceId, String dataId, int code, byte[] response, TaoBaseService.ExtraInfo extraInfo) {
        // Only dataId, code and body reach the center; serviceId and extraInfo are dropped here
        // and in dispatchSendData.
        findDataCenter(dataId).updateWhenResponse(dataId, code, response);

    }

    /**
     * 保存数据发送的过程
     */
    void dispatchSendData(String serviceId, String dataId, int code, TaoBaseService.ExtraInfo extraInfo) {
        findDataCenter(dataId).updateAfterSend(dataId, code);
    }


}
