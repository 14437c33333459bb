/*
 * Mixes connectivity checks with device and display helpers. Connectivity reads the active network
 * from ConnectivityManager, and isConnected is only another name for isNetworkAvailable. Screen
 * orientation combines the configuration's landscape flag with the display rotation, taken from
 * App's app-wide context.
 */
package com.branelor.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import com.branelor.App;

/** Network state, and the device and display facts the pages need. */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by the display density and rounds to the nearest pixel, so 10 dp at density 2.0
        // gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static String getMakeAndModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The screen's orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public static int getScreenOrientation() {
        Context context = App.getAppContext();
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Anything not reported as landscape is treated as portrait, and it counts as upside down
        // only at 180 degrees.
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return rotation == Surface.ROTATION_180 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // In landscape, 270 and 180 degrees map to reverse landscape, and 0 and 90 map to ordinary
        // landscape.
        return rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** The display's size in pixels, as a new Point. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
