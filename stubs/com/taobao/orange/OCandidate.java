package com.taobao.orange;

import com.taobao.orange.candidate.StringCompare;

/**
 * Stand-in for Alibaba Orange's OCandidate: a client value under a key, judged against a
 * release's condition value by its compare (a string compare unless another class is given).
 */
public class OCandidate {

    final String key;
    final String clientVal;
    private ICandidateCompare compare;

    public OCandidate(String key, String clientVal) {
        this(key, clientVal, StringCompare.class);
    }

    public OCandidate(String key, String clientVal, Class<? extends ICandidateCompare> compareClz) {
        this.key = key;
        this.clientVal = clientVal;
        try {
            this.compare = compareClz == null ? null : compareClz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    boolean matches(String op, String serverVal) {
        if (compare == null) {
            return false;
        }
        switch (op) {
            case "=":
                return compare.equals(clientVal, serverVal);
            case "!=":
                return compare.equalsNot(clientVal, serverVal);
            case ">":
                return compare.greater(clientVal, serverVal);
            case ">=":
                return compare.greaterEquals(clientVal, serverVal);
            case "<":
                return compare.less(clientVal, serverVal);
            case "<=":
                return compare.lessEquals(clientVal, serverVal);
            case "~":
                return compare.fuzzy(clientVal, serverVal);
            default:
                return compare.fuzzyNot(clientVal, serverVal);
        }
    }
}
