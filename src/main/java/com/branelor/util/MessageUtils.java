/*
 * Shows a string resource as a short toast through DialogUtils.
 */
package com.branelor.util;

import android.app.Activity;

public class MessageUtils {
    public static void showMessage(Activity activity, int messageRes) {
        DialogUtils.showMessage(activity, activity.getString(messageRes), false);
    }
}
