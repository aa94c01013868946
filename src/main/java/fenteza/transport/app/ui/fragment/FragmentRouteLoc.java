/*
 * Shows a screen where the user picks a bus line, then a route of that line, and sees that route's
 * stops, opening a stop screen when a stop is tapped and a route map from the menu. Data comes in
 * three stages: LoadDB fills the line spinner, picking a line runs LoadDB2 to fill the route
 * spinner, and picking a route runs LoadDB3 to fill the stop list. Each task gets the shared
 * DatabaseManager in onPreExecute and reads it on a background thread. It then closes it and binds
 * a new adapter on the UI thread. Entries with id -1 mean no selection, and picking one resets the
 * later stages instead of querying. The hosting ActivityHome, stored in onAttach, drives the
 * progress bar around every load.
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

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.adapter.AdapterSpinnerLines;
import fenteza.transport.app.adapter.AdapterSpinnerRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

/**
 * Requires its arguments to hold the section number, as newInstance sets them, because onAttach
 * reads it without a check.
 */
public class FragmentRouteLoc extends Fragment {
    
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    
    private String TAG = getClass().getSimpleName();

    private Spinner linesSpinner, routesSpinner;
    private ListView stopsListView;
    /**
     * Replaced as a whole by LoadDB, and initLines then puts the placeholder line at index 0 of
     * the current list.
     */
    private List<Lines> lines = new ArrayList<>();
    private AdapterSpinnerLines linesAdapter;
    /**
     * Replaced by LoadDB2 with the database result, or by initRoutes with a list holding only the
     * placeholder route.
     */
    private List<Routes> routes = new ArrayList<>();
    private AdapterSpinnerRoutes routesAdapter;
    /**
     * Replaced by LoadDB3 or by initStops, and each replacement is followed by binding a new
     * adapter that wraps the new list.
     */
    private List<RouteStop> RouteStops = new ArrayList<>();
    private AdapterListViewRouteStops routeStopsAdapter;
    /**
     * Set by whichever load task last ran onPreExecute, so onOptionsItemSelected queries the
     * instance from the most recent load.
     */
    private DatabaseManager db;
    /**
     * Null until a real route is picked, and null again after the placeholder route is picked,
     * which the map menu item checks before leaving the screen.
     */
    private Routes selectedRoute;
    public Routes getSelectedRoute() {
        return selectedRoute;
    }
    public void setSelectedRoute(Routes selectedRoute) {
        this.selectedRoute = selectedRoute;
    }
    
    public Menu menu;
    
    View rootView;
    
    /**
     * Reassigned in onAttach to the attaching activity, and every progress bar call below goes
     * through it.
     */
    private ActivityHome parent = (ActivityHome) getActivity();
    
