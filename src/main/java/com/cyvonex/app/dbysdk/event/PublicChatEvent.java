/*
 * Public chat message event read from the first object in arguments: sender name, uid, role,
 * message text and its own timestamp, separate from recordTime. Missing keys give empty strings or
 * 0.
 */
package com.cyvonex.app.dbysdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicChatEvent extends PlaybackEvent {

    public String userName;
    public String uid;
    public long timestamp;
    public int role;
    public String message;

    public PublicChatEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        if (arguments != null) {
            JSONObject jo = arguments.optJSONObject(0);
            if (jo != null) {
                userName = jo.optString("username");
                uid = jo.optString("uid");
                timestamp = jo.optLong("timestamp");
                role = jo.optInt("role");
                message = jo.optString("message");
            }
        }
    }

}
