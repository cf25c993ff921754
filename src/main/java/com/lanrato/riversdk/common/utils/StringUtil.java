/*
 * Null-aware emptiness checks for strings, where isNotEmpty is simply the negation of isEmpty.
 */
package com.lanrato.riversdk.common.utils;

public class StringUtil {

    /**
     * null and "" are empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
