/*
 * Shows one bus line's routes on a Google map: the stops as markers, the route path as a black
 * polyline from the web server, and live bus positions polled every ten seconds. Data passes
 * through two chained spinners. LoadDB (or the parent's single line) fills the lines spinner,
 * choosing a line runs LoadDB2 for its routes, and choosing a route runs LoadDB3 and then
 * setupRoute to draw it. Nothing loads until onMapReady has run setupFields, which wires the
 * spinners and takes any route, arriving bus and stop preselected through the parent's intent
 * extras. Loading starts only while the parent's pager shows page index 2, and the poll on
 * mHandler stops whenever the map is cleared or the fragment pauses.
 */
package fenteza.transport.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.Wrappers;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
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

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;

/**
 * Implementing OnMapReadyCallback lets the MapView, created in onCreateView, hand control to
 * onMapReady once its map can be used.
 */
public class FragmentRouteLocMap extends Fragment implements OnMapReadyCallback {

    /**
     * Key for the section number that newInstance stores; this class never reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    View rootView;
    public Menu menu;
    private GoogleMap mMap;
    private List<Lines> lines;
    private List<Routes> routes;
    /**
     * Filled on LoadDB3's background thread with the stops of the chosen route.
     */
    private List<RouteStop> RouteStops;
    private Bundle mBundle;
    private Spinner linesSpinner, routesSpinner;
    private AdapterSpinnerLines linesAdapter;
    private AdapterSpinnerRoutes routesAdapter;
    private AdapterListViewRouteStops routeStopsAdapter;
    /**
     * dTag is the full class name and TAG the simple name; both serve as log tags, and dTag is
     * also set on network requests.
     */
    private String dTag = this.getClass().getName(), TAG = this.getClass().getSimpleName();
    private DatabaseManager db;
    /**
     * Maps each stop marker to its RouteStop so an info-window click can find the stop; it is
     * emptied together with the map in clearAll.
     */
    private HashMap<Marker, RouteStop> markerMap = new HashMap<>();
    private MapView mMapView;
    ActivityRouteDetail parent;
    Routes selectedRoute;
    Stops preselectedArrivingStop;
    /**
     * Rebuilt for each route drawn in setRouteToMap.
     */
    List<Polyline> routePolyline;
    /**
     * routeMarkers holds the stop markers of the current route; busMarkers is removed and rebuilt
     * on every bus-position response.
     */
    List<Marker> routeMarkers, busMarkers;
    GoogleMapV2Controller mapCont;
    MyUtils utils_2;

    /**
     * While false, getBusStopLocations only logs and sends no request.
     */
    boolean receiveUpdates = true;
    Handler mHandler = new Handler();
    /**
     * Delay between bus-position polls: 10000 ms, that is ten seconds.
     */
    int updateMilisecs = 10000;
    /**
     * Keeps the preselected stop's info window from opening again after the first time the route
     * is drawn.
     */
    boolean showedInfoWindowOfPreselected = false;
    MasterLine masterLine;
    Routes preselectedRoute;
    Arrivals arrivingRoute;
    /**
     * Set by an OnMapLoadedCallback; getBusStopLocations uses it to decide whether to pan at once
     * or wait for the map to load.
     */
    boolean isMapLoaded = false;
    /**
     * mapAvailable turns false when Play Services is missing, and setUserVisibleHint then does
     * nothing; skipHome is read from the intent extras in setupFields.
     */
    boolean mapAvailable = true, skipHome;
    /**
     * Static reference to the instance most recently made by newInstance.
     */
    static FragmentRouteLocMap thisFragment;
    /**
     * isViewShown is true only while setUserVisibleHint runs, which keeps onMapReady from loading
     * at the same moment; alreadyLoaded makes fetchData run at most once per instance through
     * these two paths.
     */
    private boolean isViewShown = false, alreadyLoaded = false;

