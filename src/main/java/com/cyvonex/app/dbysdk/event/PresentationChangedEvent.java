/*
 * Event announcing a new presentation, read from the first object in arguments: id, name, uuid,
 * slide count, slide URL and current page. Missing keys give empty strings or 0.
 */
package com.cyvonex.app.dbysdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresentationChangedEvent extends PlaybackEvent {
    public String id;
    public String name;

    public int slideCount;
    public String slideUrl;
    public int currentIndex;
    public String uuid;

    public PresentationChangedEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        if (arguments != null) {
            JSONObject jo = arguments.optJSONObject(0);
            if(jo != null){
                id = jo.optString("id");
                // The current index comes from the key "currentSlidePageNumber".
                currentIndex = jo.optInt("currentSlidePageNumber");
                uuid = jo.optString("uuid");
                slideCount = jo.optInt("slideCount");
                name = jo.optString("name");
                slideUrl = jo.optString("slideUrl");
            }
        }
    }

}
