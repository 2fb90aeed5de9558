/*
 * Event that keeps the raw arguments array unparsed; jsJson is null when the record has no
 * "arguments" array.
 */
package com.cyvonex.app.dbysdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientStatusSetEvent extends PlaybackEvent {
    public JSONArray jsJson;

    public ClientStatusSetEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        jsJson = arguments;
    }

}
