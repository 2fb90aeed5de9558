package cn.com.cyvonex.libs.rookieconfig.condidate;

/**
 * 默认比较器: 不支持的比较一律不匹配, 子类只覆写支持的比较
 */
public class VKDefCandidateCompare implements IVKCandidateCompare {

    /**
     * equals and equalsNot both return false here, so they are not each other's opposite until a
     * subclass overrides both.
     */
    @Override
    public boolean equals(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean equalsNot(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean greater(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean greaterEquals(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean less(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean lessEquals(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean fuzzy(String clientValue, String serverValue) {
        return false;
    }

    @Override
    public boolean fuzzyNot(String clientValue, String serverValue) {
        return false;
    }
}
