package com.taobao.orange.candidate;

/**
 * Stand-in for Alibaba Orange's HashCompare: the server value "mod,low,high" matches when the
 * client value's hash modulo mod lies in [low, high].
 */
public class HashCompare extends DefCandidateCompare {

    public boolean equals(String clientValue, String serverValue) {
        String[] bucket = serverValue.split(",");
        long hash = 0;
        for (char c : (clientValue == null ? "" : clientValue).toCharArray()) {
            hash = 31L * hash + c;
        }
        long rest = (hash & Long.MAX_VALUE) % Long.parseLong(bucket[0].trim());
        return rest >= Long.parseLong(bucket[1].trim()) && rest <= Long.parseLong(bucket[2].trim());
    }
}
