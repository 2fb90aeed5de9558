package cn.com.cyvonex.libs.rookieconfig.message;

import java.net.URL;

/**
 * 长链上行消息
 */
public class VKChannelMessage {

    public String userId;
    public String serviceId;
    public byte[] data;
    public String dataId;
    public String target;
    public String targetServiceName;
    public URL host;
    public String businessId;
    public String tag;
    public int timeout;
    public boolean isUnitBusiness;

    /**
     * Sets only these four; the rest keep Java defaults (null, timeout 0, false).
     */
    public VKChannelMessage(String userId, String serviceId, byte[] data, String dataId) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.data = data;
        this.dataId = dataId;
    }
}
