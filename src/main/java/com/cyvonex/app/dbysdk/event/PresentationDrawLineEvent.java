/*
 * Freehand line event: the first argument is a flat coordinate array turned into an android Path,
 * and the second is the drawing user's id.
 */
package com.cyvonex.app.dbysdk.event;

import android.graphics.Path;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresentationDrawLineEvent extends PlaybackEvent {

    public String userId;
    public JSONArray pathArray;
    public Path path;

    public PresentationDrawLineEvent(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void init(JSONArray arguments) {
        super.init(arguments);
        if (arguments != null) {
            pathArray = arguments.optJSONArray(0);

            if (pathArray != null) {
                path = new Path();
                int lenth = pathArray.length();
                // pathArray holds flat x,y pairs; each step consumes two entries
                for (int i = 0; i < lenth; i++) {
                    if (i == 0) {
                        // Java evaluates arguments left to right, so optInt(i) reads x before ++i
                        // advances to y; e.g. [10,20,30,40] gives moveTo(10,20) then
                        // lineTo(30,40).
                        path.moveTo(pathArray.optInt(i), pathArray.optInt(++i));
                    } else {
                        path.lineTo(pathArray.optInt(i), pathArray.optInt(++i));
                    }
                }
            }
            // The user id is read even when no path array is present.
            userId = arguments.optString(1);
        }
    }

}
