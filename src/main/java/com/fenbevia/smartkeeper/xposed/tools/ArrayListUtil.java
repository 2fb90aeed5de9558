package com.fenbevia.smartkeeper.xposed.tools;

import java.util.List;

public class ArrayListUtil {
    /**
     * The items joined with ",", e.g. [AES, a] gives "AES,a".
     */
    public static String toString(List<String> list) {
        return String.join(",", list);
    }
}
