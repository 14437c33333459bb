package com.branelor.util;

public class StringUtils {
    public static boolean isEmpty(String value) {
        // Whitespace such as " " is not empty.
        return value == null || value.isEmpty();
    }

    /** True when both are null or both hold the same text. */
    public static boolean isEqual(String first, String second) {
        // Case matters: "a" and "A" are not equal.
        return first == null ? second == null : first.equals(second);
    }
}
