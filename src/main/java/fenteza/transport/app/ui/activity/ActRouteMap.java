package fenteza.transport.app.ui.activity;

import android.os.Bundle;

import java.util.ArrayList;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;

/**
 * The stops of the route of extra "Route" on the map, shown as ActStopsMap shows stops.
 */
public class ActRouteMap extends ActStopsMap {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Routes route = getIntent().getExtras().getParcelable("Route");
        ArrayList<Stops> stops = new ArrayList<Stops>();
        for (RouteStop rs : route.getRoute_Stops()) {
            stops.add(rs.getStop());
        }
        getIntent().putParcelableArrayListExtra("Stops", stops);
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(route.getLINE_CODE() + ": " + route.getROUTE_DESCR());
    }
}
