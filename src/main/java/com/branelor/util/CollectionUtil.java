/*
 * Copies an array into a growable ArrayList, unlike the fixed-size list that Arrays.asList
 * returns.
 */
package com.branelor.util;

import java.util.ArrayList;
import java.util.Arrays;

public class CollectionUtil {

    public static <T> ArrayList<T> toArrayList(T[] array) {
        return new ArrayList<T>(Arrays.asList(array));
    }
}
