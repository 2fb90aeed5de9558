/*
 * Event for a client coming online, filled from the first object in the arguments array; missing
 * keys leave empty strings or 0 for role.
 */
package com.cyvonex.app.dbysdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientOnlineEvent extends PlaybackEvent {

    public String userName;
    public int role;
    public String uid;
    public String imageUrl;

    public ClientOnlineEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        if (arguments != null) {
            // Fields stay null when the first argument is absent or not an object.
            JSONObject jo = arguments.optJSONObject(0);
            if(jo != null){
                userName = jo.optString("username");
                role = jo.optInt("role");
                uid = jo.optString("uid");
                imageUrl = jo.optString("imageUrl");
            }
        }
    }

}
