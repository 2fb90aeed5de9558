// Stand-in for the Aliyun push SDK's PushServiceFactory (not on Maven Central): a local push
// service that gives the device an id kept in the app's preferences and connects to no server.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static LocalPushService service;

    public static void init(Context context) {
        service = new LocalPushService(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        if (service == null) {
            throw new IllegalStateException("PushServiceFactory.init() must be called first");
        }
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        private final SharedPreferences prefs;
        private boolean channelOn;

        LocalPushService(Context context) {
            prefs = context.getSharedPreferences("ali_push", Context.MODE_PRIVATE);
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            channelOn = true;
            callback.onSuccess("channel on");
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            if (getDeviceId() == null) {
                prefs.edit().putString("device_id", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            callback.onSuccess(getDeviceId());
        }

        @Override
        public String getDeviceId() {
            return prefs.getString("device_id", null);
        }
    }
}
