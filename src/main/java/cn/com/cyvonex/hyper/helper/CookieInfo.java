package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieInfo {
    String hostKey;
    String path;
    String name;
    String value;

    public CookieInfo(String hostKey, String path, String name, String value) {
        this.hostKey = hostKey;
        this.path = path;
        this.name = name;
        this.value = value;
    }

    /**
     * JSON indented by 4 spaces, or "" if building it throws. A null field is left out, because
     * org.json's put removes the key for a null value.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host_key", hostKey);
            jsonObject.put("path", path);
            jsonObject.put("name", name);
            jsonObject.put("value", value);
            return jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
