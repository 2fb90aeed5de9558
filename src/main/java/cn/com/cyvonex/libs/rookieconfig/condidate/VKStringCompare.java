/*
 * Compares candidate values as exact text, where a fuzzy match is a prefix test of the client
 * value against the server value.
 */
package cn.com.cyvonex.libs.rookieconfig.condidate;

/**
 * 目前只支持等于，不等于,和模糊匹配
 */
public class VKStringCompare extends VKDefCandidateCompare {

    @Override
    public boolean equals(String clientValue, String serverValue) {
        return clientValue.equals(serverValue);
    }

    @Override
    public boolean equalsNot(String clientValue, String serverValue) {
        return !clientValue.equals(serverValue);
    }

    @Override
    public boolean fuzzy(String clientValue, String serverValue) {
        // Example: client "android_8" fuzzy-matches server "android"; an empty server value
        // matches every client value.
        return clientValue.startsWith(serverValue);
    }

    @Override
    public boolean fuzzyNot(String clientValue, String serverValue) {
        return !clientValue.startsWith(serverValue);
    }


}
