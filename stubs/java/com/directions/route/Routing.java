// Stand-in for Google-Directions-Android's Routing (the app's fork): Google's directions service can't be had here, so every request fails.
package com.directions.route;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Routing extends AsyncTask<LatLng, Void, Void> {
    private static final String TAG = "Routing";

    /**
     * Only TRANSIT exists here; the library's enum also has driving, walking and biking.
     */
    public enum TravelMode {
        TRANSIT
    }

    private final TravelMode travelMode;
    private final List<RoutingListener> listeners = new ArrayList<RoutingListener>();
    private long departure_time, arrival_time;

    public Routing(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public void registerListener(RoutingListener listener) {
        listeners.add(listener);
    }

    public void setDeparture_time(long seconds) {
        departure_time = seconds;
    }

    public void setArrival_time(long seconds) {
        arrival_time = seconds;
    }

    @Override
    protected void onPreExecute() {
        for (RoutingListener listener : listeners) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected Void doInBackground(LatLng... points) {
        // Only logs; the library queries the Google Directions service here.
        Log.d(TAG, "no directions service for " + travelMode + " " + points[0] + " -> " + points[1]
                + " departure " + departure_time + " arrival " + arrival_time);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        for (RoutingListener listener : listeners) {
            listener.onRoutingFailure();
        }
    }
}
