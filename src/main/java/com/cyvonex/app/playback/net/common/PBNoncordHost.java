/*
 * Host adapter for the "jk_noncord" model, holding the relative paths for key-moment frames and
 * for cancelling a replay. Its online URL comes from DomainManager, so it follows that class's
 * standby switch.
 */
package com.cyvonex.app.playback.net.common;

import com.cyvonex.libs.vkhostutil.HostAdapter;

public class PBNoncordHost extends HostAdapter {
    public static final String model = "jk_noncord";

    public String testprefix = "classroom-noncore-gateway.qa.example/";

    public String online = DomainManager.GATEWAY_ONLINE;

    public String onlineAnother = DomainManager.GATEWAY_ONLINESTAND;

    public String pre = "https://pre-api-classroom.example/";

    @Override
    public String getOnline() {
        return DomainManager.getInstance().getDomain(model);
    }

    @Override
    public String getPre() {
        return pre;
    }

    @Override
    public String getTest(String suf) {
        return "https://" + suf + "-" + testprefix;
    }
    public static final String keys_moment_url = "/api/noncore/class/{classId}/replay/frame";
    public static final String cancel_record_url = "/api/noncore/class/replay/cancel";
}
