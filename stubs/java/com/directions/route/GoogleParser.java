// Stand-in for Google-Directions-Android's GoogleParser (the app's fork): reads a Google Directions API JSON answer into routes.
package com.directions.route;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GoogleParser {
    private static final String TAG = "GoogleParser";

    /** The routes of the answer; none when it can't be read. */
    public List<Route> routesFromJson(String json) {
        List<Route> routes = new ArrayList<Route>();
        try {
            JSONArray jsonRoutes = new JSONObject(json).getJSONArray("routes");
            for (int r = 0; r < jsonRoutes.length(); r++) {
                JSONObject jsonRoute = jsonRoutes.getJSONObject(r);
                JSONArray legs = jsonRoute.getJSONArray("legs");
                JSONObject first = legs.getJSONObject(0);
                JSONObject last = legs.getJSONObject(legs.length() - 1);
                Route route = new Route();
                route.departure_time = timeValue(first, "departure_time");
                route.departureTimeText = timeText(first, "departure_time");
                route.arrival_time = timeValue(last, "arrival_time");
                route.arrivalTimeText = timeText(last, "arrival_time");
                route.durationText = first.getJSONObject("duration").getString("text");
                route.distanceText = first.getJSONObject("distance").getString("text");
                route.start_address = first.optString("start_address");
                route.end_address = last.optString("end_address");
                for (int l = 0; l < legs.length(); l++) {
                    JSONArray steps = legs.getJSONObject(l).getJSONArray("steps");
                    for (int s = 0; s < steps.length(); s++) {
                        route.segments.add(segment(steps.getJSONObject(s)));
                    }
                }
                route.points = decodePolyline(jsonRoute.getJSONObject("overview_polyline").getString("points"));
                routes.add(route);
            }
        } catch (JSONException e) {
            Log.d(TAG, "routesFromJson: " + e.toString());
        }
        return routes;
    }

    private Segment segment(JSONObject step) throws JSONException {
        Segment segment = new Segment();
        segment.instruction = step.optString("html_instructions");
        segment.travel_mode = step.getString("travel_mode");
        segment.durationText = step.getJSONObject("duration").getString("text");
        segment.distanceText = step.getJSONObject("distance").getString("text");
        segment.start = latLng(step.getJSONObject("start_location"));
        segment.end = latLng(step.getJSONObject("end_location"));
        segment.points = decodePolyline(step.getJSONObject("polyline").getString("points"));
        JSONArray subSteps = step.optJSONArray("steps");
        if (subSteps != null) {
            segment.steps = new ArrayList<Segment>();
            for (int i = 0; i < subSteps.length(); i++) {
                segment.steps.add(segment(subSteps.getJSONObject(i)));
            }
        }
        JSONObject transit = step.optJSONObject("transit_details");
        if (transit != null) {
            Segment.TransitDetails details = new Segment.TransitDetails();
            JSONObject line = transit.getJSONObject("line");
            details.line = new Segment.TransitLine();
            details.line.name = line.optString("name");
            details.line.short_name = line.has("short_name") ? line.getString("short_name") : null;
            details.line.color = line.has("color") ? line.getString("color") : null;
            details.line.vehicle = new Segment.Vehicle();
            details.line.vehicle.type = line.getJSONObject("vehicle").getString("type");
            details.departure_stop = stop(transit.getJSONObject("departure_stop"));
            details.arrival_stop = stop(transit.getJSONObject("arrival_stop"));
            details.departureTimeText = timeText(transit, "departure_time");
            details.num_stops = transit.optInt("num_stops");
            segment.transitDetails = details;
        }
        return segment;
    }

    private static Segment.TransitStop stop(JSONObject json) {
        Segment.TransitStop stop = new Segment.TransitStop();
        stop.name = json.optString("name");
        return stop;
    }

    private static LatLng latLng(JSONObject json) throws JSONException {
        return new LatLng(json.getDouble("lat"), json.getDouble("lng"));
    }

    /** A {text, value} time of the answer (value in epoch seconds) in epoch milliseconds; 0 when absent. */
    private static long timeValue(JSONObject json, String name) {
        JSONObject time = json.optJSONObject(name);
        return time == null ? 0 : time.optLong("value") * 1000;
    }

    private static String timeText(JSONObject json, String name) {
        JSONObject time = json.optJSONObject(name);
        return time == null ? null : time.optString("text");
    }

    /** Decodes Google's encoded polyline format: zig-zag signed deltas of 1e5 degrees in 5-bit chunks offset by 63. */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
