/*
 * Sends analytics events through the shared instance of the Sensors Data SDK, passing the event
 * name and JSONObject properties straight to track. A private helper copies the top-level string,
 * boolean, char and number values of a JSONObject into a Gson JsonObject.
 */
package com.cyvonex.management.util

import com.google.gson.JsonObject
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

object TrackUtil {


    /**
     * 神策
     */
    fun trackEvent(eventName: String, eventDesc: String, content: JSONObject) {
        SensorsDataAPI.sharedInstance().track(eventName, content)

    }

    /**
     * android的json 转 gson
     */
    private fun convertToGson(content: JSONObject): JsonObject {

        val json = JsonObject()

        val keys = content.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Values of any other type, such as nested objects, arrays or JSONObject.NULL, match
            // no branch and are left out of the result.
            val value = content[key]
            if (value is String) {
                json.addProperty(key, content.optString(key))
            } else if (value is Boolean) {
                json.addProperty(key, content.optBoolean(key))
            } else if (value is Char) {
                json.addProperty(key, content.opt(key) as Char)
            } else if (value is Number) {
                json.addProperty(key, content.opt(key) as Number)
            }
        }
        return json
    }
}
