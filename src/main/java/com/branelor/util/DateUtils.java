package com.branelor.util;

import java.util.Date;

public class DateUtils {
    /** Whether date is strictly later than other. */
    public static boolean isAfter(Date date, Date other) {
        // Equal dates give false, and a null argument throws NullPointerException.
        return date.after(other);
    }
}
