package me.lanvitia.lib.network;

import okhttp3.HttpUrl;

class Utils {

    /**
     * The host names of the base URLs, in the same order.
     */
    static String[] toHosts(String[] baseUrls) {
        String[] hosts = new String[baseUrls.length];
        for (int i = 0; i < baseUrls.length; i++) {
            hosts[i] = HttpUrl.get(baseUrls[i]).host();
        }
        return hosts;
    }
}
