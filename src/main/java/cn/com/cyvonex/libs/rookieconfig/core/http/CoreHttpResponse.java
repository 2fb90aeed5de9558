package cn.com.cyvonex.libs.rookieconfig.core.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 长链网关返回的 http 响应 {status, headers, body}
 */
public class CoreHttpResponse extends BaseCoreModel {

    public int status;
    public String body;
    /**
     * Starts as an empty map, so it is non-null unless reassigned.
     */
    public Map<String, String> headers = new HashMap<>();

    @Override
    public void ensureSafe() {
    }
}
