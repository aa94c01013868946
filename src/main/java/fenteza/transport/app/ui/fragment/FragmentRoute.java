/*
 * A fragment that lets the user pick a transit line and then a route of that line, lists the
 * route's stops from a local database, and shows timetables fetched from a web API in a sliding
 * panel. Control runs as a chain: onCreateView starts LoadDB, which fills the lines spinner. A
 * line selection starts LoadDB2 to fill the routes spinner, and a route selection starts LoadDB3
 * to fill the stops list and arm the isSelectedRouteChanged flag. Expanding the panel then calls
 * web_getSchedules, whose result fills a category spinner that filters the timetable rows. The
 * static searchItem and isRouteDetails, written by newInstance, pre-select a line and route once
 * and decide whether the panel can be opened.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterScheds;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.adapter.AdapterSpinnerShcedulesCats;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActRouteMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentRoute extends Fragment {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Sliding panel that holds the timetable list; its expand event is what triggers the schedule
     * download, and onMyBackPressed collapses it.
     */
    public SlidingUpPanelLayout timetablesSlidingLayer;
    /**
     * Backing list for the lines spinner; LoadDB swaps in a new list on a background thread, so
     * loadDataToList builds a fresh adapter instead of reusing the old one.
     */
    private List<Lines> lines = new ArrayList<Lines>();
    /**
     * Backing list for the routes spinner, replaced either by LoadDB2 with the routes of the
     * chosen line or by initRoutes with only a placeholder.
     */
    private List<Routes> routes = new ArrayList<Routes>();
    /**
     * Backing list for the stops ListView, replaced by LoadDB3 or emptied by initStops; each
     * replacement needs a new adapter to become visible.
     */
    private List<RouteStop> RouteStops = new ArrayList<RouteStop>();

    public Routes getSelectedRoute() {
        return selectedRoute;
    }

    public void setSelectedRoute(Routes selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentRoute newInstance(int sectionNumber, SearchResults si, boolean isRouteDet) {
        // Only the section number goes into the arguments bundle, which onAttach reads back; the
        // search result and route-details mode go into static fields shared by every instance
        // until the next call overwrites them.
        FragmentRoute fragment = new FragmentRoute();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        searchItem = si;
        isRouteDetails = isRouteDet;
        return fragment;
    }

    public FragmentRoute() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The host must be an ActivityHome, because its progressBar and changeFragment are used
        // throughout the fragment.
        parent = (ActivityHome) getActivity();
        //for google analytics
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View-Routes");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_route1, container, false);
        // Views and listeners must exist before LoadDB finishes, since loadDataToList sets
        // adapters on these spinners and may select an item right away.
        setupFields();
        if (savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState is null");
        }
        // Lines are read off the UI thread; the spinner stays empty until LoadDB's onPostExecute
        // calls loadDataToList.
        new LoadDB().execute("");
        return rootView;
    }

    public void setupFields() {
        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        list_toScheds = (ListView) rootView.findViewById(R.id.list_toScheds);
        spinner_cats = (Spinner) rootView.findViewById(R.id.spinner_cats);
        // This adapter is not set on the spinner; loadDataToList replaces it with the one the
        // spinner actually shows once the database rows arrive.
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), R.layout.custom_spinner_item, lines);
        initLines();

        spinner_cats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The category comes from the adapter currently set on the spinner, which
                // setupNewAdapter rebuilds after each successful schedule download.
                SchedulesCats category = (SchedulesCats) adapterView.getAdapter().getItem(position);
                if (category != null) {
                    bindOnlyCategorizedSheds(category);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        //native Spinner OnItemSelectedListener
        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stops are cleared on every line change so stops of the previous route never stay
                // on screen while routes reload.
                Lines line = linesAdapter.getItem(position);
                initStops();
                // The placeholder with id -1 resets the routes spinner to just its placeholder;
                // any real line id is passed as a string to LoadDB2, which parses it back to an
                // int.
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
        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // When a search result is pending, the matching route code is looked up and
                // selected, which calls this listener again for that position if it differs from
                // the current one. searchItem is cleared first, so that second call takes the
                // normal path. Example: route code 5 at index 3 gives setSelection(3); the route
                // at the current position is still loaded below, then the later call for index 3
                // loads route 5.
                Routes route = routesAdapter.getItem(position);
                if (searchItem != null) {
                    for (int i = 0; i < routesSpinner.getAdapter().getCount(); i++) {
                        Routes l = (Routes) routesSpinner.getAdapter().getItem(i);
                        if (l.getROUTE_ID() == searchItem.getRoute_Code()) {
                            routesSpinner.setSelection(i);
                            break;
                        }
                    }
                    searchItem = null;
                } else {
                    // Choosing the route placeholder clears the stops and the selected route and
                    // disarms the flag, so expanding the panel does not start a download for a
                    // stale route.
                    if (route.getROUTE_ID() == -1) {
                        initRoutes();
                        initStops();
                        selectedRoute = null;
                        isSelectedRouteChanged = false;
                        return;
                    }
                }
                // selectedRoute must be set before LoadDB3 runs, because loadDataToList3 and
                // web_getSchedules read it once the stops are loaded.
                selectedRoute = route;
                System.out.println(route.getROUTE_DESCR());
                new LoadDB3().execute(String.valueOf(route.getROUTE_ID()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RouteStop st = (RouteStop) adapterView.getItemAtPosition(position);
                // Opens the stop screen for the tapped row, passing the row's stop object under
                // the "Stop" key.
                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", st.getStop()));
            }
        });

        //initialize SlidingUpPanelLayout and set its properties
        timetablesSlidingLayer = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        timetablesSlidingLayer.setOnClickListener(null);
        timetablesSlidingLayer.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.d(TAG, "onPanelExpanded");
                // Every expansion calls the download, but web_getSchedules only fetches when a new
                // route's stops have been loaded since the last successful fetch.
                web_getSchedules();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.d(TAG, "onPanelCollapsed");
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.d(TAG, "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.d(TAG, "onPanelHidden");
            }
        });
    }

    /**
     * Keeps only the downloaded schedules whose sdc_code equals the chosen category's, in their
     * original order, and binds them through a new adapter. list_schedules must already be filled,
     * which holds because categories exist only after a download.
     */
    private void bindOnlyCategorizedSheds(SchedulesCats category) {
        List<Schedules> onlyCategorized = new ArrayList<Schedules>();
        for (Schedules item : list_schedules) {
            if (item.getSdc_code() == category.getSdc_code()) {
                onlyCategorized.add(item);
            }
        }
        adapterScheds = new AdapterScheds(getActivity().getApplicationContext(), R.layout.row_scheds, onlyCategorized, null, null);
        list_toScheds.setAdapter(adapterScheds);
    }

    public void web_getSchedules() {
        // The flag is cleared before the request so repeated expansions do not queue duplicate
        // downloads; a failed download sets it back to true in setupNewAdapter so the next
        // expansion retries.
        if (isSelectedRouteChanged == true) {
            isSelectedRouteChanged = false;
            list_schedules = new ArrayList<Schedules>();
            if (adapterScheds != null) {
                adapterScheds.clear();
            }
            parent.progressBar.progressiveStart();

            // Greek is the default language code; "en" is requested only when MyUtils reports a
            // non-Greek locale.
            String lang = "el";
            if (MyUtils.isNotGreek()) {
                lang = "en";
            }
            String url = Api.getSchedules(lang, selectedRoute.getROUTE_ID(), 1, "null");
            final StringRequest req = new StringRequest(url
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    Log.d(TAG, "Response is: " + res);
                    Log.d(TAG, "end");
                    // Any parse failure, such as a missing key or a body that is not a JSON array,
                    // goes to the failure path. Rows parsed before the failure stay in
                    // list_schedules.
                    try {
                        JSONArray array = new JSONArray(res);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Schedules temp = new Schedules();
                            temp.setLine_id_gr(obj.getString("line_id_gr"));
                            temp.setLine_code(obj.getInt("line_code"));
                            temp.setSdc_code(obj.getInt("sdc_code"));
                            temp.setSdc_des(obj.getString("sdc_desc"));
                            temp.setCd(obj.getInt("cd"));
                            list_schedules.add(temp);
                        }
                        setupNewAdapter(true);
                    } catch (Throwable te) {
                        setupNewAdapter(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "That didn't work!" + error.toString());
                    setupNewAdapter(false);
                }
            });
            // Tagging the request with this fragment lets onDestroy cancel it through the same
            // queue.
            req.setTag(this);
            volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(req);

        }
    }

    /**
     * Back first closes an expanded or anchored timetable panel; only when the panel is already
     * collapsed does the host switch to fragment 0.
     */
    public void onMyBackPressed() {
        SuperCardToast.cancelAllSuperCardToasts();
        if (timetablesSlidingLayer != null && (timetablesSlidingLayer.isPanelExpanded() || timetablesSlidingLayer.isPanelAnchored())) {
            timetablesSlidingLayer.collapsePanel();
        } else {
            parent.changeFragment(0);
        }
    }

    /**
     * On success the panel is expanded and the category spinner is rebuilt from the downloaded
     * schedules; setting that adapter makes its selection listener filter the rows. On failure the
     * flag is re-armed and a toast is shown. Both paths stop the progress bar started in
     * web_getSchedules.
     */
    private void setupNewAdapter(boolean result) {
        if (result) {
            timetablesSlidingLayer.expandPanel();
            spinner_cats.setAdapter(new AdapterSpinnerShcedulesCats(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, getCatsFromScheds(list_schedules)));
            parent.progressBar.progressiveStop();
        } else {
            isSelectedRouteChanged = true;
            somethingWentWrong();
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Builds one category per distinct sdc_code in order of first appearance, taking the
     * description and cd from that first row. Example: codes 2, 2, 5, 2 give categories 2 and 5.
     * It reads the list_schedules field rather than the argument, which is the same list in the
     * call shown.
     */
    public List<SchedulesCats> getCatsFromScheds(List<Schedules> scheds) {
        List<SchedulesCats> res = new ArrayList<SchedulesCats>();
        for (Schedules item : list_schedules) {
            boolean alreadyInserted = false;
            for (SchedulesCats item_cats : res) {
                if (item_cats.getSdc_code() == item.getSdc_code()) {
                    alreadyInserted = true;
                    break;
                }
            }
            if (!alreadyInserted) {
                res.add(new SchedulesCats(item.getSdc_code(), item.getSdc_des(), item.getCd()));
            }
        }
        return res;
    }

    public void somethingWentWrong() {
        Toast.makeText(getActivity(), R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the routes list with one holding only the placeholder; the spinner is not rebound
     * here, so a caller that needs the change on screen must call loadDataToList2.
     */
    public void initRoutes() {
        parent.progressBar.progressiveStop();
        routes = new ArrayList<Routes>();
        routes.add(0, new Routes(-1, getResources().getString(R.string.select_route)));
    }

    /**
     * Inserts the id -1 placeholder at index 0 of the current lines list, so real lines start at
     * index 1. Calling it twice on the same list adds two placeholders.
     */
    public void initLines() {
        parent.progressBar.progressiveStop();
        lines.add(0, new Lines(-1, getResources().getString(R.string.select_line)));
    }

    /**
     * Binds an empty stops list through a new adapter so the ListView clears immediately.
     */
    public void initStops() {
        RouteStops = new ArrayList<RouteStop>();
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, RouteStops);
        stopsListView.setAdapter(routeStopsAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        // Requires the fragment to have been built by newInstance, since getArguments must hold
        // the section number, and requires the activity to be an ActivityHome.
        super.onAttach(activity);
        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    private ActivityHome parent;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * True after a route's stops are loaded and before its schedules are downloaded;
     * web_getSchedules fetches only while it is true.
     */
    boolean isSelectedRouteChanged = false;
    private AdapterListViewRouteStops routeStopsAdapter;
    private AdapterSpinnerLines linesAdapter;
    private AdapterSpinnerRoutes routesAdapter;
    private AdapterScheds adapterScheds;
    /**
     * Pending search result: it selects a line in loadDataToList and is consumed by the routes
     * listener after selecting the matching route.
     */
    private static SearchResults searchItem;
    View rootView;
    private Routes selectedRoute;
    /**
     * When true, loadDataToList3 gives the panel a visible collapsed height once a route is
     * chosen; otherwise the panel height is zero.
     */
    static boolean isRouteDetails;
    private Spinner linesSpinner, routesSpinner, spinner_cats;
    private ListView stopsListView, list_toScheds;
    private List<Schedules> list_schedules;
    public Menu menu;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending schedule requests tagged with this fragment so their callbacks do not
        // run after the fragment is gone.
        volleyRequestSingletton.getInstance(getActivity()).cancel(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Starting and then stopping leaves the shared progress bar in its stopped state whenever
        // the fragment resumes.
        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();
    }

    public void loadDataToList() {
        // The adapter wraps the list that LoadDB just loaded, and initLines puts the placeholder
        // first, so spinner positions are list indices with real lines starting at 1.
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, lines);
        initLines();
        linesSpinner.setAdapter(linesAdapter);

        // A pending search selects the line with the matching code, which makes the lines listener
        // load that line's routes. Without a search, a list of size 2, meaning the placeholder
        // plus one line, selects that line automatically.
        if (searchItem != null) {
            for (int i = 0; i < linesSpinner.getAdapter().getCount(); i++) {
                Lines l = (Lines) linesSpinner.getAdapter().getItem(i);
                if (l.getLINE_ID() == searchItem.getLine_Code()) {
                    linesSpinner.setSelection(i);
                    return;
                }
            }
        } else {
            if (lines.size() == 2) {
                linesSpinner.setSelection(1, true);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Inflates the fragment's menu into the given menu, tints it with the project colour, and
        // keeps the menu in the public field.
        getActivity().getMenuInflater().inflate(R.menu.fragmentroute, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_view) {
            // The map needs a chosen route; without one, a red notice is shown for 1500 ms
            // instead.
            if (selectedRoute != null) {
                startActivity(new Intent(getActivity(), ActRouteMap.class).putExtra("Route", selectedRoute));
            } else {
                Configuration croutonConfiguration = new Configuration.Builder().setDuration(1500).build();
                Style style = new Style.Builder().setBackgroundColorValue(Color.RED).setGravity(Gravity.CENTER_HORIZONTAL).setConfiguration(croutonConfiguration).setHeight(70).setTextColorValue(Color.WHITE).build();
                Crouton.makeText(getActivity(), R.string.please_select_a_route, style).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadDataToList2() {
        // Setting a new adapter on the spinner leads to a selection callback for the routes
        // listener, which either resets or loads stops.
        routesAdapter = new AdapterSpinnerRoutes(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, routes);
        routesSpinner.setAdapter(routesAdapter);
    }

    public void loadDataToList3() {
        // Binds the stops that LoadDB3 loaded and arms the flag, so the next panel expansion
        // downloads this route's schedules.
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, RouteStops);
        stopsListView.setAdapter(routeStopsAdapter);
        isSelectedRouteChanged = true;

        // The panel gets a collapsed height of 100 only in route-details mode with a route chosen;
        // a height of 0 keeps it from being pulled open.
        if (isRouteDetails && routes.size() > 0 && selectedRoute != null) {
            timetablesSlidingLayer.setPanelHeight(100);
        } else {
            timetablesSlidingLayer.setPanelHeight(0);
        }
    }

    /**
     * Loads the stops of one route. onPreExecute gets the database on the UI thread,
     * doInBackground replaces RouteStops using the route id parsed from params[0], and
     * onPostExecute closes the database and binds the list only while the fragment is still
     * attached to an activity.
     */
    private class LoadDB3 extends AsyncTask<String, Void, String> {
        DatabaseManager db;

        @Override
        protected String doInBackground(String... params) {
            RouteStops = db.getRouteStop(Integer.parseInt(params[0]), -1);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            db.close();
            parent.progressBar.progressiveStop();
            if (getActivity() != null) {
                loadDataToList3();
            }
        }

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Loads the routes of one line, whose id is parsed from params[0], into the routes field, then
     * binds them through loadDataToList2 if the fragment is still attached.
     */
    private class LoadDB2 extends AsyncTask<String, Void, String> {
        DatabaseManager db;

        @Override
        protected String doInBackground(String... params) {
            routes = db.getRoute(Integer.parseInt(params[0]), -1);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            db.close();
            parent.progressBar.progressiveStop();

            if (getActivity() != null) {
                loadDataToList2();
            }
        }

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Loads all lines when the view is created. The null checks on db and parent in the UI-thread
     * callbacks let it finish without crashing if those references were never set, and the list is
     * bound only while an activity is attached.
     */
    private class LoadDB extends AsyncTask<String, Void, String> {
        DatabaseManager db;

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {
            lines = db.getLines();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            if (db != null) {
                db.close();
            }
            if (parent != null) {
                parent.progressBar.progressiveStop();
            }
            if (getActivity() != null) {
                loadDataToList();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            if (parent != null) {
                parent.progressBar.progressiveStop();
            }
        }
    }
}
