package com.taobao.orange.candidate;

/**
 * Stand-in for Alibaba Orange's StringCompare: equality, and fuzzy as a prefix match.
 */
public class StringCompare extends DefCandidateCompare {

    public boolean equals(String clientValue, String serverValue) {
        return clientValue != null && clientValue.equals(serverValue);
    }

    public boolean equalsNot(String clientValue, String serverValue) {
        return !equals(clientValue, serverValue);
    }

    public boolean fuzzy(String clientValue, String serverValue) {
        return clientValue != null && clientValue.startsWith(serverValue);
    }

    public boolean fuzzyNot(String clientValue, String serverValue) {
        return !fuzzy(clientValue, serverValue);
    }
}