    /**
     * Polling loop for bus positions, run on mHandler's thread.
     */
    Runnable mArrivalTimesChecker = new Runnable() {
        @Override
        public void run() {
            // Fetches only while the map page is current and a real route is chosen, so a hidden
            // page sends no requests.
            if (parent.pager.getCurrentItem() == 2 && selectedRoute != null) {
                getBusStopLocations(selectedRoute.getROUTE_ID());
            }
            // Reposts itself whether or not it fetched, so the loop keeps going until clearAll or
            // onPause removes it.
            mHandler.postDelayed(mArrivalTimesChecker, updateMilisecs);
        }
    };

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentRouteLocMap newInstance(int sectionNumber, MasterLine ml) {
        // Also records the new instance in the static thisFragment; the MasterLine is put into the
        // arguments Bundle that onCreate reads.
        FragmentRouteLocMap fragment = new FragmentRouteLocMap();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        thisFragment = fragment;
        args.putParcelable("masterline", ml);
        return fragment;
    }

    /**
     * Public no-argument constructor so the framework can recreate the fragment; its data then
     * comes from the arguments.
     */
    public FragmentRouteLocMap() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved state is kept in mBundle.
        mBundle = savedInstanceState;
        // The host must be an ActivityRouteDetail, whose pager, progress bar, line and intent this
        // class uses throughout.
        parent = (ActivityRouteDetail) getActivity();
        // A null masterLine makes LoadDB skip the line query.
        masterLine = getArguments().getParcelable("masterline");
        // clickWrapper is a field set at construction, so it already exists here; registering it
        // lets a restored toast get its refresh button back.
        Wrappers wrappers = new Wrappers();
        wrappers.add(clickWrapper);

