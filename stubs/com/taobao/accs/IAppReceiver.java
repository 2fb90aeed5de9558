package com.taobao.accs;

import java.util.Map;

/**
 * Stand-in for Alibaba ACCS's IAppReceiver: the app's bind callbacks, data for services it has no
 * service for, and the serviceId to service class name lookup.
 */
public interface IAppReceiver {

    void onBindApp(int errorCode);

    void onBindUser(String userId, int errorCode);

    void onUnbindApp(int errorCode);

    void onUnbindUser(int errorCode);

    void onData(String userId, String dataId, byte[] data);

    void onSendData(String dataId, int errorCode);

    String getService(String serviceId);

    Map<String, String> getAllServices();
}
