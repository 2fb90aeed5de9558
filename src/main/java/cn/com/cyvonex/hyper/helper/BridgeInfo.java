package cn.com.cyvonex.hyper.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeInfo {
    String classInfo;
    String methodName;
    String bridgeModuleName;

    public BridgeInfo(String classInfo,
                      String methodName, String bridgeModuleName) {
        this.classInfo = classInfo;
        this.methodName = methodName;
        this.bridgeModuleName = bridgeModuleName;
    }

    /**
     * Renders the three fields as JSON indented by four spaces, with Chinese keys for display.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("类名", classInfo);
            jsonObject.put("桥模块名", bridgeModuleName);
            jsonObject.put("方法名", methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if indenting fails; callers then get an empty string and never null.
        return "";
    }
}
