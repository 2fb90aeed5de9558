/*
 * Holds three settable URL strings in one shared instance. Each is null until its setter runs.
 * getInstance builds the instance on its first call and returns that same object on every call
 * after.
 */
package com.cyvonex.app.playback.net.common;

public class UrlManager {
    private static UrlManager instance;
    private String gatewayUrl;
    private String shareUrl;
    private String shareResultUrl;

    public static UrlManager getInstance() {
        if (instance == null) {
            instance = new UrlManager();
        }
        return instance;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareResultUrl() {
        return shareResultUrl;
    }

    public void setShareResultUrl(String shareResultUrl) {
        this.shareResultUrl = shareResultUrl;
    }
}
