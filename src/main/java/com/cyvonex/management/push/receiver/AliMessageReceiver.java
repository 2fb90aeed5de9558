/*
 * Receives callbacks from the push SDK's MessageReceiver. Only a tapped notification leads to
 * action; each other callback just writes an error-level log line under the MPS:MessageReceiver
 * tag. On open, extraMap is parsed as JSON and its notice_action value is handed to
 * RouterHelper.router.
 */
package com.cyvonex.management.push.receiver;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.cyvonex.management.util.RouterHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliMessageReceiver extends MessageReceiver {

    /**
     * 当通知被点击时触发，按 extraMap 中的 notice_action 跳转。
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        super.onNotificationOpened(context, title, summary, extraMap);

        try {
            JSONObject jsonObject = new JSONObject(extraMap);
            // optString yields an empty string when notice_action is missing, so the router is
            // still called.
            String noticeAction = jsonObject.optString("notice_action");
            RouterHelper.router(context, noticeAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("MPS:MessageReceiver", "onNotificationOpened: ");
    }

    /**
     * 当通知被删除时触发
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MPS:MessageReceiver", "onNotificationRemoved: ");
    }

    /**
     * 消息到达的回调接口
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("MPS:MessageReceiver", "onMessage: ");
    }

    /**
     * 通知到达的回调接口
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.e("MPS:MessageReceiver", "onNotification: ");
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MPS:MessageReceiver", "onNotificationReceivedInApp: ");
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MPS:MessageReceiver", "onNotificationClickedWithNoAction: ");
    }
}
