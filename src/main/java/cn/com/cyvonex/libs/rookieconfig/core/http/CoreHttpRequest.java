package cn.com.cyvonex.libs.rookieconfig.core.http;

import java.util.Map;

/**
 * 经长链网关发送的 http 请求, 以 json 上行
 */
public class CoreHttpRequest extends BaseCoreModel {

    public String url;
    public String method;
    public Map<String, String> headers;
    public Map<String, String> params;
    public byte[] bodyBytes;

    @Override
    public void ensureSafe() {
    }
}
