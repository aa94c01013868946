/*
 * Shows one parsed transit route on a Google map, with a swipeable pager holding one page per
 * segment. onCreate reads the directions JSON, route index and starting page from the intent
 * extras and parses them into route. It then builds the pager, obtains the map and draws a start
 * marker and a polyline for each segment. Markers and pages are linked by segment index: tapping a
 * start marker moves the pager through markerMap, and selecting a page pans the map to the
 * matching entry in nodesMarkers. The MapView receives the activity's lifecycle calls so the
 * embedded map is created, paused, resumed and destroyed with it.
 */
package fenteza.transport.app.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.directions.route.Segment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FraDirectionsMapSegment;

import utils.GoogleAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;
import utils.WrapContentHeightViewPager;

public class ActivityRoutingDirectionsMap extends BaseActivity {

    /*
    Variables
     */
    ViewHolder viewHolder;
    AdapterListViewTransitRouteSegments mAdapter;
    Bundle bundle;
    /**
     * Raw directions JSON from the extras, parsed once in setupElement.
     */
    String resultAsJson;
    /**
     * The route picked from routes by the "item" extra; every marker, polyline and pager page is
     * derived from its segments.
     */
    Route route;
    List<Route> routes;

    /**
     * Index of the chosen route within routes.
     */
    int position;
    /**
     * Pager page, and so segment index, shown when the screen opens.
     */
    int currentSegments;

    private WrapContentHeightViewPager _mViewPager;
    private AdapterViewpagerDirectMapSegm _adapter;

    /*
    Map Simple
     */
    private GoogleMap mMap = null;
    private MapView mMapView;
    GoogleMapV2Controller mapCont;
    List<Polyline> routePolyline;

    /**
     * Holds one start marker per segment in segment order, plus a single end marker after the last
     * segment, so index i is segment i's start marker.
     */
    List<Marker> nodesMarkers;
    /**
     * Maps each start marker to its zero-based segment index; end markers are never put here, so
     * tapping one finds no entry and leaves the pager where it is.
     */
    private HashMap<Marker, Integer> markerMap = new HashMap<Marker, Integer>();


