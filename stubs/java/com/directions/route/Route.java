// Stand-in for Google-Directions-Android's Route (the app's fork with transit times): one route of a Google Directions answer.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Route {
    long departure_time, arrival_time;
    String departureTimeText, arrivalTimeText, durationText, distanceText, start_address, end_address;
    final List<Segment> segments = new ArrayList<Segment>();
    List<LatLng> points = new ArrayList<LatLng>();

    /** Epoch milliseconds. */
    public long getDeparture_time() {
        return departure_time;
    }

    /** Epoch milliseconds. */
    public long getArrival_time() {
        return arrival_time;
    }

    public String getDepartureTimeText() {
        return departureTimeText;
    }

    public String getArrivalTimeText() {
        return arrivalTimeText;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
