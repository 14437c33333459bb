/*
 * Holds small dialog helpers: a check for runtime-permission support, and a DialogFragment that
 * shows a message and can close its host activity when dismissed. The fragment's flag and message
 * resource travel in its arguments Bundle, so it should be built through newInstance.
 * onCreateDialog reads the values back before it builds the dialog, and onDismiss then relies on
 * them.
 */
package com.branelor.modules.scnotes.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.branelor.modules.scnotes.R;

public abstract class DialogHelper {

    public static boolean supportsRuntimePermissions() {
        // Runtime permissions start at API 23 (M); below that, permissions are granted at install
        // time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A Fragment Dialog that quits the hosting activity with a finish() method.
     */
    public static class FinishDialogFragment extends DialogFragment {

        private boolean finishOnDismiss = false;
        private int messageResId;

        public static FinishDialogFragment newInstance(boolean finishOnDismiss, int messageId) {
            Bundle arguments = new Bundle();
            // These keys must match the ones read back in onCreateDialog.
            arguments.putBoolean("finish", finishOnDismiss);
            arguments.putInt("message", messageId);
            FinishDialogFragment frg = new FinishDialogFragment();
            frg.setArguments(arguments);
            return frg;
        }

        /**
         * Called to invoke hosting activity finish().
         * @param dialog The dialog for which to invoke this method
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (this.finishOnDismiss && getActivity() != null) {
                // The message resource is a format string whose placeholder receives the app name;
                // the toast repeats the dialog text because the activity closes right after.
                Toast.makeText(getActivity(), String.format(getString(this.messageResId), getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (getArguments() != null) {
                // Fields are restored from the arguments on each dialog creation, so they come
                // back after the fragment is recreated.
                this.finishOnDismiss = getArguments().getBoolean("finish");
                this.messageResId = getArguments().getInt("message");
            }
            // A null positive-button listener means the button only dismisses the dialog, which
            // then reaches onDismiss.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(String.format(getString(this.messageResId), getString(R.string.app_name)))
                    .setPositiveButton(R.string.scnotes_ok, null).create();
        }

    }

}
