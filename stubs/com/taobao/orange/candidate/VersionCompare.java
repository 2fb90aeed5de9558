package com.taobao.orange.candidate;

/**
 * Stand-in for Alibaba Orange's VersionCompare: dotted versions compared segment by segment as
 * numbers, a missing segment counting as 0.
 */
public class VersionCompare extends OrderCompare {

    int compare(String clientValue, String serverValue) {
        String[] client = clientValue.split("\\.");
        String[] server = serverValue.split("\\.");
        for (int i = 0; i < Math.max(client.length, server.length); i++) {
            int diff = Integer.compare(i < client.length ? Integer.parseInt(client[i]) : 0,
                    i < server.length ? Integer.parseInt(server[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
