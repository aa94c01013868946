/*
 * Shows the stops passed in the launching intent as rotated markers on a MapView. It also adds a
 * marker for a caller-supplied location, or turns on the device's own location, and fits the
 * camera to all of these points once the map has loaded. onCreate checks Google Play Services,
 * creates the map view and calls setUpMapIfNeeded, which takes the GoogleMap once and hands off to
 * setUpMap. setUpMap reads the intent extras into curLoc and then calls setStopsToMap. markerMap
 * links each stop marker back to its Stops object, so tapping an info window opens that stop's
 * detail screen.
 */
package fenteza.transport.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.GoogleAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;

public class ActStopsMap extends BaseActivity {
    private String dTag = getClass().getName();
    private GoogleMap mMap;
    /**
     * Filled in setStopsToMap for stop markers only and read by both marker listeners in setUpMap;
     * a marker that is not a stop, such as the location marker, looks up as null.
     */
    private HashMap<Marker, Stops> markerMap = new HashMap<Marker, Stops>();
    GoogleMapV2Controller mapCont;
    /**
     * Built in setUpMap from the "curLat"/"curLon" extras. A coordinate of 0, which is also the
     * default when an extra is absent, is treated by setStopsToMap as "no location given".
     */
    private Location curLoc;

    List<Polyline> routePolyline;
    /**
     * Recreated on every setStopsToMap call; holds the stop markers and, when a location was
     * given, the location marker too.
     */
    List<Marker> stopsMarkers;
    MyUtils utils;

    private String TAG = this.getClass().getSimpleName();