    /**
     * Returns a new instance of this fragment for the given sectionNumber.
     * @param sectionNumber
     */
    public static FragmentRouteLoc newInstance(int sectionNumber) {
        // Stores the section number in the arguments bundle so onAttach can report it to
        // ActivityHome.
        FragmentRouteLoc fragment = new FragmentRouteLoc();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    public FragmentRouteLoc() {}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(),
                "View-Routes");
    }
    
    /**
     * Creates View and loads data from DB
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView");
        
        // The layout must be inflated before setupFields, which looks its views up on rootView;
        // the line load starts only after the views and listeners exist.
        rootView = inflater.inflate(R.layout.fragment_route_loc, container, false);
        setupFields();
        
        if (savedInstanceState == null)
            Log.d(TAG, "savedInstanceState is null");
        
        // Executes async task for loading data from DB
        new LoadDB().execute("");
        
        return rootView;
    }
    
    public void setupFields() {
        linesSpinner = (Spinner) rootView.findViewById(R.id.spinner_lines);
        routesSpinner = (Spinner) rootView.findViewById(R.id.spinner_directions);
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, lines);
        initLines();
        
        // The spinner reports position 0 once an adapter is bound, so the placeholder branch here
        // also creates the first route adapter.
        linesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Lines line = linesAdapter.getItem(position);
                // Stops are cleared on every line change, so stops from the previous line's route
                // never stay visible.
                initStops();
                
                // The placeholder line resets the route spinner to only its placeholder without a
                // query; a real line queries its routes by id.
                if (line.getLINE_ID() == -1) {
                    initRoutes();
                    loadDataToList2();
                } else {
                    new LoadDB2().execute(String.valueOf(line.getLINE_ID()));
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}
        });
        routesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Routes route = routesAdapter.getItem(position);
                // The placeholder route clears the stop list and the selected route, so the map
                // menu item will show the warning.
                if (route.getROUTE_ID() == -1) {
                    initRoutes();
                    initStops();
                    selectedRoute = null;
                } else {
                    selectedRoute = route;
                    System.out.println(route.getROUTE_DESCR());
                    // The id is passed as a string and parsed back to an int inside the task.
                    new LoadDB3().execute(String.valueOf(route.getROUTE_ID()));
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {}
        });
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RouteStop st = (RouteStop) adapterView.getItemAtPosition(position);
                // Passes the tapped row's stop to ActivityStop under the key "Stop".
                startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", st.getStop()));
            } 
        });
    }
    
    /**
     * Stops the progress bar and swaps in a fresh route list holding only the placeholder; the
     * spinner shows it only after loadDataToList2 binds a new adapter.
     */
    public void initRoutes() {
        parent.progressBar.progressiveStop();
        routes = new ArrayList<>();
        routes.add(0, new Routes(-1, getResources().getString(R.string.select_route)));
    }

    public void initLines() {
        parent.progressBar.progressiveStop();
        // Inserting at index 0 shifts any loaded lines down by one, so position 1 is the first
        // real line.
        lines.add(0, new Lines(-1, getResources().getString(R.string.select_line)));
    }
    
    /**
     * Binds an empty adapter at once so the list goes blank without waiting for a query.
     */
    public void initStops() {
        RouteStops = new ArrayList<>();
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, RouteStops);
        stopsListView.setAdapter(routeStopsAdapter);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be assigned here before any load task runs, since each task calls the progress bar
        // through it.
        parent = (ActivityHome) activity;
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        // Removes any warning crouton still showing so it doesn't outlive the view.
        super.onDestroyView();
        // Remove all currently displayed Crouton instances.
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
        // Stops a progress bar that may still be running when the screen returns.
        parent.progressBar.progressiveStop();
    }
    
    /**
     * Initiates Menu
     */
    @Override 
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Adds this fragment's menu items and tints them with the project color; the menu is kept
        // in the public field.
        getActivity().getMenuInflater().inflate(R.menu.fragmentrouteloc, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }
    
    /**
     * Executes on Menu Item click
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens ActivityRouteDetail on its third fragment (index 2), passing the route plus its
        // line and master line, both looked up by the route's LINE_ID.
        if (item.getItemId() == R.id.map_view) {
            if (selectedRoute != null) {
                startActivity(new Intent(getActivity(), ActivityRouteDetail.class).putExtra("actionToTake", "showBusLocations")
                        .putExtra("Route", selectedRoute).putExtra("startAtFragment", 2)
                        .putExtra("showSpecificLine", db.getLine(selectedRoute.getLINE_ID()))
                        .putExtra("showTimetables", db.getMasterLine(selectedRoute.getLINE_ID())));
            } else {
                // Without a selected route, shows a red, centered, 70-pixel-high warning for 1500
                // ms instead.
                Configuration croutonConfiguration = new Configuration.Builder().setDuration(1500).build();
                Style style = new Style.Builder().setBackgroundColorValue(Color.RED).setGravity(Gravity.CENTER_HORIZONTAL)
                      .setConfiguration(croutonConfiguration).setHeight(70).setTextColorValue(Color.WHITE).build();
                Crouton.makeText(getActivity(), R.string.please_select_a_route, style).show();
            }
        }
        // Always returns the superclass result, whether or not the map item was handled.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Called after LoadDB has replaced the lines field, so the new adapter wraps the loaded lines
     * plus the placeholder added by initLines.
     */
    public void loadDataToList() {
        linesAdapter = new AdapterSpinnerLines(getActivity().getApplicationContext(), R.layout.custom_spinner_item, lines);
        initLines();
        linesSpinner.setAdapter(linesAdapter);
        
        // If the database returns exactly one line, the size is 2 with the placeholder, so that
        // line is selected, which in turn loads its routes.
        if (lines.size() == 2)
            linesSpinner.setSelection(1, true);
    }
    
    /**
     * Wraps whatever the routes field holds at call time, either the query result or the single
     * placeholder list.
     */
    public void loadDataToList2() {
        routesAdapter = new AdapterSpinnerRoutes(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, routes);
        routesSpinner.setAdapter(routesAdapter);
    }
    
    /**
     * Wraps the stop list that LoadDB3 just loaded for the selected route.
     */
    public void loadDataToList3() {
        routeStopsAdapter = new AdapterListViewRouteStops(getActivity().getApplicationContext(), R.layout.row_routestops, RouteStops);
        stopsListView.setAdapter(routeStopsAdapter);
    }
    
    /**
     * Loads the stops of one route, identified by params[0], for the stop list.
     */
    private class LoadDB3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and only assigns the field; the adapter is built in
            // onPostExecute on the UI thread.
            RouteStops = db.getRouteStop(Integer.parseInt(params[0]), -1);
            return "Executed";
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Closes the database before binding the list; the rows are already in the field.
            db.close();
            parent.progressBar.progressiveStop();
            loadDataToList3();
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so db is set before the query uses it.
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {}
        
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStop();
        }
    }
    
    /**
     * Loads the routes of one line, identified by params[0], for the route spinner.
     */
    private class LoadDB2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The result is bound without a placeholder route, so the first real route is at
            // position 0.
            routes = db.getRoute(Integer.parseInt(params[0]), -1);
            return "Executed";
        }
        
        @Override
        protected void onPostExecute(String result) {
            db.close();
            parent.progressBar.progressiveStop();
            loadDataToList2();
        }
        
        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {}
        
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStop();
        }
    }
    
    /**
     * Loads every line for the line spinner and is started from onCreateView with an unused
     * empty-string argument.
     */
    private class LoadDB extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Replaces the list that setupFields gave its placeholder, so loadDataToList adds the
            // placeholder again.
            lines = db.getLines();
            return "Executed";
        }
        
        @Override
        protected void onPostExecute(String result) {
            db.close();
            parent.progressBar.progressiveStop();
            // Binding the new adapter makes the spinner report position 0, the placeholder, which
            // sets up the route spinner.
            loadDataToList();
        }
        
        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {}
        
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            parent.progressBar.progressiveStop();
        }
    }

}
