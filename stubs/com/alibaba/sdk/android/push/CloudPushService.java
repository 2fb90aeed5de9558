// Stand-in for the Aliyun push SDK's CloudPushService (not on Maven Central): registers the
// device locally (a device id kept in the app's preferences) and sends nothing.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void turnOnPushChannel(CommonCallback callback);

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
