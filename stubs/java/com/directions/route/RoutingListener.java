// Stand-in for Google-Directions-Android's RoutingListener (the app's fork).
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public interface RoutingListener {
    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(List<PolylineOptions> mPolyOptions, List<Route> routes, String resultAsJson);
}
