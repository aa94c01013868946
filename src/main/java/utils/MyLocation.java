/*
 * One-shot location lookup. getLocation registers one listener with each enabled provider among
 * GPS and network, and finish() is the single exit that reports to the LocationResult. The first
 * fix, the timeout runnable or the no-provider path calls finish, and the done flag drops anything
 * that arrives later. finish also cancels the pending timeout and unregisters the listener, so
 * nothing fires after the callback. Listener updates and the timeout both run on the main looper.
 */
package utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Fetches the current location once, from the GPS or the network provider, whichever answers first.
 * The LocationResult is always called back, once: with the new fix, else after TIMEOUT with the last
 * known location, or with null when there is none (no provider enabled, no permission, no fix).
 */
public class MyLocation {
    private static final String TAG = "MyLocation";
    /**
     * In milliseconds: 20 seconds before falling back to the last known location.
     */
    private static final long TIMEOUT = 20000;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private LocationManager lm;
    private LocationResult locationResult;
    private Handler handler;
    /**
     * Ensures the result is delivered at most once, for example when a GPS fix and a network fix
     * both arrive.
     */
    private boolean done;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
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
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(getLastKnownLocation());
        }
    };

    /**
     * Returns whether at least one provider was registered. When it returns false, the callback
     * has already run with null before this method returns.
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        boolean started = false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    // Time and distance of 0 ask for updates as often as possible; the first
                    // update ends the request anyway.
                    lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission: " + e.getMessage());
        }
        if (started) {
            handler.postDelayed(timeout, TIMEOUT);
        } else {
            finish(null);
        }
        return started;
    }

    private Location getLastKnownLocation() {
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                // Picks the fix with the newest time: a GPS fix from ten minutes ago loses to a
                // network fix from one minute ago.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission: " + e.getMessage());
        }
        return best;
    }

    private void finish(Location location) {
        if (done) return;
        done = true;
        // The timeout and the listener are removed before the callback runs, so neither can fire
        // once the result has been handed over.
        handler.removeCallbacks(timeout);
        lm.removeUpdates(listener);
        Log.d(TAG, "gotLocation " + location);
        locationResult.gotLocation(location);
    }
}
