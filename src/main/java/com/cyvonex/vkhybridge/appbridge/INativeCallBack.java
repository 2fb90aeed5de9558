/*
 * Receives the data a page sends back for a native-initiated JS call.
 */
package com.cyvonex.vkhybridge.appbridge;

import org.json.JSONObject;

public interface INativeCallBack {
    void onCallBackFormJs(JSONObject data);
}
