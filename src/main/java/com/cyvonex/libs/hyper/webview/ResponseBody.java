package com.cyvonex.libs.hyper.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回给页面的结果 {code, message, data}
 */
public class ResponseBody {
    private final int code;
    private final String message;
    private final JSONObject data;

    public ResponseBody(int code, JSONObject data) {
        this(code, "", data);
    }

    public ResponseBody(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            // The three-argument constructor accepts a null message; it is sent as "" so the page
            // always gets a string.
            result.put("message", message == null ? "" : message);
            // A null data leaves the "data" key out, since org.json put with null removes the
            // mapping.
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
