/*
 * Adapts the Orange SDK's ICandidateCompare interface to an IVKCandidateCompare: each of the eight
 * comparison methods passes the client and server strings unchanged to the held delegate and
 * returns its answer. The delegate comes in through setCompare, which must be called before any
 * comparison, or the first call throws NullPointerException.
 */
package cn.com.cyvonex.libs.rookieconfig.condidate;

import com.taobao.orange.ICandidateCompare;

public class CustomCandidateCompare implements ICandidateCompare {

    /**
     * Replaced on each setCompare call; later comparisons use whichever delegate was set last.
     */
    private IVKCandidateCompare compare;

    public void setCompare(IVKCandidateCompare compare) {
        this.compare = compare;
    }

    @Override
    public boolean equals(String clientValue, String serverValue) {
        return compare.equals(clientValue, serverValue);
    }

    @Override
    public boolean equalsNot(String clientValue, String serverValue) {
        return compare.equalsNot(clientValue, serverValue);
    }

    @Override
    public boolean greater(String clientValue, String serverValue) {
        return compare.greater(clientValue, serverValue);
    }

    @Override
    public boolean greaterEquals(String clientValue, String serverValue) {
        return compare.greaterEquals(clientValue, serverValue);
    }

    @Override
    public boolean less(String clientValue, String serverValue) {
        return compare.less(clientValue, serverValue);
    }

    @Override
    public boolean lessEquals(String clientValue, String serverValue) {
        return compare.lessEquals(clientValue, serverValue);
    }

    @Override
    public boolean fuzzy(String clientValue, String serverValue) {
        return compare.fuzzy(clientValue, serverValue);
    }

    @Override
    public boolean fuzzyNot(String clientValue, String serverValue) {
        return compare.fuzzyNot(clientValue, serverValue);
    }
}
