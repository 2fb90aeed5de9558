/*
 * Event that clears drawings; the first argument is read as a string into cleanerId.
 */
package com.cyvonex.app.dbysdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresentationCleanEvent extends PlaybackEvent {

    public String cleanerId;

    public PresentationCleanEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        if (arguments != null) {
            // optString yields "" when the first argument is missing.
            cleanerId = arguments.optString(0);
        }
    }

}
