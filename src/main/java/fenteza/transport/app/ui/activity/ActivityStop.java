/*
 * Shows one transit stop: its routes, live arrival times, the next scheduled departures for routes
 * with no bus on the way, a favourite toggle and an optional Street View panorama. onCreate reads
 * the Stop from the intent and starts loadStop, which reloads the stop from the database and calls
 * loadDataToView. That starts AsyncDbRoutes, which reads the stop's routes into the shared routes
 * list and then calls getStops. getStops shows the routes without times and, when online, starts a
 * 20-second polling loop that fetches arrivals over Volley, reorders routes, and hands routes with
 * no arrivals to loadSchedulesForNotArriving. setupAdapter rebuilds the list after each of these
 * steps.
 */
package fenteza.transport.app.ui.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cocosw.bottomsheet.BottomSheet;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oasth.mobile.transport.R;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

/**
 * Every AsyncTask and Volley callback here runs its UI part on the main thread and writes activity
 * fields directly, so each step reads the state the previous one left.
 */
public class ActivityStop extends BaseActivity {

    private ListView routesListView;
    private AdapterRoutes adapterRoutes;
    /**
     * Starts as the parcel from the launching intent and is replaced by the database copy in
     * loadStop; later steps read it for its id, favourite flag, heading and position.
     */
    Stops stop;
    /**
     * Null until AsyncDbRoutes finishes; after each arrivals response it is replaced by a
     * reordered list holding the same Routes objects, whose arrivals and departures are filled in
     * place.
     */
    List<Routes> routes;
    List<Routes> arrivingRoutes;
    TextView routesTime;
    RippleView more36,more35;
    /**
     * Set only in onCreateOptionsMenu; until then setIsFavorite does nothing, which is why the
     * favourite tint is applied again once the menu exists.
     */
    MenuItem menuStar;
    ApplicationController myApp;
    DatabaseManager db;
    private String TAG = this.getClass().getSimpleName();
    SmoothProgressBar progressBar;
    /**
     * Kept so onPause can cancel the route load if the activity leaves the screen first.
     */
    AsyncDbRoutes asyncDbRoutes;
    MyUtils utils;
    Button start_street_view,route_here;
    /**
     * Stays null until createStreetView gets a panorama from the fragment; a non-null value makes
     * later calls to createStreetView do nothing.
     */
    private StreetViewPanorama mPanorama;
    StreetViewPanoramaFragment m_StreetViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stop);
        myApp = ApplicationController.getInstance(getApplicationContext());
        db = DatabaseManager.getInstance(getApplicationContext());
        utils = new MyUtils();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        routesListView = (ListView) findViewById(R.id.listView_routes);

        progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        // The bar starts stopped; loadStop starts it in onPreExecute.
        progressBar.progressiveStop();
        routesTime = (TextView) findViewById(R.id.arrivals_update_time);

        more35= (RippleView) findViewById(R.id.more35);
        more36= (RippleView) findViewById(R.id.more36);

        route_here = (Button) findViewById(R.id.find_directions);
        // One tint filter is shared by the compound drawables of both buttons.
        int highlightColor = getResources().getColor(R.color.project_color);
        PorterDuffColorFilter cf = new PorterDuffColorFilter(highlightColor,
                PorterDuff.Mode.SRC_ATOP);
        for (Drawable dr : route_here.getCompoundDrawables()) {
            if (dr != null) {
                dr.setColorFilter(cf);
            }
        }
        arrivingRoutes = new ArrayList<Routes>();
        // The launching intent must carry a parcelable extra under "Stop"; without it this line or
        // the title lines below fail.
        stop = getIntent().getExtras().getParcelable("Stop");

        actionBar.setTitle(stop.getSTOP_DESCR());
        actionBar.setSubtitle("No. " + stop.getSTOP_CODE());

        // The database read runs off the main thread; the rest of the load chain continues from
        // its onPostExecute.
        new loadStop().execute();


        // The panorama fragment is hidden and fully transparent at first, so createStreetView can
        // show it and fade it in from alpha 0 to 1.
        m_StreetViewFragment = (StreetViewPanoramaFragment)
                    getFragmentManager().findFragmentById(R.id.streetView);

            m_StreetViewFragment.getView().setVisibility(View.GONE);
            m_StreetViewFragment.getView().setAlpha(0f);

        start_street_view= (Button) findViewById(R.id.enable_streetView);
            for (Drawable dr : start_street_view.getCompoundDrawables()) {
                if (dr != null) {
                    dr.setColorFilter(cf);
                }
            }
            start_street_view.setVisibility(View.GONE);
        start_street_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createStreetView();
            }
        });
            // Logs one analytics event per opening of the screen, labelled with the stop code and
            // description joined by a colon.
            GoogleAnalyticsHelper.trackEvent(((ApplicationController) getApplication()).getAppTracker(), "Stop",
                    "View", stop.getSTOP_CODE() + ":" + stop.getSTOP_DESCR());

        start_street_view.setVisibility(View.VISIBLE);
        // Unlike the Street View button, this entry first asks Google Play services whether they
        // are usable and shows their error dialog instead when they are not.
        more36.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ActivityStop.this);
                if (status != ConnectionResult.SUCCESS) {
                    // getErrorDialog may give no dialog for a status, hence the null check before
                    // showing it.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, ActivityStop.this, 1122);
                    if (dialog != null)
                        dialog.show();
                } else {
                    createStreetView();
                }
            }
        });
        // Opens the home activity at fragment index 4 with this stop attached.
        more35.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent routing_intent= new Intent(getApplicationContext(),ActivityHome.class);
                routing_intent.putExtra("startAtFragment",4);
                routing_intent.putExtra("stop",stop);
                startActivity(routing_intent);
            }
        });

            // When offline, a swipe-dismissable card with the no-internet message is shown; the
            // arrival polling is then never started by getStops.
            if(MyUtils.getInstance(this).isNetworkAvailable(this)==false) {
                SuperCardToast card = new SuperCardToast(this, SuperToast.Type.BUTTON);
                card.setDuration(600000);
                card.setSwipeToDismiss(true);
                card.setText(this.getResources().getString(R.string.no_internet_fragment_home));
                card.setButtonIcon(SuperToast.Icon.Dark.EXIT, "");
                card.show();
            }

    }


    /**
     * Runs after loadStop has replaced stop with the database copy, so the favourite tint and the
     * route query use the stored record.
     */
    private void loadDataToView() {
        setIsFavorite(stop.isFavorite());
        asyncDbRoutes = new AsyncDbRoutes();
        // The stop id is passed as a string and parsed back to an int in doInBackground.
        asyncDbRoutes.execute(String.valueOf(stop.getSTOP_ID()));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the activity's shared DatabaseManager; the route menu actions also close it
        // before opening another screen.
        db.close();
    }

    /**
     * Tints the star icon with the project colour when flag is true and with a neutral card colour
     * when false; without a menu item it does nothing.
     */
    public void setIsFavorite(boolean flag) {
        int highlightColor=0;
        PorterDuffColorFilter cf=null;
        if (menuStar != null) {
            if (flag) {
                highlightColor = getResources().getColor(R.color.project_color);
            } else {
                highlightColor = getResources().getColor(R.color.demoextra_card_weather_city_color);
            }
            // A colour value of 0 is treated as no colour, and the icon is left as it is.
            if(highlightColor==0) return;
             cf = new PorterDuffColorFilter(highlightColor,
                    PorterDuff.Mode.SRC_ATOP);
            if (menuStar.getIcon() != null)
                menuStar.getIcon().setColorFilter(cf);
        }
    }


    /**
     * Builds the panorama only on the first successful call: once mPanorama is set, further clicks
     * return at once.
     */
    private void createStreetView(){
        if (mPanorama == null && m_StreetViewFragment!=null) {
            mPanorama = m_StreetViewFragment.getStreetViewPanorama();

            // getStreetViewPanorama can return null, and then nothing changes, so the button stays
            // visible and can be pressed again.
            if (mPanorama!=null){
                start_street_view.setVisibility(View.GONE);
                m_StreetViewFragment.getView().setVisibility(View.VISIBLE);
                m_StreetViewFragment.getView().animate().alpha(1f);
                // Starts from the panorama's current camera so only the bearing changes; tilt and
                // zoom stay as they were.
                StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder(
                        mPanorama.getPanoramaCamera());
                // Points the camera along the stop's heading; for example a heading of 90 with a
                // current bearing of 0 sets the bearing to 90.0.
                if (stop.getHeading()!=builder.bearing)
                    builder.bearing=(float)stop.getHeading();

                // A duration of 0 applies the camera change at once instead of animating it.
                mPanorama.animateTo(builder.build(),0);
                // The second argument is the search radius in metres, so the nearest panorama
                // within 50 m of the stop is used.
                mPanorama.setPosition(new LatLng(stop.getSTOP_LAT(), stop.getSTOP_LNG()),50);
                mPanorama.setStreetNamesEnabled(true);

            }

        }
    }

    /**
     * Rebuilds the list from the current routes every time it is called, because routes may have
     * been replaced by a newly ordered list; success only decides what the update-time label
     * shows.
     */
    public void setupAdapter(boolean success) {
            adapterRoutes = new AdapterRoutes(getApplicationContext(), R.layout.rowlist_stops, routes
                    , stop);
            // Saves the first visible row before the new adapter resets the list, and it is
            // restored after the listener is set, so periodic refreshes do not jump back to the
            // top.
            int scrollPosition = routesListView.getFirstVisiblePosition();
            routesListView.setAdapter(adapterRoutes);
        // The bottom-sheet menu leaves out the reminder entry when reminders are disabled
        // app-wide; the choice is made once per rebuild and captured by the listener.
        int menu_xml=R.menu.activity_stop_routes_action_list;
        if(ApplicationController.isReminderEnabled==false)
            menu_xml=R.menu.activity_stop_routes_action_list_no_reminder;
        final int finalMenu_xml = menu_xml;
        routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    final int pos = position;

                    {
                        BottomSheet.Builder builder = new BottomSheet.Builder(ActivityStop.this).title(null)
                                .sheet(finalMenu_xml)
                                .listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, final int which) {
                                        // The route is read from the adapter at the time of the
                                        // menu choice, using the row position captured when the
                                        // row was tapped.
                                        final Routes rt = adapterRoutes.getItem(pos);

                                        switch (which) {

                                            case R.id.add_reminder:
                                                // Next departures are cleared before the route is
                                                // put into the intent, so they do not travel in the
                                                // parcel.
                                                rt.setNEXT_DEPARTURES(null);
                                                // Each action is posted with a 1 ms delay, so it
                                                // runs on a later pass of the main thread's message
                                                // loop instead of inside the sheet's click callback.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GoogleAnalyticsHelper.trackEvent(((ApplicationController) getApplication()).getAppTracker(),
                                                                "Stop", "RouteSelection", "AddReminder");


                                                        db.close();
                                                        Intent myIntent = new Intent(ActivityStop.this, ActivityReminderAdd.class);
                                                        myIntent.putExtra("route", rt)
                                                                .putExtra("Stop", stop);
                                                        startActivity(myIntent);
                                                    }
                                                }, 1);
                                                break;
                                            // Opens the route detail screen on its bus-locations
                                            // view, at fragment index 2, with the nearest arrival
                                            // if one exists.
                                            case R.id.show_bus_locs:
                                                Handler handler1 = new Handler();
                                                handler1.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GoogleAnalyticsHelper.trackEvent(((ApplicationController) getApplication()).getAppTracker(),
                                                                "Stop", "RouteSelection", "BusLocation");
                                                        // The first entry of the route's arrivals is passed
                                                        // as the arriving bus; with no arrivals, null is
                                                        // passed.
                                                        Arrivals arr = null;
                                                        if (rt != null && rt.getRoute_Arrivals() != null && rt.getRoute_Arrivals().size() > 0) {
                                                            arr = rt.getRoute_Arrivals().get(0);
                                                        }
                                                        rt.setNEXT_DEPARTURES(null);
                                                        // Both the master line and the line are looked up by
                                                        // the route's line id; only a missing master line
                                                        // stops the navigation, with an error toast and a
                                                        // log entry.
                                                        MasterLine ml1 = db.getMasterLine(rt.getLINE_ID());
                                                        Lines lin=db.getLine(rt.getLINE_ID());
                                                        if (ml1 == null) {
                                                            Toast.makeText(ActivityStop.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                                                            Log.d(TAG,
                                                                    "cannot get line_id(int) for " + String.valueOf(rt.getLINE_ID()));
                                                        } else {
                                                            db.close();
                                                            startActivity(new Intent(ActivityStop.this, ActivityRouteDetail.class)
                                                                    .putExtra("actionToTake", "showBusLocations")
                                                                    .putExtra("Route", rt)
                                                                    .putExtra("Stop", stop)
                                                                    .putExtra("ArrivingBus", arr)
                                                                    .putExtra("startAtFragment", 2)
                                                                    .putExtra("showSpecificLine",lin)
                                                                    .putExtra("showTimetables", ml1)
                                                                    .putExtra("skipHome", true)
                                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                        }
                                                    }
                                                }, 1);
                                                break;
                                            // Opens the route detail screen on its timetables for
                                            // the route's master line; a missing master line only
                                            // shows the error toast.
                                            case R.id.show_line_departs:
                                                Handler handler2 = new Handler();
                                                handler2.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GoogleAnalyticsHelper.trackEvent(((ApplicationController) getApplication()).getAppTracker(),
                                                                "Stop", "RouteSelection", "Timetables");
                                                        Intent myIntent = new Intent(ActivityStop.this, ActivityRouteDetail.class);
                                                        final MasterLine ml1 = db.getMasterLine(rt.getLINE_ID());
                                                        final Lines lin=db.getLine(rt.getLINE_ID());
                                                        if (ml1 == null) {
                                                            Toast.makeText(ActivityStop.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            db.close();
                                                            myIntent.putExtra("showTimetables", ml1).putExtra("actionToTake", "showTimetables")
                                                                    .putExtra("showSpecificLine",lin);
                                                            startActivity(myIntent);
                                                        }
                                                    }
                                                }, 1);

                                                break;

                                        }
                                    }



                                });
                        builder.show();
                    }
                }


            });
            // The label shows the current system time after a successful arrivals read and "-"
            // otherwise.
            routesListView.setSelectionFromTop(scrollPosition, 0);
            if(success)
                routesTime.setText(utils.getCurDateAsSystem(getApplication()));
            else
                routesTime.setText("-");
    }
    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacks drops every pending posting of the arrival checker, which ends the
        // 20-second loop until onResume starts it again.
        mHandler.removeCallbacks(mArrivalTimesChecker);
        // Cancelling the route load stops its onPostExecute, so getStops is not called while the
        // activity is paused.
        if(asyncDbRoutes!=null)
            asyncDbRoutes.cancel(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (stop != null) {
            setIsFavorite(stop.isFavorite());
        }
        // On the first resume routes is still null, so the loop is started by getStops instead; on
        // later resumes it restarts right away with one immediate fetch.
        if (mArrivalTimesChecker != null && routes != null && stop != null) {
            mArrivalTimesChecker.run();
        }
    }

    Handler mHandler = new Handler();

    // Refreshes the arrival times every 20 seconds
    Runnable mArrivalTimesChecker = new Runnable() {
        @Override
        public void run() {
            // The stop id is passed, although the parameter of getArrivngRoutes is named
            // STOP_CODE.
            getArrivngRoutes(stop.getSTOP_ID());
            // Each run schedules the next one, so the loop goes on until onPause removes the
            // pending posting.
            mHandler.postDelayed(mArrivalTimesChecker, 20000);
        }
    };

    /**
     * Shows the routes at once with "-" as the update time, then fetches arrivals and starts the
     * polling loop only when a network is available.
     */
    public void getStops() {
        this.setupAdapter(false);
        if (MyUtils.getInstance(this).isNetworkAvailable(this))
            mArrivalTimesChecker.run();
    }


    /**
     * Uses the favourite state already on stop, so the star is tinted correctly when the menu is
     * created after the data has loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activitystop, menu);
        menuStar = menu.findItem(R.id.add_fav);
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        setIsFavorite(stop.isFavorite());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Toggles the favourite in the database and changes the in-memory flag and the star tint
        // only when the write reports success; a failed write shows an error toast.
        if (id == R.id.add_fav) {
            if (stop.isFavorite() == true) {
                if (db.deleteFavorite(1, stop.getSTOP_ID()) == true) {
                    Toast.makeText(ActivityStop.this, R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
                    stop.setFavorite(false);
                    setIsFavorite(false);
                } else
                    Toast.makeText(ActivityStop.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();

            } else {
                if (db.insertFavorite(1, stop.getSTOP_ID()) == true) {
                    stop.setFavorite(true);
                    setIsFavorite(true);
                    Toast.makeText(ActivityStop.this, R.string.favorites_added, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ActivityStop.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
            }
            // Returning here skips the icon tint at the end of this method, so the star keeps the
            // colour set by setIsFavorite.
            return true;
        }



        else if(id == android.R.id.home) {
            onBackPressed();

        }
        else if(id == R.id.home) {
            // The menu's own home entry goes back to the home activity, clearing the activities
            // above it; android.R.id.home above is the action bar's up arrow.
            startActivity(new Intent(getApplicationContext(),ActivityHome.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));

        }
        else if(id == R.id.map_view) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ActivityStop.this);
            if (status != ConnectionResult.SUCCESS) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, ActivityStop.this, 1122);
                if (dialog != null)
                    dialog.show();
            } else {
                // The map screen takes a list, so this stop is sent as a list of one.
                ArrayList<Stops> stopsss = new ArrayList<Stops>();
                // Empties the arriving routes and lines on this activity's own stop object before
                // it is parcelled, so those lists are not sent.
                stop.setArrivingRoutes(new ArrayList<>());
                stop.setLines(new ArrayList<>());
                stopsss.add(stop);
                startActivity(new Intent(ActivityStop.this, ActStopsMap.class).putExtra("Stops", stopsss));
            }

        }
        // Any other tapped item with an icon is tinted with the project colour.
        if(item.getIcon()!=null) {
            int highlightColor = getResources().getColor(R.color.project_color);
            PorterDuffColorFilter cf = new PorterDuffColorFilter(highlightColor,
                    PorterDuff.Mode.SRC_ATOP);
            item.getIcon().setColorFilter(cf);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears every route's arrivals, fetches the live arrivals for the stop, attaches them to the
     * matching routes and moves routes with a bus on the way to the top of the list.
     */
    public void getArrivngRoutes(final int STOP_CODE) {
        progressBar.progressiveStart();

        // Old arrivals are dropped before the request, so a route with no entry in the new
        // response shows no arrival even if it had one before.
        for (Routes r : routes)
            r.setRoute_Arrivals(new ArrayList<Arrivals>());

        // Two URL forms are used: a query-string form by default and a path form when the
        // application asks for canonical URLs.
        String url = ApplicationController.WebServer + "?lang=el&act=getStopArrivals&p1=" + STOP_CODE;
        if (myApp.isCanonicalUrl == true)
            url = ApplicationController.WebServer + "/el/api/getStopArrivals/" + STOP_CODE + "/?a=1";

        // Request a string responseProgress from the provided URL.
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Log.d(TAG, "Response is: " + res);
                Log.d(TAG, "end");
                String json=res;
                List<Routes> routesArriving;
                List<Routes>routesNotArriving;
                JSONArray array;
                JSONObject obj;
                int route_code;
                 routesNotArriving = new ArrayList<Routes>();
            try {
                // The response must be a JSON array of objects with route_code, veh_code and
                // btime2; any parse error goes to the catch block.
                array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    route_code = obj.getInt("route_code");
                    for (Routes r : routes) {
                        // One Arrivals entry is added per matching object, so a route with two
                        // buses on the way gets two entries in response order.
                        if(r.getROUTE_ID()==(route_code))
                            r.getRoute_Arrivals().add(new Arrivals(obj.getInt("veh_code"), obj.getInt("btime2")));
                    }
                }
                    // Sorts by the natural order of Routes before splitting, so each group keeps
                    // that order.
                    Collections.sort(routes);

                    routesArriving = new ArrayList<Routes>();
                    for (Routes r : routes) {
                        if (r.getRoute_Arrivals().size() < 1)
                            routesNotArriving.add(r);
                        else
                            routesArriving.add(r);
                    }

                // arriving routes first, in reverse sort order, then the rest
                routes = new ArrayList<>();
                    // Arriving routes are added in reverse sort order; for example, sorted routes
                    // A, B, C where A and C have arrivals end up as C, A, B.
                    for (int i = routesArriving.size() - 1; i >= 0; i--)
                        routes.add(routesArriving.get(i));
                    for (int i = 0; i < routesNotArriving.size(); i++)
                        routes.add(routesNotArriving.get(i));

                    setupAdapter(true);
                    progressBar.progressiveStart();
                    progressBar.progressiveStop();
            } catch (Throwable e) {
                // On failure every route is treated as not arriving, so all of them get scheduled
                // departures in the finally block.
                routesNotArriving.addAll(routes);
                progressBar.progressiveStart();
                progressBar.progressiveStop();
                setupAdapter(false );
            } finally {

                // Only routes without a live arrival need timetable departures; if every route has
                // one, no schedule loading starts.
                if (routesNotArriving.size() > 0) {
                    routesNotArrivingGlobal = routesNotArriving;
                       loadSchedulesForNotArriving t1 = new loadSchedulesForNotArriving();
                        t1.setTag(0);

                        t1.execute();

                }
            }
        }

    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error only resets the progress bar; the list and the update-time label
            // keep their previous contents.
            Log.d(TAG, "That didn't work!" + error.toString());
            progressBar.progressiveStart();
            progressBar.progressiveStop();

        }
    });
