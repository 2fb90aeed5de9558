/*
 * Static facade over SensorsDataAPI's shared instance. init must run first, creating that instance
 * from the config's URLs and a debug mode derived from Mode. track and flush then look up the same
 * shared instance through the context.
 */
package me.lanvitia.lib.tracker.core;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

/**
 * 数据上报工具类
 */
public class Tracker {

    public static void init(Context context, TrackerConfig config){
        SensorsDataAPI.DebugMode mode;
        // Only Mode.Debug maps to DEBUG_ONLY; every other value disables debug mode.
        if (config.getMode()== Mode.Debug){
            mode = SensorsDataAPI.DebugMode.DEBUG_ONLY;
        }else {
            mode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        }
        SensorsDataAPI.sharedInstance(context,config.getServerUrl(),config.getConfigUrl(),mode);

    }

    public static boolean track(Context context, String event, JSONObject properties){
        SensorsDataAPI.sharedInstance(context).track(event,properties);
        // Returns true whatever the SDK did with the event.
        return true;
    }

    public static void flush(Context context){
        SensorsDataAPI.sharedInstance(context).flush();
    }


}
