package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI):
 * one instance per application context, as the SDK keeps; it records the tracked events with the
 * super properties merged in and sends nothing. {@link #flush()} moves the queued events to
 * {@link #flushed}, where a test reads what would have been sent.
 */
public class SensorsDataAPI {

    public enum DebugMode { DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK }

    public enum AutoTrackEventType { APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN }

    private static final Map<Context, SensorsDataAPI> INSTANCES = new HashMap<>();
    private static SensorsDataAPI last;
    /** Before init the SDK hands out an instance that drops everything. */
    private static final SensorsDataAPI EMPTY = new SensorsDataAPI(null, null, DebugMode.DEBUG_OFF);

    public final String serverUrl;
    public final String configUrl;
    public final DebugMode debugMode;
    public final List<AutoTrackEventType> autoTrackEventTypes = new ArrayList<>();
    /** Each event: {"event": name, "properties": {...}}. */
    public final List<JSONObject> queued = new ArrayList<>();
    public final List<JSONObject> flushed = new ArrayList<>();
    private final JSONObject superProperties = new JSONObject();

    private SensorsDataAPI(String serverUrl, String configUrl, DebugMode debugMode) {
        this.serverUrl = serverUrl;
        this.configUrl = configUrl;
        this.debugMode = debugMode;
    }

    public static synchronized SensorsDataAPI sharedInstance() {
        return last != null ? last : EMPTY;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        SensorsDataAPI api = INSTANCES.get(context.getApplicationContext());
        return api != null ? api : EMPTY;
    }

    public static SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        return sharedInstance(context, serverUrl, null, debugMode);
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl,
                                                             String configUrl, DebugMode debugMode) {
        Context app = context.getApplicationContext();
        if (!INSTANCES.containsKey(app)) {
            INSTANCES.put(app, new SensorsDataAPI(serverUrl, configUrl, debugMode));
        }
        last = INSTANCES.get(app);
        return last;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    /**
     * Events queue the same way in every debug mode, unlike the SDK, where DEBUG_ONLY checks
     * events without storing them.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        if (this == EMPTY) {
            return;
        }
        try {
            JSONObject merged = new JSONObject(superProperties.toString());
            if (properties != null) {
                copy(properties, merged);
            }
            queued.add(new JSONObject().put("event", eventName).put("properties", merged));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void flush() {
        flushed.addAll(queued);
        queued.clear();
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        try {
            copy(properties, superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        autoTrackEventTypes.addAll(eventTypes);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
