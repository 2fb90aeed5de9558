/*
 * Receives app-level channel events and ties them to HttpEngine. A successful app bind (code 200)
 * starts HttpEngine, which binds the "laf_dev" service, and a user bind or unbind sets or clears
 * the user id that outgoing requests carry. The static map names the service class for each
 * service id, with "laf_dev" going to CoreService. The data and send callbacks here only log.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import cn.com.cyvonex.libs.rookieconfig.RLog;

import com.taobao.accs.IAppReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * accs Receiver 桥接
 */
public final class CoreReceiver implements IAppReceiver {

    /**
     * Filled once in the static block; getAllServices hands out this same mutable map, so a
     * caller's change alters what getService returns.
     */
    public static final Map<String, String> CHANNEL_SERVICE_MAP;

    static {
        CHANNEL_SERVICE_MAP = new HashMap<>();
        CHANNEL_SERVICE_MAP.put("orange", "com.taobao.orange.accssupport.OrangeAccsService");
        CHANNEL_SERVICE_MAP.put("laf_dev", "cn.com.cyvonex.libs.rookieconfig.core.CoreService");
    }

    @Override
    public void onBindApp(int errorCode) {
        RLog.i("onBindApp: " + String.valueOf(errorCode));
        if (errorCode == 200) {
            HttpEngine.getInstance().init();
        }
    }

    @Override
    public void onBindUser(String userId, int errorCode) {
        RLog.i("onBindUser: userId: " + userId + "errorCode: " + errorCode);
        if (errorCode == 200) {
            HttpEngine.getInstance().setUserId(userId);
        }
    }

    @Override
    public void onUnbindApp(int errorCode) {
        RLog.i("onUnbindApp: errorCode " + errorCode);
    }

    @Override
    public void onUnbindUser(int errorCode) {
        RLog.i("onBindUser: errorCode " + errorCode);
        if (errorCode == 200) {
            // Cleared to "" rather than null, which is also HttpEngine's starting value.
            HttpEngine.getInstance().setUserId("");
        }
    }

    @Override
    public void onData(String userId, String dataId, byte[] data) {
        //TODO 统一这里不需要实现，由CoreService实现
        RLog.i("onData: userId:" + userId + ";dataId:" + dataId + "; data:" + new String(data));
    }

    @Override
    public void onSendData(String dataId, int errorCode) {
        //TODO 统一这里不需要实现，由CoreService实现
        RLog.i("onSendData: dataId:" + dataId + ";errorCode:" + errorCode);
    }

    /**
     * 绑定accs service
     */
    @Override
    public String getService(String serviceId) {
        if (CHANNEL_SERVICE_MAP.containsKey(serviceId)) {
            return CHANNEL_SERVICE_MAP.get(serviceId);
        }
        // Unknown service ids get "" instead of null.
        return "";
    }

    @Override
    public Map<String, String> getAllServices() {
        return CHANNEL_SERVICE_MAP;
    }

}
