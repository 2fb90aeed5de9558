/*
 * Serializable call history holder: string fields for one call, plus a fastjson JSONArray and a
 * CallStateData list, both created empty for each instance.
 */
package com.fenbevia.risk.model.v2;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryInfo implements Serializable {
    public String date;
    public String duration;
    public String type;
    public String number;
    public String name;
    public JSONArray item = new JSONArray();
    public List<CallStateData> callStateData = new ArrayList<>();
}
