/*
 * Wraps runtime permission requests made from fragments. requestPermissions first checks whether
 * any of the permissions needs a rationale. If so, it shows an OK/Cancel dialog before asking.
 * isGranted and allGranted read the parallel permission and result arrays of the system's reply.
 */
package com.branelor.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Runtime permission requests and the checks of their results. */
public class PermissionUtil {

    public static String[] getLocationPermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Fragment fragment, int requestCode, String permission, int[] messages) {
        requestPermissions(fragment, requestCode, new String[] {permission}, messages);
    }

    /**
     * Asks for the permissions. When the user refused them before, the rationale (messages[0]) is
     * shown first; declining it shows the toast text (messages[1]).
     */
    public static void requestPermissions(final Fragment fragment, final int requestCode, final String[] permissions,
                                          final int[] messages) {
        // A single permission that needs a rationale is enough to show the dialog for the whole
        // set.
        boolean rationale = false;
        for (String permission : permissions) {
            rationale |= fragment.shouldShowRequestPermissionRationale(permission);
        }
        if (!rationale) {
            fragment.requestPermissions(permissions, requestCode);
            return;
        }
        final Context context = fragment.requireContext();
        // messages must hold at least two string resource ids: the dialog shows the first and the
        // cancel toast shows the second.
        new AlertDialog.Builder(context)
                .setMessage(messages[0])
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only goes on to the system request, whose result reaches the fragment
                        // under the same request code.
                        fragment.requestPermissions(permissions, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, messages[1], Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    public static boolean isGranted(String[] permissions, int[] grantResults, String permission) {
        // Walks the parallel arrays up to the shorter length, so a shorter result array just ends
        // the search early.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission)) {
                // The first matching entry decides; a permission that isn't found counts as
                // refused.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static boolean allGranted(String[] permissions, int[] grantResults, String[] required) {
        // An empty required list gives true.
        for (String permission : required) {
            if (!isGranted(permissions, grantResults, permission)) {
                return false;
            }
        }
        return true;
    }
}
