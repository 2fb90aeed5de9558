/*
 * Hooks playback setup into the application lifecycle. When the application is created, it
 * installs an analytics callback on PlaybackAnalysisHelper, then initializes SPHelper, VkHybridge,
 * SensorsDataUtils and HostUtils. The callback carries playback code's reports to
 * SensorsDataUtils. Raw events pass straight through. Typed request and player outcomes are mapped
 * to fixed event names, and their parameters and error details are flattened into one property
 * object. The callback captures the application context, so it does not depend on any single
 * activity.
 */
package com.cyvonex.app.playback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Keep;

import com.cyvonex.android.router.Router;
import com.cyvonex.app.playback.helper.PlaybackAnalysisHelper;
import com.cyvonex.app.playback.helper.PlaybackStateHelper;
import com.cyvonex.app.playback.helper.SPHelper;
import com.cyvonex.app.playback.net.common.HostUtils;
import com.cyvonex.app.playback.sensor.SensorsDataUtils;
import com.cyvonex.medusa.starter.ApplicationLifecycleCallbacks;
import com.cyvonex.vkhybridge.VkHybridge;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PlaybackApplicationProxy implements ApplicationLifecycleCallbacks {
    @Override
    public void onCreate(Application application) {
        registerPlaybackAnalysisHelper(application.getApplicationContext());
        SPHelper.init(application.getApplicationContext());
        initVKHybridge(application);
        SensorsDataUtils.init(application);
        HostUtils.init(application);
    }

    /**
     * This and the two memory callbacks below are required by ApplicationLifecycleCallbacks and
     * take no action here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    /**
     * Initializes the hybrid bridge, turns its debug mode off, and adds two source-URL patterns
     * for it to intercept.
     */
    private void initVKHybridge(Application application) {
        VkHybridge.init(application);
        VkHybridge.setDebug(false);
        VkHybridge.addInterceptSourceUrlRegex("lessons.example");
        VkHybridge.addInterceptSourceUrlRegex("192.168.16.66");
    }

    private void registerPlaybackAnalysisHelper(final Context context) {
        PlaybackAnalysisHelper.SensorCallback callback = new PlaybackAnalysisHelper.SensorCallback() {
            @Override
            public void track(String event, JSONObject properties) {
                // Untyped events are forwarded unchanged, properties included.
                SensorsDataUtils.track(context, event, properties);
            }

            @Override
            public void track(int type, JSONObject params, Integer responseErrorCode, String responseErrorMessage, Integer exceptionErrorCode, String exceptionErrorMessage) {
                // Maps each known callback type to its event name. A type not in this chain leaves
                // event null, and the report is dropped below. For example,
                // CALLBACK_TYPE_PLAYER_ERROR becomes parent_app_playback_play_error.
                String event = null;
                if(type == PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_SUCCESS) {
                    // 神策:回放页面进入
                    event = "parent_app_playback_enter";
                } else if(type == PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_PARENT_REST) {
                    // 神策:家长呼唤休息提示框
                    event = "parent_app_playback_parent_rest";
                } else if(type == PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_DBY_ROOM_URL) {
                    // 神策:获取Dby的教室地址
                    event = "parent_app_playback_dby_room_url";
                } else if(type == PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_VK_ROOM_URL) {
                    // 神策:获取VK的教室地址
                    event = "parent_app_playback_vk_room_url";
                } else if(type == PlaybackAnalysisHelper.CALLBACK_TYPE_PLAYER_ERROR) {
                    // 神策:播放异常
                    event = "parent_app_playback_play_error";
                }

                if(event == null) {
                    return;
                }

                trackSensorsData(context, event, params, responseErrorCode, responseErrorMessage, exceptionErrorCode, exceptionErrorMessage);
            }
        };
        PlaybackAnalysisHelper.getInstance(context).setSensorCallback(callback);
    }

    /**
     * Builds the property object from only the non-null arguments, so an absent value adds no key
     * at all. For example, params {"page":1} with responseErrorCode 500 gives
     * app_kid_request_params as the string {"page":1} plus app_kid_request_status_code 500. Params
     * are stored as text, not as a nested object.
     */
    private void trackSensorsData(Context context, String event, JSONObject params, Integer responseErrorCode, String responseErrorMessage, Integer exceptionErrorCode, String exceptionErrorMessage) {
        JSONObject properties = new JSONObject();

        try {
            if(params != null) {
                properties.put("app_kid_request_params", params.toString());
            }

            if(responseErrorCode != null) {
                properties.put("app_kid_request_status_code", responseErrorCode.intValue());
            }

            if(responseErrorMessage != null) {
                properties.put("app_kid_request_status_description", responseErrorMessage);
            }

            if(exceptionErrorCode != null) {
                properties.put("app_kid_request_error_code", exceptionErrorCode.intValue());
            }

            if(exceptionErrorMessage != null) {
                properties.put("app_kid_request_error_info", exceptionErrorMessage);
            }
        } catch (JSONException ignore) {

        }

        // A JSONException stops filling at the failing key, but the event is still sent with
        // whatever was added before it.
        SensorsDataUtils.track(context, event, properties);
    }
    
    /**
     * Installs a close callback that passes the action string to Router as a route and navigates
     * from the given activity.
     */
    private void registerPlaybackStateHelper() {
        PlaybackStateHelper.CloseCallback closeCallback = new PlaybackStateHelper.CloseCallback() {
            @Override
            public void executeAction(Activity activity, String action) {
                Router.getInstance().build(action).navigation(activity);
            }
        };
        PlaybackStateHelper.getInstance().setCloseCallback(closeCallback);
    }

}