// Add the request to the RequestQueue.
        req.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        // The request goes to the app-wide Volley queue, and its response callbacks run on the
        // main thread.
        volleyRequestSingletton.getInstance(getApplicationContext()).addToRequestQueue(req);
}
    /**
     * Hands the routes with no arrivals from the response callback to loadSchedulesForNotArriving;
     * it holds the same Routes objects that are in routes.
     */
    List<Routes> routesNotArrivingGlobal;


    /**
     * Loads the next scheduled departures for the routes without live arrivals, off the main
     * thread, then rebuilds the list so they show.
     */
    public class loadSchedulesForNotArriving extends AsyncTask<String, Void, String> {

        DatabaseManager db;
        int tag;

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        @Override
        protected void onPreExecute() {
            // Takes its own DatabaseManager on the main thread before the background work begins,
            // and closes it when done or cancelled.
            db = DatabaseManager.getInstance(getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {

            // When departures at stops are disabled, each route gets an empty list instead of a
            // database lookup.
            if (ApplicationController.NextDeparturesAtStopDisabled) {
                for (Routes item : routesNotArrivingGlobal)
                    item.setNEXT_DEPARTURES(new ArrayList<>());
            } else {

                // Departures are looked up by the route's master line id and route type and stored
                // on the same Routes objects that the adapter shows.
                for (Routes item : routesNotArrivingGlobal)
                    item.setNEXT_DEPARTURES(db.getSchedules(item.getMASTERLINE_ID(), item.getROUTE_TYPE()));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Rebuilding the adapter with success true also resets the label to the current time.
            if (db != null)
                db.close();

            // the label keeps the arrivals' outcome: "-" when they could not be read
            setupAdapter(!"-".contentEquals(routesTime.getText()));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (db != null)
                db.close();
        }
    }

    /**
     * Reloads the stop record by id from the database and then starts the route load through
     * loadDataToView.
     */
    private class loadStop extends AsyncTask<Object, String, String> {
        private DatabaseManager db;
        Location location;
        @Override
        protected void onPreExecute() {
            db = DatabaseManager.getInstance(getApplicationContext());
            progressBar.progressiveStart();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... params) {
            if (this.isCancelled()) {
                this.cancel(true);
            }
            Log.d(TAG,"doInBackground");
            // Replaces the parcelled stop with the database copy, so stored fields such as the
            // favourite flag come from the database.
            if (db != null)
                stop= db.getStop(stop.getSTOP_ID());

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (db != null)
                db.close();

            progressBar.progressiveStop();
            // Runs only when the task was not cancelled; a cancelled load never starts the route
            // query or the polling loop.
            loadDataToView();
          }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }

        @Override
        protected void onCancelled(String file_url) {

            // After a cancel the database handle is still closed and the progress bar is stopped.
            if (db != null)
                db.close();
            progressBar.progressiveStop();
        }
    }
    /**
     * Reads the stop's routes from the activity's shared database handle in the background, then
     * shows them and starts arrival polling.
     */
    private class AsyncDbRoutes extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The id arrives as the string made in loadDataToView; it must parse as an int.
            int STOP_CODE = Integer.parseInt(params[0]);
            // routes is written on the background thread and read on the main thread only from
            // onPostExecute onwards.
            if (db != null)
                routes = db.getRoutes(STOP_CODE);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
           // getStops builds the first list without times and, when online, starts the arrival
           // loop.
           getStops();

            progressBar.progressiveStart();
            progressBar.progressiveStop();
        }

        @Override
        protected void onPreExecute() {

            progressBar.progressiveStart();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
        /**
         * Cancellation from onPause lands here and only resets the progress bar, leaving routes as
         * it was.
         */
        @Override
        protected void onCancelled(String file_url) {
            super.onCancelled(file_url);

            progressBar.progressiveStart();
            progressBar.progressiveStop();
        }
    }
}
