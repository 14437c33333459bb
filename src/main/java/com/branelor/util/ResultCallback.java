/*
 * A single-method callback that hands back a result of any type.
 */
package com.branelor.util;

public interface ResultCallback {
    void onResult(Object result);
}