        // Restores any SuperCardToast saved in onSaveInstanceState; failures go to Crashlytics
        // instead of crashing the screen.
        try {
            SuperCardToast.onRestoreState(savedInstanceState, parent, wrappers);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        //Tracking
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(),
                "View~BusLocations");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_routelocmap, container, false);
        // Shows the action bar's up button, handled as android.R.id.home in onOptionsItemSelected.
        parent.getActionBar().setDisplayHomeAsUpEnabled(true);

        utils_2 = new MyUtils();
        // Each new view starts with empty lists; the spinners and loaders below fill them.
        lines = new ArrayList<Lines>();
        routes = new ArrayList<Routes>();
        RouteStops = new ArrayList<RouteStop>();

        // Without Play Services the map cannot be created, so only the error dialog is shown and
        // onMapReady never runs, which means no data loads for this view.
        int checkGooglePlayServices =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                        getActivity().getApplicationContext());
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            mapAvailable = false;
            GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), 1122).show();
        } else {

            // Gets the MapView from the XML layout and creates it
            mMapView = (MapView) rootView.findViewById(R.id.map);
            // MapView needs the fragment lifecycle passed on by hand: onCreate here, and the other
            // calls in onResume, onPause, onDestroy and onLowMemory.
            mMapView.onCreate(savedInstanceState);

            // The map arrives through onMapReady below.
            mMapView.getMapAsync(this);

        }

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The googleMap argument is not kept; setupFields gets the map from mMapView in
        // setUpMapIfNeeded.
        setupFields();

        Log.d(TAG, "onCreateView");

        // Loads here only when the map page is already current; otherwise setUserVisibleHint loads
        // once the page is shown.
        if (!isViewShown) {
            if (parent.pager.getCurrentItem() == 2) {
                fetchData();
                alreadyLoaded = true;
            }
        }

    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d(TAG, "setUserVisibleHint");

        // The pager can call this before the view exists; the getView check skips those calls, and
        // mapAvailable skips them when there is no map.
        if (mapAvailable && getView() != null) {
            isViewShown = true;
            if (!alreadyLoaded) {
                fetchData();
                alreadyLoaded = true;
            }
            // Refreshes bus positions at once for a route already chosen, instead of waiting for
            // the next poll.
            if (selectedRoute != null) {
                getBusStopLocations(selectedRoute.getROUTE_ID());
            }
            // Reset so that later onMapReady calls may load again.
            isViewShown = false;
        }
    }


    /**
     * Starts the progress bar and fills the lines list from one of two sources; both end in
     * loadDataToList.
     */
    public void fetchData() {
        parent.progressBar.progressiveStart();

        // In single-line mode the parent's own line is the only entry and is used at once on the
        // UI thread; otherwise LoadDB queries the lines of masterLine.
        if (ApplicationController.MasterLinesNotUsedForUI) {
            lines = new ArrayList<>();
            lines.add(parent.line);
            loadDataToList();
        } else {
            new LoadDB().execute("");
        }
    }

    /**
     * Needs mMapView and rootView from onCreateView, so it is only called from onMapReady.
     */
    public void setupFields() {

        //Preset Arrival-Route selection
        Bundle b = parent.getIntent().getExtras();

        // A start page of 2 in the extras marks a launch that preselects a route, an arriving bus
        // and a stop.
        if (b != null && b.getInt("startAtFragment", 0) == 2 ) {
            preselectedRoute = ((Routes) b.get("Route"));
            arrivingRoute = ((Arrivals) b.get("ArrivingBus"));
            preselectedArrivingStop = ((Stops) b.get("Stop"));
            skipHome = b.getBoolean("skipHome");
            // Written back with putExtras so the preselection is used only once, and a later setup
            // of this fragment does not apply it again.
            b.putBoolean("skipHome", false);
            b.putInt("startAtFragment", -1);
            parent.getIntent().putExtras(b);
        }

        // The map must be fetched before the spinner handlers below can draw on it.
        setUpMapIfNeeded();

        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);

        // A temporary adapter; loadDataToList replaces it once the lines are loaded. initLines
        // adds the id -1 placeholder at index 0 unless single-line mode is on.
        linesAdapter = new AdapterSpinnerLines(parent.getApplicationContext(), android.R.layout.simple_list_item_2, lines);
        initLines();
        // Each line selection clears the map and stops polling before it loads the routes of the
        // new line.
        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Lines line = linesAdapter.getItem(position);
                initStops();
                // The placeholder (id -1) resets the routes spinner to just its own placeholder; a
                // real line loads its routes through LoadDB2.
                if (line.getLINE_ID() == -1) {
                    initRoutes();
                    loadDataToList2();
                } else {
                    new LoadDB2().execute(String.valueOf(line.getLINE_ID()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each route selection either applies the preselected route once, resets on the
        // placeholder, or draws the chosen route.
        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Routes route = routesAdapter.getItem(position);

                // The first real selection looks up the preselected route by id and moves the
                // spinner to it. For example, an event at position 1 with the match at position 3
                // calls setSelection(3).
                if (preselectedRoute != null && route.getROUTE_ID() != -1) {
                    for (int i = 0; i < routesSpinner.getAdapter().getCount(); i++) {
                        Routes l = (Routes) routesSpinner.getAdapter().getItem(i);
                        if (l.getROUTE_ID() == preselectedRoute.getROUTE_ID()) {
                            routesSpinner.setSelection(i);
                            break;
                        }
                    }
                    preselectedRoute = null;
                    // With the match at 3 and the event at 1 this returns, and the event that
                    // follows for position 3 draws the route, because preselectedRoute is null by
                    // then. With no match, the selection stays where it is and that route is
                    // drawn.
                    if (routesSpinner.getSelectedItemPosition() != position) {
                        return; // the spinner tells of the preselected route next
                    }
                } else if (route.getROUTE_ID() == -1) {
                    // The route placeholder clears the map and the selection, which stops polling.
                    initRoutes();
                    initStops();
                    selectedRoute = null;
                    return;
                }

                // clearAll also removes the poll; setupRoute starts it again through refeshBusLoc
                // once LoadDB3 has finished.
                clearAll();
                selectedRoute = route;
                new LoadDB3().execute(String.valueOf(route.getROUTE_ID()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Replaces the routes list instead of emptying it, so an adapter built on the old list keeps
     * its own entries.
     */
    public void initRoutes() {
        routes = new ArrayList<>();
        // The placeholder "select route" entry has id -1, the value both spinner listeners check
        // for.
        if (!ApplicationController.MasterLinesNotUsedForUI) {
            routes.add(0, new Routes(-1, getResources().getString(R.string.select_route)));
        }
    }

    /**
     * Adds the id -1 "select line" placeholder at index 0, except in single-line mode.
     */
    public void initLines() {
        if (!ApplicationController.MasterLinesNotUsedForUI) {
            lines.add(0, new Lines(-1, getResources().getString(R.string.select_line)));
        }
    }

    /**
     * Clearing the map is all that resetting the stops takes, because stops exist only as map
     * markers.
     */
    public void initStops() {
        clearAll();
    }

    /**
     * Each check covers a field that may not be set yet, since the map and marker lists are
     * created lazily.
     */
    public void clearAll() {
        if (mMap != null) {
            mMap.clear();
        }
        if (markerMap != null) {
            markerMap.clear();
        }
        if (busMarkers != null) {
            busMarkers.clear();
        }
        if (routeMarkers != null) {
            routeMarkers.clear();
        }
        // Stops the poll so no bus markers are redrawn on the cleared map until a route is chosen
        // again.
        mHandler.removeCallbacks(mArrivalTimesChecker);
    }

    /**
     * Binds the loaded lines, with their placeholder, to the lines spinner and picks an initial
     * line.
     */
    public void loadDataToList() {

        try {
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
            linesAdapter = new AdapterSpinnerLines(parent, R.layout.simple_list_item, lines);
            initLines();
            linesSpinner.setAdapter(linesAdapter);

            // A preselected route picks the line with the same LINE_ID, and that selection then
            // drives the routes load.
            if (preselectedRoute != null) {
                for (int i = 0; i < linesSpinner.getAdapter().getCount(); i++) {
                    Lines l = (Lines) linesSpinner.getAdapter().getItem(i);
                    if (l.getLINE_ID() == preselectedRoute.getLINE_ID()) {
                        linesSpinner.setSelection(i);
                        break;
                    }
                }
            }

            else if (lines.size() == 2) {
                // Two entries mean the placeholder plus a single line, so the line at index 1 is
                // selected at once. In single-line mode there is no placeholder and the one line
                // sits at index 0.
                linesSpinner.setSelection(1, true);
            }
        } catch (Exception e) {
            // Any failure while binding closes the activity.
            getActivity().finish();
        }
    }

    /**
     * Binds the current routes list to the route spinner; the route listener then handles the
     * selection that the spinner reports.
     */
    public void loadDataToList2() {

        routesAdapter = new AdapterSpinnerRoutes(parent, R.layout.simple_list_item, routes);
        routesSpinner.setAdapter(routesAdapter);
    }

    /**
     * Draws only if a route is still chosen when LoadDB3 finishes, since the placeholder may have
     * cleared it in the meantime.
     */
    public void loadDataToList3() {

        if (selectedRoute != null) {
            setupRoute();

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is inflated each time the options menu is prepared, and its icons are then
        // tinted with the project color.
        getActivity().getMenuInflater().inflate(R.menu.fragmentroutelocmap, menu);

        //Fill Color on Menu
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));

        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean bool;
        // android.R.id.home is the action bar's up button and closes the parent; R.id.home is a
        // menu item that opens ActivityHome in a new, cleared task.
        switch (item.getItemId()) {
            case android.R.id.home:
                parent.finish();
                bool = true;
                break;
            case R.id.home:
                startActivity(new Intent(parent.getApplicationContext(), ActivityHome.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                bool = true;
                break;

            default:
                bool = super.onOptionsItemSelected(item);
        }
        return bool;

    }

    //Map Methods

    private void setRouteToMap(final Routes route) {

        // Draws one route in two independent parts: stop markers after a 100 ms delay, and the
        // path from the server. listOfLatLngs gathers the points of both so the map can pan to fit
        // them.
        final List<LatLng> listOfLatLngs = new ArrayList<>();
        routePolyline = new ArrayList<>();
        routeMarkers = new ArrayList<>();
        final PolylineOptions routeOptions = new PolylineOptions();

        // This Handler runs on the thread that calls setRouteToMap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MarkerOptions op1 = null;

                for (RouteStop b : route.getRoute_Stops()) {
                    // A missing street, whether null or the text "null", becomes an empty snippet.
                    if (b.getStop().getSTOP_STREET() == null || b.getStop().getSTOP_STREET().compareTo("null") == 0) {
                        b.getStop().setSTOP_STREET("");
                    }

                    // The first stop (order 1) and the last (order equal to the stop count) use
                    // the plain layout2 icon, while the stops between get an icon rotated by the
                    // stop's heading. With 20 stops, orders 1 and 20 are end markers and orders 2
                    // to 19 are rotated.
                    if (b.getROUTSTOP_ORDER() != route.getRoute_Stops().size() && b.getROUTSTOP_ORDER() != 1) {
                        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View marker = inflater.inflate(R.layout.marker_stop_layout, null);
                        ImageView bus_cont = (ImageView) marker.findViewById(R.id.bus_cont);
                        bus_cont.setRotation((float) b.getStop().getHeading());
                        op1 = new MarkerOptions()
                                .title(b.getStop().getSTOP_DESCR())
                                .snippet(b.getStop().getSTOP_STREET());
                        MyUtils utils = MyUtils.getInstance(parent);
                        op1.icon(BitmapDescriptorFactory.fromBitmap(utils.createDrawableFromView(parent, marker)));
                    } else {
                        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View marker = inflater.inflate(R.layout.marker_stop_layout2, null);
                        op1 = new MarkerOptions()
                                .title(b.getStop().getSTOP_DESCR())
                                .snippet(b.getStop().getSTOP_STREET());
                        MyUtils utils = MyUtils.getInstance(parent);
                        op1.icon(BitmapDescriptorFactory.fromBitmap(utils.createDrawableFromView(parent, marker)));
                    }

                    LatLng loc = new LatLng(b.getStop().getSTOP_LAT(), b.getStop().getSTOP_LNG());
                    op1.position(loc);
                    listOfLatLngs.add(loc);
                    // Centers the icon on the stop position instead of the default bottom anchor.
                    op1.anchor(0.5f, 0.5f);
                    Marker t = mMap.addMarker(op1);
                    // Recorded in markerMap so an info-window click can find this stop.
                    markerMap.put(t, b);
                    routeMarkers.add(t);

                    // Opens the info window of the first marker whose stop id matches the
                    // preselected stop; the flag keeps later redraws from opening it again.
                    if (preselectedArrivingStop != null && !showedInfoWindowOfPreselected) {
                        if (preselectedArrivingStop.getSTOP_ID() == b.getSTOP_ID()) {
                            t.showInfoWindow();
                            showedInfoWindowOfPreselected = true;
                        }
                    }
                }

                // Pans once the map has loaded, to fit every point added to the list by then,
                // which can include path points if the server already answered.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    final List<LatLng> lis = listOfLatLngs;

                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        mapCont.panMapTo(lis);
                    }
                });


            }
        }, 100);

        // The path is requested only when a network is available. isCanonicalUrl picks between the
        // query form and the path form; for route 42 the path form ends
        // "/el/api/getRouteDetailPerRoute/42/?a=1".
        MyUtils utils = MyUtils.getInstance(getActivity());
        if (utils.isNetworkAvailable(getActivity())) {
            String url = ApplicationController.WebServer + "?act=getRouteDetailPerRoute&p1=" + route.getROUTE_ID();
            if (ApplicationController.isCanonicalUrl) {
                url = ApplicationController.WebServer + "/el/api/getRouteDetailPerRoute/" + route.getROUTE_ID() + "/?a=1";
            }
            final PolylineOptions finalRouteOptions = routeOptions;
            final StringRequest req = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            String json = res;
                            try {
                                // The response is a JSON array of points, with x as longitude and
                                // y as latitude; each point goes into both the polyline and the
                                // pan list.
                                JSONArray array = new JSONArray(json);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    double CS_LNG = obj.getDouble("x");
                                    double CS_LAT = obj.getDouble("y");
                                    LatLng l = new LatLng(CS_LAT, CS_LNG);
                                    finalRouteOptions.add(l);
                                    listOfLatLngs.add(l);
                                }
                                finalRouteOptions.width(6);
                                finalRouteOptions.color(Color.BLACK);
                                finalRouteOptions.visible(true);

                                // Draws a 6-pixel black polyline when the map exists, and keeps it
                                // in routePolyline.
                                if (mMap != null) {
                                    routePolyline.add(mMap.addPolyline(finalRouteOptions));
                                }
                                parent.progressBar.progressiveStart();
                                parent.progressBar.progressiveStop();

                            } catch (Throwable t) {
                                // On malformed JSON nothing is drawn for the path and the body is
                                // logged.
                                Log.d("FragmentRouteLocMap", t.toString());
                                Log.e("My App", "Could not parse malformed JSON: \"" + json + "\"");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "That didn't work!" + error.toString());
                        }
                    }
            );

            req.setTag(dTag);
            req.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
            // add the request object to the queue to be executed
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                // Queued only while the fragment is still attached to an activity.
                volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
            }
        }

    }

    /**
     * Takes the map only once; if getMap returns null, setUpMap is skipped and mapCont stays null,
     * which blocks the pan in getBusStopLocations.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // Reads the map from the view directly instead of through the onMapReady argument.
            mMap = mMapView.getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // mapCont wraps the map and the screen display and handles panning to fit a list of
        // points.
        mapCont = new GoogleMapV2Controller(mMap, parent.getWindowManager().getDefaultDisplay());
        // The my-location layer supplies the user's position that getBusStopLocations adds to the
        // pan.
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mMapView is null when Play Services was missing.
        if (mMapView != null) {
            mMapView.onPause();
        }
        // Stops polling while the fragment is paused; onResume starts it again.
        mHandler.removeCallbacks(mArrivalTimesChecker);
        // Cancels pending bus-position requests by the tag that getBusStopLocations sets; route
        // path requests do not carry this tag.
        volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).cancel("getBusStopLocations");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes the resume on to the MapView.
        if (mMapView != null) {
            mMapView.onResume();
        }

        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();

        // Restarts polling at once for a route already chosen, which fetches now and schedules the
        // next poll.
        if (mArrivalTimesChecker != null && selectedRoute != null) {
            mArrivalTimesChecker.run();
        }

        // The database is obtained lazily; LoadDB2 and LoadDB3 skip their query while db is null.
        if (db == null) {
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }
    }


    /**
     * Refreshes the bus locations, or shows a retry toast when there is no network.
     */
    public void refeshBusLoc() {

        // Shows the retry toast when there is no activity, no checker or no network; otherwise it
        // polls now.
        if (parent == null || mArrivalTimesChecker == null || !MyUtils.getInstance(parent).isNetworkAvailable(parent)) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            // 600000 ms keeps the toast for ten minutes unless swiped away; its button comes back
            // here through clickWrapper, so each tap retries.
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.REFRESH, getResources().getString(R.string.update));
            superCardToast.setOnClickWrapper(clickWrapper);
            superCardToast.show();

        } else {
            // Fetches now and starts the repeating poll.
            mArrivalTimesChecker.run();
        }
    }

    /**
     * SuperCardToast onClickWrapper.
     */
    OnClickWrapper clickWrapper = new OnClickWrapper("supercardtoast", new SuperToast.OnClickListener() {

        // Retries through refeshBusLoc; the same wrapper is registered in onCreate so a restored
        // toast keeps this action.
        @Override
        public void onClick(View view, Parcelable token) {
            refeshBusLoc();
        }
    });

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves showing toasts so onCreate can restore them.
        super.onSaveInstanceState(outState);
        //Save button toast
        SuperCardToast.onSaveState(outState);
    }

    /**
     * Starts bus polling or the retry toast, then draws the route; nothing happens once the parent
     * is gone.
     */
    public void setupRoute() {
        if (parent != null) {
            refeshBusLoc();
            setRouteToMap(selectedRoute);
            if (mMap != null) {
                // A click on an info window opens ActivityStop for that stop, with the stop's
                // order along the route copied onto the Stop.
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Log.d(dTag, "onInfoWindowClick");
                        // Only stop markers are in markerMap.
                        RouteStop rt = markerMap.get(marker);
                        rt.getStop().setOrder(rt.getROUTSTOP_ORDER());
                        startActivity(new Intent(parent.getApplicationContext(), ActivityStop.class).putExtra("Stop", rt.getStop()));
                    }
                });
            }
        }
    }

    /**
     * Fetches the live bus positions for one route and redraws the bus markers.
     */
    public void getBusStopLocations(int ROUTE_CODE) {
        // receiveUpdates starts as true.
        if (!receiveUpdates) {
            Log.d(TAG, "not receiveUpdates");
        } else {
            Log.d(TAG, "receiveUpdates");
            // For route 42 the query form ends "?lang=el&act=getBusLocation&p1=42"; isCanonicalUrl
            // switches to the path form.
            String url = ApplicationController.WebServer + "?lang=el&act=getBusLocation&p1=" + ROUTE_CODE;
            if (ApplicationController.isCanonicalUrl) {
                url = ApplicationController.WebServer + "/el/api/getBusLocation/" + ROUTE_CODE + "/?a=1";
            }
            final StringRequest req = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    String json = res;
                    try {
                        // Removes the previous buses before drawing the new ones, so each response
                        // replaces the last.
                        if (busMarkers != null) {
                            for (Marker m : busMarkers) {
                                m.remove();
                            }
                        }
                        // The response is a JSON array whose objects carry CS_LAT, CS_LNG and
                        // VEH_NO.
                        busMarkers = new ArrayList<>();
                        JSONArray array = new JSONArray(json);
                        List<MarkerOptions> options = new ArrayList<>();
                        final List<LatLng> lis = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            double CS_LAT = obj.getDouble("CS_LAT");
                            double CS_LNG = obj.getDouble("CS_LNG");
                            String VEH_NO = obj.getString("VEH_NO");
                            LatLng loc = new LatLng(CS_LAT, CS_LNG);
                            // One leading zero is dropped before comparing with the arriving bus's
                            // code: "0123" becomes "123" and matches code 123, while "0012"
                            // becomes "012" and does not match 12. The marker itself shows VEH_NO
                            // unchanged.
                            String s = (VEH_NO.startsWith("0") ? VEH_NO.substring(1, VEH_NO.length()) : VEH_NO);
                            // Only the arriving bus is added to the pan list.
                            if (arrivingRoute != null && s.compareTo(String.valueOf(arrivingRoute.getVEH_CODE())) == 0) {
                                lis.add(loc);
                            }
                            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View marker = inflater.inflate(R.layout.custom_marker_layout, null);
                            TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                            numTxt.setText(VEH_NO);
                            // Each bus marker uses custom_marker_layout with the vehicle number as
                            // its icon text, and has no snippet.
                            MarkerOptions options1 = new MarkerOptions().snippet(null);
                            MyUtils utils = MyUtils.getInstance(getActivity());
                            MarkerOptions op = options1.icon(BitmapDescriptorFactory.fromBitmap(utils.createDrawableFromView(parent, marker)));
                            op.position(loc);
                            options.add(op);

                        }

                        // Markers are added only after the whole array has parsed, so a parse
                        // error leaves no partial set.
                        for (MarkerOptions mo : options) {
                            busMarkers.add(mMap.addMarker(mo));
                        }

                        // When the launch preselected an arriving bus and stop, the map pans to
                        // fit that bus, the stop and the user's location.
                        if (preselectedArrivingStop != null && arrivingRoute != null && mapCont != null) {
                            // Pans now if the map has loaded, or waits for the load callback
                            // instead.
                            if(isMapLoaded){
                                Log.d(TAG, "isMapLoaded 1");
                                lis.add(new LatLng(preselectedArrivingStop.getSTOP_LAT(), preselectedArrivingStop.getSTOP_LNG()));
                                if (mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
                                    lis.add(mapCont.getLatLng(mMap.getMyLocation()));
                                }
                                mapCont.panMapTo(lis);
                                // Cleared so that later polls no longer move the map.
                                arrivingRoute = null;
                            } else {
                                // Waits for the map to load, then does the same pan and marks the
                                // map as loaded.
                                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        Log.d(TAG, "isMapLoaded 2");
                                        lis.add(new LatLng(preselectedArrivingStop.getSTOP_LAT(), preselectedArrivingStop.getSTOP_LNG()));
                                        if (mMap.isMyLocationEnabled() && mMap.getMyLocation() != null) {
                                            lis.add(mapCont.getLatLng(mMap.getMyLocation()));
                                        }
                                        mapCont.panMapTo(lis);
                                        arrivingRoute = null;
                                        isMapLoaded = true;
                                    }
                                });
                            }
                        }

                    } catch (Throwable t) {
                        Log.d("FragmentRouteLocMap", t.toString());
                        Log.e("My App", "Could not parse malformed JSON: \"" + json + "\"");
                    }
                }
            },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "That didn't work!" + error.toString());
                        }
                    }
            );
            req.setTag(dTag);
            // Only this later tag is kept; it is the one onPause cancels.
            req.setTag("getBusStopLocations");
            // add the request object to the queue to be executed
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                // Queued only while the fragment is attached.
                volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(req);
            }
        }
    }

    /**
     * Loads the stops of a route by id on a background thread, then draws the route on the UI
     * thread.
     */
    private class LoadDB3 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Skipped when the task is cancelled or the database is not ready yet; -1 is passed on
            // to the query as it is.
            if (!isCancelled() && db != null) {
                RouteStops = db.getRouteStop(Integer.parseInt(params[0]), -1);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Draws only if the fragment is still visible, so a route chosen while the page is
            // hidden is not drawn.
            if (parent != null && isVisible()) {
                loadDataToList3();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * On cancel, the progress bar gets the same start and stop calls used after other loads.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Loads the routes of a line by id on a background thread, then binds them to the route
     * spinner.
     */
    private class LoadDB2 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // In single-line mode the lines spinner is hidden, since it holds only one line.
            if (ApplicationController.MasterLinesNotUsedForUI) {
                linesSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces routes only when the database exists; otherwise the old list is bound
            // again.
            if (!isCancelled() && db != null) {
                routes = db.getRoute(Integer.parseInt(params[0]), -1);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Binds only if the fragment is still visible.
            if (parent != null && isVisible()) {
                loadDataToList2();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Loads the lines of masterLine on a background thread, then fills the lines spinner.
     */
    private class LoadDB extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The database is obtained on the UI thread before the background query runs.
            if (db == null) {
                db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A missing database or MasterLine leaves lines as it was.
                if (!isCancelled() && db != null && masterLine != null) {
                    lines = db.getLines(masterLine);
                }
            } catch (Exception e) {
                // A failed query is reported to Crashlytics, and the lines spinner is then filled
                // from the list as it stands.
                Crashlytics.logException(e);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Binds only if the fragment is still visible.
            if (parent != null && isVisible()) {
                loadDataToList();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStart();
            parent.progressBar.progressiveStop();
        }
    }
}
