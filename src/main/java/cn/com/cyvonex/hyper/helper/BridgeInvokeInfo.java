package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeInvokeInfo {

    BridgeInvokeInfo(String href) {
        this.href = href;
    }

    public String href;

    public String module;

    public String methodName;

    public String callBackId;

    public JSONObject data;

    public String errorMsg;

    public long time;

    /**
     * Pretty-prints every field as JSON indented by four spaces; a null field is left out of the
     * object.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("href", href);
            jsonObject.put("module", module);
            jsonObject.put("methodName", methodName);
            jsonObject.put("callBackId", callBackId);
            jsonObject.put("data", data);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if indenting fails, so an empty string stands for an unprintable record.
        return "";
    }
}
