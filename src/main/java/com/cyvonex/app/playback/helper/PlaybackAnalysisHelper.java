/*
 * Forwards playback analytics events from a process-wide singleton to whichever SensorCallback the
 * host has registered. Callers choose between two track overloads. The first carries request or
 * player error details tagged with a CALLBACK_TYPE_* value. The second takes an event name and a
 * JSON property object. When no callback is registered, both overloads drop the event silently.
 */
package com.cyvonex.app.playback.helper;

import android.content.Context;

import org.json.JSONObject;

public class PlaybackAnalysisHelper {

    public static final String EVENT_APP_TRIGGER = "app_trigger";

    /**
     * Values for the type argument of the six-argument track. They are passed through unchanged,
     * so the registered callback decides what each one means.
     */
    public static final int CALLBACK_TYPE_REQUEST_SUCCESS = 0;
    public static final int CALLBACK_TYPE_REQUEST_ERROR_PARENT_REST = 1;
    public static final int CALLBACK_TYPE_REQUEST_ERROR_DBY_ROOM_URL = 2;
    public static final int CALLBACK_TYPE_PLAYER_ERROR = 3;
    public static final int CALLBACK_TYPE_REQUEST_ERROR_VK_ROOM_URL = 4;

    public static final String PROPERTY_TRIGGER_ID = "trigger_id";
    public static final String PROPERTY_TRIGGER_ID_VALUE = "parent_app_playback_xrequest_success";

    public static final String PROPERTY_TRIGGER_CONTENT = "trigger_content";

    private static PlaybackAnalysisHelper sInstance;

    private SensorCallback mSensorCallback;

    public static PlaybackAnalysisHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PlaybackAnalysisHelper.class) {
                if (sInstance == null) {
                    sInstance = new PlaybackAnalysisHelper();
                }
            }
        }
        return sInstance;
    }

    public void setSensorCallback(SensorCallback sensorCallback) {
        this.mSensorCallback = sensorCallback;
    }

    public void track(int type, JSONObject logInfo,
                      Integer requestStatusCode, String requestErrorInfo,
                      Integer playerErrorWhat, String playErrorExtra) {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if setSensorCallback replaces the callback in between.
        SensorCallback callback = mSensorCallback;
        if (callback != null)
            callback.track(type, logInfo, requestStatusCode, requestErrorInfo, playerErrorWhat, playErrorExtra);
    }

    public void track(String eventName, JSONObject property) {
        SensorCallback callback = mSensorCallback;
        if (callback != null)
            callback.track(eventName, property);
    }

    public interface SensorCallback {
        void track(int type, JSONObject logInfo,
                   Integer requestStatusCode, String requestErrorInfo,
                   Integer playerErrorWhat, String playErrorExtra);

        void track(String eventName, JSONObject property);
    }


}
