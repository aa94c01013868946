package fenteza.transport.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleMapV2Controller;
import utils.MyUtils;

public class ActRouteMap extends BaseActivity {

    private String TAG = this.getClass().getSimpleName();
    private MapView mMapView;
    private GoogleMap mMap;
    private GoogleMapV2Controller mapCont;
    private HashMap<Marker, Stops> markerMap = new HashMap<Marker, Stops>();
    private Routes route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        route = getIntent().getExtras().getParcelable("Route");
        getActionBar().setTitle(route.getLINE_CODE() + ": " + route.getROUTE_DESCR());

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 1122).show();
        } else {
            MapsInitializer.initialize(this);
            mMapView = (MapView) findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
            mMap = mMapView.getMap();
            if (mMap != null) {
                setStopsToMap(route.getRoute_Stops());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One stop marker per stop of the route, as ActStopsMap draws them; the map pans to all of them.
     */
    private void setStopsToMap(List<RouteStop> routeStops) {
        mapCont = new GoogleMapV2Controller(mMap, getWindowManager().getDefaultDisplay());
        final List<LatLng> listOfLatLngs = new ArrayList<LatLng>();

        for (RouteStop rs : routeStops) {
            Stops stop = rs.getStop();
            if (stop.getSTOP_STREET() == null || stop.getSTOP_STREET().compareTo("null") == 0) {
                stop.setSTOP_STREET("");
            }

            View markerLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.marker_stop_layout, null);
            ImageView bus_cont = (ImageView) markerLayout.findViewById(R.id.bus_cont);
            bus_cont.setRotation((float) stop.getHeading());

            LatLng loc = new LatLng(stop.getSTOP_LAT(), stop.getSTOP_LNG());
            MarkerOptions op = new MarkerOptions()
                    .title(stop.getSTOP_DESCR())
                    .snippet(stop.getSTOP_STREET())
                    .icon(BitmapDescriptorFactory.fromBitmap(MyUtils.createDrawableFromView(this, markerLayout)))
                    .position(loc)
                    .anchor(0.5f, 0.5f);
            listOfLatLngs.add(loc);
            markerMap.put(mMap.addMarker(op), stop);
        }

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapCont.panMapTo(listOfLatLngs);
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(TAG, "onInfoWindowClick");
                Stops stop = markerMap.get(marker);
                if (stop != null)
                    startActivity(new Intent(getApplicationContext(), ActivityStop.class).putExtra("Stop", stop));
            }
        });
    }
}
