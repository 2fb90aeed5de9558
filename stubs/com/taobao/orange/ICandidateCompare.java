package com.taobao.orange;

/**
 * Stand-in for Alibaba Orange's ICandidateCompare: judges a candidate's client value against a
 * release condition's server value.
 */
public interface ICandidateCompare {

    boolean equals(String clientValue, String serverValue);

    boolean equalsNot(String clientValue, String serverValue);

    boolean greater(String clientValue, String serverValue);

    boolean greaterEquals(String clientValue, String serverValue);

    boolean less(String clientValue, String serverValue);

    boolean lessEquals(String clientValue, String serverValue);

    boolean fuzzy(String clientValue, String serverValue);

    boolean fuzzyNot(String clientValue, String serverValue);
}
