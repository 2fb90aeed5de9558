/*
 * Decides the equals candidate by bucketing a string. The server value supplies a modulus and an
 * inclusive range, and the client value matches when its hash modulo that number falls in the
 * range; only equals is overridden.
 */
package cn.com.cyvonex.libs.rookieconfig.condidate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义did hash maps到一个桶 10->3
 * candidate 10,1,3
 */
public class VKHashCompare extends VKDefCandidateCompare {

    private static Pattern numberPattern = Pattern.compile("\\d+");

    @Override
    public boolean equals(String clientValue, String serverValue) {
        Matcher matcher = numberPattern.matcher(serverValue);
        ArrayList<Integer> integers = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group();
            integers.add(Integer.parseInt(group));
        }

        // Digit runs are pulled out whatever the separators, so "10,1,3" and "10-1-3" both give
        // [10, 1, 3], and minus signs are dropped; a first number of 0 makes the modulo throw
        // ArithmeticException.
        if (integers.size() != 3) {
            throw new IllegalArgumentException("did_hash candidate format is illegal");
        } else {
            // Example: hash("ab") = 31*97+98 = 3105, and 3105 % 10 = 5, outside 1..3, so the
            // result is false.
            long remainderInt = hash(clientValue) % integers.get(0);
            return remainderInt >= integers.get(1) && remainderInt <= integers.get(2);
        }
    }

    public static long hash(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        long hash = 0;
        int length = str.length();
        char[] chars = str.toCharArray();

        for (int i = 0; i < length; ++i) {
            hash = 31L * hash + chars[i];
        }
        // Long arithmetic wraps on long input; clearing the sign bit keeps the remainder above
        // non-negative. Null or empty input returns 0.
        return hash & Long.MAX_VALUE;
    }
}
