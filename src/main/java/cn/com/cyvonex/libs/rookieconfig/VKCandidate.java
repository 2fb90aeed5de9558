/*
 * Immutable candidate holding a non-empty key, a client value and the comparator class that
 * Converter maps to an OrangeConfig comparator. The two-argument constructor defaults to string
 * comparison.
 */
package cn.com.cyvonex.libs.rookieconfig;

import android.text.TextUtils;

import cn.com.cyvonex.libs.rookieconfig.condidate.IVKCandidateCompare;
import cn.com.cyvonex.libs.rookieconfig.condidate.VKStringCompare;

/**
 * 候选ID实体
 */
public class VKCandidate {

    private String key;
    private String clientVal;
    private Class<? extends IVKCandidateCompare> clz;

    /**
     * 字符串比较器
     */
    public VKCandidate(String key, String clientVal) {
        this(key, clientVal, VKStringCompare.class);
    }

    /**
     * 根据传入的比较器确定比较
     */
    public VKCandidate(String key, String clientVal, Class<? extends IVKCandidateCompare> compare) {
        // clientVal may be null or empty, since only key and the comparator class are checked.
        if (TextUtils.isEmpty(key) || null == compare) {
            throw new IllegalArgumentException("key or compare is null");
        }
        this.key = key;
        this.clientVal = clientVal;
        clz = compare;
    }

    public String getKey() {
        return key;
    }

    public String getClientVal() {
        return clientVal;
    }

    public Class<? extends IVKCandidateCompare> getClz() {
        return clz;
    }

}
