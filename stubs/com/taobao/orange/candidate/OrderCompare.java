package com.taobao.orange.candidate;

/**
 * Part of the Alibaba Orange stand-in: the six ordered comparisons from one compare(client, server).
 */
abstract class OrderCompare extends DefCandidateCompare {

    abstract int compare(String clientValue, String serverValue);

    public boolean equals(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) == 0;
    }

    public boolean equalsNot(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) != 0;
    }

    public boolean greater(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) > 0;
    }

    public boolean greaterEquals(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) >= 0;
    }

    public boolean less(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) < 0;
    }

    public boolean lessEquals(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) <= 0;
    }
}
