package com.cyvonex.management.base;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import me.lanvitia.lib.network.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends one analytics event per HTTP call. */
public class SensorDataTracker implements Tracker {

    @Override
    public void track(General general, Request request, Response response, String errorMessage) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("url", general.url);
            properties.put("method", general.method);
            properties.put("status_code", general.statusCode);
            properties.put("took_time", general.tookTime);
            // The error property appears only for failed calls.
            if (errorMessage != null) {
                properties.put("error", errorMessage);
            }
            SensorsDataAPI.sharedInstance().track("app_network", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
