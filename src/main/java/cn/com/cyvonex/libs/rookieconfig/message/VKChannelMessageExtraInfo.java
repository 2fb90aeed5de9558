package cn.com.cyvonex.libs.rookieconfig.message;

import java.util.Map;

/**
 * 长链消息扩展信息
 */
public class VKChannelMessageExtraInfo {

    public Map<VKExtHeaderType, String> extHeader;
    public Map<Integer, String> oriExtHeader;
    public String fromPackage;
    public String fromHost;
    public int connType;
}
