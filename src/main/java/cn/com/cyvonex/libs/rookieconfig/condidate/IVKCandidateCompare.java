package cn.com.cyvonex.libs.rookieconfig.condidate;

/**
 * 候选比较器, 客户端值在前, 服务端下发的值在后. 实现类需要公开的无参构造
 */
public interface IVKCandidateCompare {

    /**
     * Takes two Strings, so it overloads Object.equals rather than overriding it.
     */
    boolean equals(String clientValue, String serverValue);

    boolean equalsNot(String clientValue, String serverValue);

    boolean greater(String clientValue, String serverValue);

    boolean greaterEquals(String clientValue, String serverValue);

    boolean less(String clientValue, String serverValue);

    boolean lessEquals(String clientValue, String serverValue);

    boolean fuzzy(String clientValue, String serverValue);

    boolean fuzzyNot(String clientValue, String serverValue);
}
