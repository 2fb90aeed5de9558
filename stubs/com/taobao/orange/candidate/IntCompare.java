package com.taobao.orange.candidate;

/**
 * Stand-in for Alibaba Orange's IntCompare: both values compared as decimal integers.
 */
public class IntCompare extends OrderCompare {

    int compare(String clientValue, String serverValue) {
        return Long.compare(Long.parseLong(clientValue.trim()), Long.parseLong(serverValue.trim()));
    }
}
