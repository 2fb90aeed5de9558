/*
 * Serializable Wi-Fi record: a fastjson JSONObject created empty for each instance, plus a status
 * flag.
 */
package com.fenbevia.risk.model.v1;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class WifiInfo implements Serializable {

    public JSONObject base = new JSONObject();
    public boolean wifi_status;

}