    MyUtils myUtils = new MyUtils();
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stops_map);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new MyUtils();
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View~StopMap");

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // When this branch is taken, mMapView is never assigned, which is why onResume, onPause
        // and onDestroy check it for null before forwarding.
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

            int requestCode = 1122;
            // getErrorDialog can return null when the status has no user-facing resolution, so the
            // dialog is shown only when one exists.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            if (dialog != null)
                dialog.show();

        } else { // Google Play Services are available

            // Initializing
            MapsInitializer.initialize(this);

            // Getting reference to the MapView of the layout
            mMapView = (MapView) findViewById(R.id.map);

            // A MapView needs the activity lifecycle forwarded to it, starting with onCreate here,
            // before the map is requested from it in setUpMapIfNeeded.
            mMapView.onCreate(savedInstanceState);

            // Getting the Google Map
            setUpMapIfNeeded();

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the Calligraphy library can apply its fonts to views
        // inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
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

    /**
     * The map view is destroyed before super.onDestroy, mirroring onCreate, where it is created
     * after super.onCreate.
     */
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_stopmap, menu);
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean dispatched = true;

        switch (item.getItemId()) {

            // The action-bar up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home: {

                this.onBackPressed();

                break;
            }
            // This case has no break, so after ActivityHome is started control continues into
            // default, and the returned value comes from super.onOptionsItemSelected.
            case R.id.home:

                this.startActivity(new Intent(
                        getApplicationContext(), ActivityHome.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP));

            default:
                dispatched = super.onOptionsItemSelected(item);
                break;

        }

        return dispatched;

    }


    /**
     * Collects every point that is placed into listOfLatLngs and pans to that list once the map
     * has loaded. A null stops list adds no stop markers, but the location handling still runs.
     * For example, with one stop and no supplied location, the list holds the stop and, if a fix
     * exists, the device position, which is added once in the else branch and once more in the
     * single-stop check.
     */
    private void setStopsToMap(List<Stops> stops) {

        List<LatLng> listOfLatLngs = new ArrayList<LatLng>();

        stopsMarkers = new ArrayList<Marker>();
        if (stops != null) {
            for (Stops stop : stops) {

                // The literal text "null" is treated like a missing street, so the snippet comes
                // out empty rather than showing that word.
                if (stop.getSTOP_STREET() == null
                        || stop.getSTOP_STREET().compareTo("null") == 0) {
                    stop.setSTOP_STREET("");
                }

                // A fresh layout is inflated for each stop so that its arrow image can be rotated
                // by that stop's heading before the view is rendered into the marker bitmap.
                View markerLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.marker_stop_layout, null);

                ImageView bus_cont = (ImageView) markerLayout
                        .findViewById(R.id.bus_cont);

                bus_cont.setRotation((float) stop.getHeading());

                MarkerOptions op = new MarkerOptions()
                        .title(stop.getSTOP_DESCR())
                        .snippet(stop.getSTOP_STREET())
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(MyUtils.createDrawableFromView(this,
                                        markerLayout)));


                LatLng loc = new LatLng(stop.getSTOP_LAT(), stop.getSTOP_LNG());

                op.position(loc);
                listOfLatLngs.add(loc);
                // Centring the icon on the coordinate keeps the rotated arrow pivoting around the
                // stop itself, not around the icon's bottom edge.
                op.anchor(0.5f, 0.5f);

                Marker stopMarker = mMap.addMarker(op);
                // This mapping is what lets onInfoWindowClick in setUpMap find the stop behind a
                // tapped marker.
                markerMap.put(stopMarker, stop);
                stopsMarkers.add(stopMarker);
            }
        }

        // setUpMap assigns curLoc before calling this method, so it is set here. Both coordinates
        // must be non-zero; for example, curLat 40.6 with curLon 0 is handled as if no location
        // had been supplied.
        if (curLoc.getLongitude() != 0 && curLoc.getLatitude() != 0) {

            BitmapDescriptor stIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_location_place);
            MarkerOptions op = new MarkerOptions()
                    .title(getResources().getString(R.string.nearby_here))
                    .snippet(null).icon(stIcon);

            if (curLoc != null) {
                // curLoc's extras are the intent's full extras bundle, copied in setUpMap, so a
                // "Title" string from the caller labels the marker. Without one, a generic label
                // is used and the first reverse-geocoded address becomes the snippet when a
                // network is available.
                if (curLoc.getExtras() != null
                        && curLoc.getExtras().getString("Title") != null) {
                    op.title(curLoc.getExtras().getString("Title"));
                } else {
                    op.title(getResources().getString(
                            R.string.at_your_location));

                    if (MyUtils.getInstance(this).isNetworkAvailable(this)) {

                        Geocoder geocoder = new Geocoder(this);

                        try {
                            List<Address> addresses = geocoder.getFromLocation(
                                    curLoc.getLatitude(),
                                    curLoc.getLongitude(), 1);
                            // The geocoder may find no address for the location
                            if (addresses != null && !addresses.isEmpty()) {
                                op.snippet(MyUtils
                                        .getInstance(this)
                                        .createFormattedAddressFromAddress(
                                                addresses.get(0)));
                            }
                        } catch (IOException e) {
                            // On a geocoder I/O failure the marker keeps no snippet but is still
                            // placed.
                            op.snippet(null);
                        }

                    }
                }
            }

            LatLng loc = new LatLng(curLoc.getLatitude(), curLoc.getLongitude());

            op.position(loc);
            listOfLatLngs.add(loc);
            op.anchor(0.5f, 0.5f);

            Marker locationMarker = mMap.addMarker(op);

            // The location marker goes into stopsMarkers but not markerMap, so tapping its info
            // window opens nothing.
            stopsMarkers.add(locationMarker);

            listOfLatLngs.add(mapCont.getLatLng(curLoc));

        } else {
            // With no supplied location, the device's location layer is shown instead.
            // getMyLocation stays null until a fix arrives, and in that case only the stops frame
            // the camera.
            mMap.setMyLocationEnabled(true);


            if (mMap.getMyLocation() != null) {
                listOfLatLngs.add(mapCont.getLatLng(mMap.getMyLocation()));

            }

        }

        // When exactly one stop is shown, the device position is added too, so the camera frames
        // the stop and the user instead of a single point.
        if ((stops != null && stops.size() == 1)
                && mMap.isMyLocationEnabled()
                && mMap.getMyLocation() != null) {
            listOfLatLngs.add(mapCont.getLatLng(mMap.getMyLocation()));

        }

        // Panning waits for onMapLoaded so that the camera move runs only after the map has been
        // laid out and drawn.
        final List<LatLng> lis = listOfLatLngs;
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mapCont.panMapTo(lis);
            }
        });

    }

    /**
     * Obtains the map from the MapView once and sets it up.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = mMapView.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // The null check on mMap above means markers and listeners are set up only once,
                // even if this method is called again.
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // mapCont must exist before setStopsToMap, which uses it for getLatLng and for the
        // deferred panMapTo.
        mapCont = new GoogleMapV2Controller(mMap, getWindowManager()
                .getDefaultDisplay());

        Intent lastIntent = getIntent();
        List<Stops> stops = lastIntent.getParcelableArrayListExtra("Stops");

        curLoc = new Location("");
        curLoc.setLatitude(lastIntent.getDoubleExtra("curLat", 0));
        curLoc.setLongitude(lastIntent.getDoubleExtra("curLon", 0));
        // The whole extras bundle is attached so setStopsToMap can read an optional "Title" from
        // it.
        curLoc.setExtras(lastIntent.getExtras());

        setStopsToMap(stops);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                Stops stops = markerMap.get(marker);

                // Returning false keeps the map's default behaviour: the tapped marker's info
                // window opens and the camera centres on the marker.
                return false;

            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.d(dTag, "onInfoWindowClick");
                Stops stop = markerMap.get(marker);
                // Null for the location marker, which has no entry in markerMap.
                if (stop != null)
                    startActivity(new Intent(getApplicationContext(),
                            ActivityStop.class).putExtra("Stop", stop));
            }
        });

    }

    public void getDirections(Location from, Location to) {

        String url = "http://maps.googleapis.com/maps/api/directions/json?origin=Chicago,IL&destination=Los%20Angeles,CA&sensor=false";
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Response is: " + response);
                Log.d(TAG, "end");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "That didn't work!" + error.toString());
            }
        });
        req.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());

        // Access the RequestQueue through your singleton class.
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

}
