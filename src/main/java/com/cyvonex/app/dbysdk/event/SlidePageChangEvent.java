/*
 * Slide page change event: the first argument is the slide id, the second the page index, which
 * defaults to 0 when absent.
 */
package com.cyvonex.app.dbysdk.event;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidePageChangEvent extends PlaybackEvent{
    public String slideId;
    public int index;
    public SlidePageChangEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        if(arguments!=null){
            slideId = arguments.optString(0);
            index = arguments.optInt(1);
        }
    }
}
