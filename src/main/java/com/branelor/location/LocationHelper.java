package com.branelor.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.branelor.util.ResultCallback;

import java.io.IOException;
import java.util.List;

/**
 * Turns locations into the first line of their address with the device's Geocoder, off the main
 * thread; the callback gets the line, or null when there is none.
 */
public class LocationHelper {

    private final Geocoder geocoder;
    private final ResultCallback callback;

    public LocationHelper(Context context, ResultCallback callback) {
        // Only the application context is held, so the helper keeps no activity alive.
        this.geocoder = new Geocoder(context.getApplicationContext());
        this.callback = callback;
    }

    public void updateLocation(final Location location) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // One result is enough: only the first address's first line is used.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // An address with no lines has a max line index of -1.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                        return addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // Geocoder failures and out-of-range coordinates end as a null address rather
                    // than an error.
                    Log.w("LocationHelper", "No address for " + location + ": " + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String address) {
                // Runs on the main thread, once per updateLocation call.
                callback.onResult(address);
            }
        }.execute();
    }
}
