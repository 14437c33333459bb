/*
 * Shows short messages either as a toast or as an alert dialog with a single OK button. The
 * resource-id variant looks up both strings through the activity and hands them to the dialog
 * form.
 */
package com.branelor.util;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/** Messages for the user: a toast that outlives its screen, or a dialog with OK. */
public class DialogUtils {
    public static void showMessage(Activity activity, String message, boolean longDuration) {
        Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String title, String message) {
        // With a null listener, OK only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showMessageDialog(Activity activity, int titleRes, int messageRes) {
        showMessage(activity, activity.getString(titleRes), activity.getString(messageRes));
    }
}
