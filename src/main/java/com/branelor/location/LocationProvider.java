package com.branelor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location fixes from the device's LocationManager: GPS when useGps is set, the network provider
 * otherwise, every interval milliseconds, delivered on the main thread until stop().
 */
public class LocationProvider implements LocationListener {

    /** Hears the fixes; a single-update listener is stopped after its first fix. */
    public static class Listener {
        private final boolean singleUpdate;

        public Listener(boolean singleUpdate) {
            this.singleUpdate = singleUpdate;
        }

        public void onLocation(Location location) {
        }
    }

    private final LocationManager locationManager;
    private final Listener listener;
    /**
     * Ten seconds between fixes unless setInterval changes it.
     */
    private long interval = 10000;
    private boolean useGps = true;

    public LocationProvider(Context context, Listener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setUseGps(boolean useGps) {
        this.useGps = useGps;
    }

    /** Needs a location permission: throws SecurityException without one. */
    public void start() {
        String provider = useGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A minimum distance of 0 means fixes come by time alone, even when the device hasn't
        // moved.
        locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
    }

    public void stop() {
        // Safe to call when not started or already stopped.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener.singleUpdate) {
            // Stopped before the listener runs, so a single-update listener is removed even if
            // onLocation throws.
            stop();
        }
        listener.onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
