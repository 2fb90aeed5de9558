/*
 * Host adapter for the "playback_1v1" model, holding the relative paths for course info and
 * sharing. Its online URL is chosen by its own static flag, not by DomainManager. Once
 * setStandOnlineHost runs, getOnline returns onlineAnother, and nothing here sets the flag back.
 */
package com.cyvonex.app.playback.net.common;

import com.cyvonex.libs.vkhostutil.HostAdapter;

public class PlaybackHost extends HostAdapter {
    public static final String model = "playback_1v1";

    public String testprefix = "classroom-noncore-gateway.qa.example/";

    public String onlineAnother = "https://api-classroom-standby.example/";

    public String pre = "https://pre-playback.example/";

    public String online = "https://gateway.example/";

    /**
     * Static, so a switch made through HostUtils.swithAnotherHost reaches the instance registered
     * with HostManager.
     */
    private static boolean needSwitch = false;

    @Override
    public String getOnline() {
        if(!needSwitch) {
            return online;
        } else {
            return onlineAnother;
        }
    }

    @Override
    public String getPre() {
        return pre;
    }

    @Override
    public String getTest(String suf) {
        return "https://" + suf + "-" + testprefix;
    }


    public static final String gatewayUrl = "api/vps/gateway/playback/courseinfo";
    public static final String shareUrl = "/api/parent/class/addsharevps/app/";
    public static final String share_resultUrl = "/api/parent/class/sharevps/app";

    public static void setStandOnlineHost() {
        needSwitch = true;
    }
}
