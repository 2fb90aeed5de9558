package com.taobao.orange.candidate;

import com.taobao.orange.ICandidateCompare;

/**
 * Stand-in for Alibaba Orange's DefCandidateCompare: the base compare; every comparison it does
 * not support is no match. The other compares override what they support.
 */
public class DefCandidateCompare implements ICandidateCompare {

    public boolean equals(String clientValue, String serverValue) {
        return false;
    }

    public boolean equalsNot(String clientValue, String serverValue) {
        return false;
    }

    public boolean greater(String clientValue, String serverValue) {
        return false;
    }

    public boolean greaterEquals(String clientValue, String serverValue) {
        return false;
    }

    public boolean less(String clientValue, String serverValue) {
        return false;
    }

    public boolean lessEquals(String clientValue, String serverValue) {
        return false;
    }

    public boolean fuzzy(String clientValue, String serverValue) {
        return false;
    }

    public boolean fuzzyNot(String clientValue, String serverValue) {
        return false;
    }
}
