/*
 * Compares candidate values as 32-bit integers: each of the six ordering operators parses both
 * strings with Integer.parseInt and applies the matching relational operator, so "10" is greater
 * than "9" even though it sorts lower as text. The fuzzy operators are not overridden here.
 */
package cn.com.cyvonex.libs.rookieconfig.condidate;

public class VKIntCompare extends VKDefCandidateCompare {

    @Override
    public boolean equals(String clientValue, String serverValue) {
        // A null, non-numeric, space-padded or out-of-int-range string throws
        // NumberFormatException, here and in each method below.
        int clientInt = Integer.parseInt(clientValue);
        int serverInt = Integer.parseInt(serverValue);
        return clientInt == serverInt;
    }

    @Override
    public boolean equalsNot(String clientValue, String serverValue) {
        int clientInt = Integer.parseInt(clientValue);
        int serverInt = Integer.parseInt(serverValue);
        return clientInt != serverInt;
    }

    @Override
    public boolean greater(String clientValue, String serverValue) {
        int clientInt = Integer.parseInt(clientValue);
        int serverInt = Integer.parseInt(serverValue);
        return clientInt > serverInt;
    }

    @Override
    public boolean greaterEquals(String clientValue, String serverValue) {
        int clientInt = Integer.parseInt(clientValue);
        int serverInt = Integer.parseInt(serverValue);
        return clientInt >= serverInt;
    }

    @Override
    public boolean less(String clientValue, String serverValue) {
        int clientInt = Integer.parseInt(clientValue);
        int serverInt = Integer.parseInt(serverValue);
        return clientInt < serverInt;
    }

    @Override
    public boolean lessEquals(String clientValue, String serverValue) {
        int clientInt = Integer.parseInt(clientValue);
        int serverInt = Integer.parseInt(serverValue);
        return clientInt <= serverInt;
    }

}
