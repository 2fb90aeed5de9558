/*
 * Singleton registry that pairs outstanding long-link requests with their responses by dataId.
 * insertWhenSend registers a response slot before sending. updateAfterSend and updateWhenResponse
 * later complete that slot: they set a status or unpack a JSON reply, remove the entry and release
 * the response's semaphore to wake the waiting sender. A non-OK code is stored either as the raw
 * code or as the degradation code, depending on the engine's strategy flags. The map is concurrent
 * because the sender that waits and the callbacks that complete its slot run on separate threads.
 */
package cn.com.cyvonex.libs.rookieconfig.core.http;

import cn.com.cyvonex.libs.rookieconfig.Constants;
import cn.com.cyvonex.libs.rookieconfig.core.AbsDataCenter;
import cn.com.cyvonex.libs.rookieconfig.core.HttpEngine;

import com.taobao.accs.base.TaoBaseService;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : corehttp 响应数据中心
 *
 */

 final public class CoreHttpDataCenter extends AbsDataCenter<CoreHttpResponse> {

    private static CoreHttpDataCenter INSTANCE = new CoreHttpDataCenter();
    /**
     * Pending slots keyed by dataId; an entry lives from send until the first completing update
     * removes it.
     */
    private ConcurrentHashMap<String, CoreHttpResponse> dataCenter = new ConcurrentHashMap<>();

    public static CoreHttpDataCenter getInstance() {
        return INSTANCE;
    }

    private CoreHttpDataCenter() {
    }

    private static final String UNPACK_KEY_STATUS = "status";
    private static final String UNPACK_KEY_HEADERS = "headers";
    private static final String UNPACK_KEY_BODY = "body";

    @Override
    protected CoreHttpResponse insertWhenSend(String dataId) {
        CoreHttpResponse response;
        // A duplicate dataId gets the slot already stored, so both callers share one response
        // object.
        if (!dataCenter.containsKey(dataId)) {
            response = new CoreHttpResponse();
            dataCenter.put(dataId, response);
        } else {
            response = dataCenter.get(dataId);
        }
        return response;
    }

    @Override
    protected void updateAfterSend(String dataId, int httpCode) {
        CoreHttpResponse response = dataCenter.get(dataId);
        // Only a failed send (non-200) completes the slot here; on 200 the entry stays registered
        // for updateWhenResponse.
        if (response != null
            && httpCode != HttpURLConnection.HTTP_OK) {
            if (HttpEngine.getInstance().degradationEnable(HttpEngine.DEGRADATION_STRATEGY_USE_HTTP_WHEN_SEND_ERROR)) {
                //降级
                response.status = Constants.HTTP_CODE_DEGRADATION;
            } else {
                response.status = httpCode;
            }
            // Removing the entry before releasing means a later reply for this dataId finds no
            // slot and is ignored.
            dataCenter.remove(dataId);
            response.getSemaphore().release();
        }
    }

    @Override
    protected void updateWhenResponse(String dataId, int httpCode, byte[] bytes) {
        CoreHttpResponse response = dataCenter.get(dataId);
        // A non-200 reply with a known slot gets the same degradation choice as a send failure,
        // but under the receive-error strategy flag.
        if (response != null
            && httpCode != HttpURLConnection.HTTP_OK) {
            dataCenter.remove(dataId);
            if (HttpEngine.getInstance().degradationEnable(HttpEngine.DEGRADATION_STRATEGY_USE_HTTP_WHEN_RECEIVE_ERROR_RESPONSE)) {
                //降级
                response.status = Constants.HTTP_CODE_DEGRADATION;
            } else {
                response.status = httpCode;
            }
            response.getSemaphore().release();
        } else if (response != null) {
            // On a 200 reply the bytes are decoded with the platform default charset and parsed as
            // JSON before the waiter is woken.
            dataCenter.remove(dataId);
            String data = new String(bytes);
            unpack(data, response);
            response.getSemaphore().release();
        }
    }

    /**
     * Expects an object such as {"status":200,"headers":{"k":"v"},"body":"..."}; a missing status
     * reads as 0 and a missing body as an empty string through optInt and optString.
     */
    private void unpack(String data, CoreHttpResponse response) {
        //在这里处理  将json串解压
        try {
            JSONObject jo = new JSONObject(data);
            response.status = jo.optInt(UNPACK_KEY_STATUS);
            response.body = jo.optString(UNPACK_KEY_BODY);
            JSONObject headerjson = jo.optJSONObject(UNPACK_KEY_HEADERS);
            // headers is created here if absent, even when the JSON has no headers object.
            if (response.headers == null) {
                response.headers = new HashMap<>();
            }
            if (headerjson != null) {
                Iterator<String> keyIt = headerjson.keys();
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    String value = headerjson.optString(key);
                    response.headers.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON keeps whatever fields were already set and stores the JSONException;
            // the caller still releases the semaphore afterwards.
            response.setException(e);
        }

    }

    @Override
    protected boolean contains(String dataId) {
        return dataCenter.containsKey(dataId);
    }

     /**
      * Downstream push data is ignored by this data center.
      */
     @Override
     protected void updateWhenReceiveDownData(String serviceId, String userId, String dataId, byte[] bytes, TaoBaseService.ExtraInfo extraInfo) {
     }



 }