    public Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_directions_map);

        /*
        Get Intent Data
         */
        Intent intent = getIntent();
        // The extras must hold "resultAsJson", "item" and "currentSegments"; setupElement reads
        // them before the map is set up, because setupResultToMap draws from the parsed route and
        // uses mapCont created by setUpMap.
        bundle = intent.getExtras();

    /* initialize MapsV2 */
        MapsInitializer.initialize(this);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before the map is requested from it.
        mMapView.onCreate(savedInstanceState);

        /* setup element */
        setupElement();

        /* Setup map */
        setUpMapIfNeeded();

        /* Setup result ot map */
        if (mMap != null)
            setupResultToMap();

        // Send Screen Name
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View-" + "RoutingDirectionsMap");
    }

    private void setUpMap() {

        // mapCont wraps the map and display for panning; onPageSelected and the map-loaded
        // callback both use it.
        mapCont = new GoogleMapV2Controller(mMap, getWindowManager().getDefaultDisplay());
        mMap.setMyLocationEnabled(true);
        // A marker tap switches the pager to that marker's segment; returning true consumes the
        // event, so the map skips its default info window and camera move.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                Integer i = markerMap.get(marker);
                if (i != null) {
                    _mViewPager.setCurrentItem(i, true);
                }

                return true;
            }
        });
    }

    /**
     * Walks the segments with a 1-based counter x, adding a start marker and a polyline per
     * segment and an end marker only after the last one. For a three-segment route x runs 1 to 3:
     * segment 1's start gets the fixed first icon, segment 3's end gets the fixed last icon, and
     * markerMap stores pages 0, 1 and 2.
     */
    private void setupResultToMap() {
        nodesMarkers = new ArrayList<>();
        int x = 0;

        for (Segment step : route.getSegments()) {

            x++;

            // Instruction text is HTML, so it is converted to plain text for the marker title.
            MarkerOptions steps_start = new MarkerOptions()
                    .title(Html.fromHtml(step.getInstruction()).toString())
                    .snippet(null)
                    .position(step.getStart());

            MarkerOptions steps_end = new MarkerOptions()
                    .position(step.getEnd());

            // In each branch the first segment's start and the last segment's end get fixed icons;
            // other starts get a walking icon, a vehicle icon, or a generic place icon.
            if (step.getTravel_mode().compareTo("WALKING") == 0) {//Walking

                if (x == 1)
                    steps_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_27_512));
                else
                    steps_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_1413901007_walking_256));

                if (x == route.getSegments().size())
                    steps_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_27_512_dark_blue));
                else
                    steps_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_1413901007_walking_256));

            } else if (step.getTravel_mode().compareTo("TRANSIT") == 0 && step.getTransitDetails() != null) {//Transit

                int markerIcon;

                // The vehicle type picks the icon; an unrecognised type falls back to a
                // transparent drawable, so that marker shows no visible icon.
                if (step.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("BUS") == 0) {
                    markerIcon = R.drawable.ic_bus9;//Bus

                } else if (step.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TRAM") == 0) {
                    markerIcon = R.drawable.ic_tram_128;//TRAM

                } else if (step.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("TROLLEYBUS") == 0) {
                    markerIcon = R.drawable.ic_trolley_bus_512;//TROLLEYBUS

                } else if (step.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("SUBWAY") == 0) {
                    markerIcon = R.drawable.ic_metro;//SUBWAY

                } else if (step.getTransitDetails().getTransitLine().getVehicle().getType().compareTo("HEAVY_RAIL") == 0) {
                    markerIcon = R.drawable.ic_train_2_512;//HEAVY_RAIL

                } else {
                    markerIcon = R.drawable.transparent;
                }

                if (x == 1)
                    steps_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_27_512));
                else
                    steps_start.icon(BitmapDescriptorFactory.fromResource(markerIcon));

                if (x == route.getSegments().size())
                    steps_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_27_512_dark_blue));
                else
                    steps_end.icon(BitmapDescriptorFactory.fromResource(markerIcon));

            } else {
                if (x == 1)
                    steps_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_27_512));
                else
                    steps_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_base_base_marker_gps_location_map_map_marker_place_512));

                if (x == route.getSegments().size())
                    steps_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_27_512_dark_blue));
                else
                    steps_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_base_base_marker_gps_location_map_map_marker_place_512));
            }

            Marker m = mMap.addMarker(steps_start);
            nodesMarkers.add(m);
            // x - 1 turns the 1-based counter into the zero-based pager page index.
            markerMap.put(m, x - 1);

            // Centres the end marker's icon on its point.
            steps_end.anchor(0.5f, 0.5f);
            if (x == route.getSegments().size()) {
                m = mMap.addMarker(steps_end);
                nodesMarkers.add(m);
            }


            PolylineOptions routePoly = new PolylineOptions();

            // Transit segments draw a straight line from start to end in the line's colour;
            // walking segments trace every point of their sub-steps in green; any other mode gets
            // a colour but no points.
            if (step.getTravel_mode().compareTo("TRANSIT") == 0) {

                if (step.getTransitDetails() != null) {

                    String color = step.getTransitDetails().getTransitLine().getColor();

                    // Lines that carry no colour use a fixed default.
                    if (color == null) {
                        color = "#529BF6";
                    }

                    // Two specific line colours are swapped for replacement values before parsing;
                    // Color.parseColor accepts #RRGGBB and #AARRGGBB and throws
                    // IllegalArgumentException for other formats.
                    color = color.replace("#f2d9c0", "#FFF28A61");
                    color = color.replace("#153ce0", "#7b153ce0");

                    routePoly.color(Color.parseColor(color));

                } else {
                    // Transit segments without transit details fall back to the red colour
                    // resource.
                    routePoly.color(getResources().getColor(R.color.red));
                }

                routePoly.add(step.getStart());
                routePoly.add(step.getEnd());

            } else if (step.getTravel_mode().compareTo("WALKING") == 0) {

                for (Segment steps2 : step.getSteps()) {
                    for (LatLng loc : steps2.getPoints()) {
                        routePoly.add(loc);
                    }
                }

                routePoly.color(getResources().getColor(R.color.green));

            } else {
                routePoly.color(getResources().getColor(R.color.black));
            }

            mMap.addPolyline(routePoly);


            // After the map finishes loading, mapCont pans to fit the route's full point list.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapCont.panMapTo(route.getPoints());
                }
            });

        }
    }

    /**
     * The MapView is paused and resumed together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Obtains the map from the {@link MapView} and sets it up with {@link #setUpMap()},
     * but only if the map has not already been instantiated.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = mMapView.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        // The map view is torn down before the activity's own onDestroy runs.
        mMapView.onDestroy();
        super.onDestroy();
    }


    private void setupElement() {

        viewHolder = new ViewHolder();
        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);

        // Missing extras yield a null string and 0 for both ints, which selects route 0 and page
        // 0.
        resultAsJson = bundle.getString("resultAsJson");
        position = bundle.getInt("item");
        currentSegments = bundle.getInt("currentSegments");

        GoogleParser parser = new GoogleParser();
        routes = parser.routesFromJson(resultAsJson);
        // position must be a valid index into the parsed list, or get throws
        // IndexOutOfBoundsException.
        route = routes.get(position);

        // setUpView runs only after route is set, because the pager adapter sizes itself from its
        // segments.
        setUpView();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_routing_suggestions, menu);

        // Fill menu items color
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            // Settings is consumed with no further action.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (id == R.id.home) {
            // R.id.home is the app's own menu item, distinct from android.R.id.home; it starts
            // ActivityHome with NEW_TASK and CLEAR_TOP, then falls through to super instead of
            // returning true.
            startActivity(new Intent(getApplicationContext(), ActivityHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets other code select segment page i.
     */
    public void switchTab(int i) {
        _mViewPager.setCurrentItem(i);
    }


    private void setUpView() {

        _mViewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);

        // Modify the viewpager
        // Initialise adapter
        _adapter = new AdapterViewpagerDirectMapSegm(getApplicationContext(), getFragmentManager());
        _mViewPager.setAdapter(_adapter);
        // Opens on the page from currentSegments; the listener is attached after this call, so the
        // initial selection does not pan the map.
        _mViewPager.setCurrentItem(currentSegments, true);

        _mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index matches the nodesMarkers index because start markers were added
                // in segment order; mapCont stays null until setUpMap has run.
                if (mapCont != null)
                    mapCont.panMapTo(nodesMarkers.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    /**
     * Supplies one page per segment of route; FragmentStatePagerAdapter keeps only nearby
     * fragments alive and saves the state of the others.
     */
    private class AdapterViewpagerDirectMapSegm extends FragmentStatePagerAdapter {

        private Context _context;

        public AdapterViewpagerDirectMapSegm(Context context, FragmentManager fm) {
            super(fm);
            this._context = context;
        }

        @Override
        public Fragment getItem(int position) {

            Log.d("getItem", String.valueOf(position));

            List<Segment> segments = new ArrayList<>();
            // Each page gets a one-element list holding only its own segment, along with the whole
            // route.
            segments.add(route.getSegments().get(position));

            return FraDirectionsMapSegment.newInstance(_context, segments, route);
        }


        @Override
        public int getCount() {
            return route.getSegments().size();
        }

    }


    private class ViewHolder {

        ListView transit_routes;

    }

}
