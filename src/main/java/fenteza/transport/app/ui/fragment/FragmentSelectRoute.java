/*
 * Lists all routes from the local database and opens a route screen for the tapped one, with a
 * separate helper that fetches live arrivals for a stop over HTTP. On each resume, setupFields
 * finds the list view and checkInternet either starts the loadRoutes task or, when offline, shows
 * a long-lived card toast whose button starts it. The task's background step replaces routes, and
 * its UI-thread completion binds them through loadDataToList. getArrivngRoutes queues a Volley
 * string request whose response fills and reorders a stop's arriving routes and then refreshes the
 * adapter. The host must be an ActivityHome whose progress bar marks each load, and onStop cancels
 * a running task.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oasth.mobile.transport.R;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Arrivals;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoute;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.MyUtils;

public class FragmentSelectRoute extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    // Routes list
    private ListView stopsListView;
    AdapterRoutes adapter2;
    public Menu menu;
    public ActivityHome parent;
    RequestQueue queue;
    /**
     * Holds the most recent load task so onStop can cancel it.
     */
    loadRoutes loaddb1;
    View rootView;
    private String TAG = getClass().getSimpleName();

    public FragmentSelectRoute() {
        Log.d(TAG, "FragmentNearBy()");
    }
    int requestCount = 0;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    /**
     * Evaluated before the fragment is attached, so getActivity() yields null here; setupFields
     * assigns the real host.
     */
    ActivityHome parentAct = (ActivityHome) getActivity();
    private List<Routes> routes = new ArrayList<Routes>();
    MyUtils myUtils = new MyUtils();

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentSelectRoute newInstance(int sectionNumber) {
        // Only the section number is stored; onAttach reads it back, so instances need to be built
        // here.
        FragmentSelectRoute fragment = new FragmentSelectRoute();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        parent = (ActivityHome) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results reload: request code 1 reloads directly, code 2 goes through the
        // network check, and other codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case 1:
                        initStart();
                        Log.v(TAG, "onActivityResult");
                        break;
                    case 2:
                        checkInternet();
                        break;
                }
                break;
        }
    }

    public void checkInternet() {
        // With no network, the load is deferred until the toast's button is tapped; otherwise it
        // starts at once.
        if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            // A duration of 600000 ms keeps the card up for ten minutes unless it is swiped away.
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
                    new SuperToast.OnClickListener() {
                        @Override
                        public void onClick(View view, Parcelable token) {
                            initStart();
                        }
                    }));
            superCardToast.show();
        } else {
            initStart();
        }
    }

    public void initStart() {
        // Each call starts a new task and overwrites loaddb1, so only the latest one is cancelled
        // in onStop.
        loaddb1 = (loadRoutes) new loadRoutes().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(
                R.layout.fragment_select_route, container, false);
        // The list is wired and loaded in onResume instead, so both steps repeat each time the
        // fragment returns to the foreground.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setupFields() {
        parentAct = (ActivityHome) getActivity();
        stopsListView = (ListView) rootView.findViewById(R.id.listView_stops);
        parent.progressBar.progressiveStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().getMenuInflater().inflate(R.menu.fragmentempty, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.project_color));
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setupActionBarText() {
        if (routes != null && routes.size() == 0) {
        }
    }

    public void loadDataToList() {
        // A new adapter is built on each call over the routes object the task just assigned,
        // rather than updating the previous adapter.
        adapter2 = new AdapterRoutes(getActivity()
                .getApplicationContext(), R.layout.rowlist_select_route, routes,null);
        stopsListView.setAdapter(adapter2);
        // The click handler is attached only when there are routes; with an empty list, any
        // listener set by an earlier load stays in place.
        if (routes.size() != 0) {
            stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    Log.d(TAG, "onItemClick");
                    Routes rt = (Routes) adapterView.getItemAtPosition(position);
                    // The row's Routes only supplies the id; the full route comes from a fresh
                    // DatabaseManager lookup, and the first element of that result is sent as the
                    // Route extra.
                    startActivity(
                            new Intent(getActivity(),
                                    ActivityRoute.class).putExtra("Route", DatabaseManager.getInstance(getActivity()).getRoute(-1, rt.getROUTE_ID()).get(0)));
                }
            });
        }
        setupActionBarText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The task is cancelled with interruption allowed, which sends its completion to
        // onCancelled, where the list is still bound.
        if (queue != null) {
            queue.cancelAll("getArrivals");
        }
        if (loaddb1 != null) {
            loaddb1.cancel(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupFields must come before checkInternet, since a finished load calls loadDataToList
        // on the list view that setupFields finds.
        setupFields();
        checkInternet();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Tells the host which section is shown; this relies on the arguments set in newInstance.
        Log.d(TAG, "onAttach");
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));
    }

    public void actionItemCliked(MenuItem item) {
        Log.d(TAG, "actionItemCliked");
        if (item.getItemId() == R.id.map_view) {
            // The routes are copied into an ArrayList because putExtra needs a Serializable type
            // and routes is declared only as List.
            ArrayList<Routes> stopsss = new ArrayList<Routes>();
            for (Routes s : routes) {
                stopsss.add(s);
            }
            startActivity(
                    new Intent(getActivity(),
                            ActStopsMap.class).putExtra("Stops", stopsss));
        }
    }

    public void getArrivngRoutes(final Stops s) {
        requestCount++;

        final String url = ApplicationController.WebServer + "/el/api/getStopArrivals/"
                + s.getSTOP_ID() + "/?a=1";
        Log.d(TAG, url);
        parent.progressBar.progressiveStart();
        Log.d(TAG, "start");
        // Every arriving route's arrivals are reset before the request, so only fresh data
        // appears, and a failed request leaves them empty.
        for (Routes r : s.getArrivingRoutes()) {
            r.setRoute_Arrivals(new ArrayList<Arrivals>());
        }
        // Starting Volley library
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                String json = res;
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Each JSON object is added to the first route whose ROUTE_ID equals its
                        // route_code, as an Arrivals built from veh_code and btime2; objects with
                        // no matching route are dropped.
                        int route_code = obj.getInt("route_code");
                        for (Routes r : s.getArrivingRoutes()) {
                            if (r.getROUTE_ID() == route_code) {
                                r.getRoute_Arrivals().add(
                                        new Arrivals(obj.getInt("veh_code"), obj
                                                .getInt("btime2")));
                                break;
                            }
                        }
                    }
                    // The routes are sorted by their own ordering, then split by whether they have
                    // arrivals, and the list is rebuilt with the arriving routes in reverse sorted
                    // order followed by the rest in sorted order. For example, sorted [A (none), B
                    // (2), C (1)] becomes [C, B, A].
                    Collections.sort(s.getArrivingRoutes());
                    ArrayList<Routes> routesNotArriving = new ArrayList<Routes>();
                    ArrayList<Routes> routesArriving = new ArrayList<Routes>();
                    for (Routes r : s.getArrivingRoutes()) {

                        if (r.getRoute_Arrivals().size() < 1) {
                            routesNotArriving.add(r);
                        } else {
                            routesArriving.add(r);
                        }
                    }
                    s.setArrivingRoutes(new ArrayList<Routes>());
                    for (int v = routesArriving.size() - 1; v >= 0; v--) {
                        s.getArrivingRoutes().add(routesArriving.get(v));
                    }
                    for (int v = 0; v < routesNotArriving.size(); v++) {
                        s.getArrivingRoutes().add(routesNotArriving.get(v));
                    }
                    adapter2.notifyDataSetChanged();
                    parent.progressBar.progressiveStart();
                    parent.progressBar.progressiveStop();
                    Log.d("My App", json.toString());
                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + json
                            + "\"");
                    parent.progressBar.progressiveStart();
                    parent.progressBar.progressiveStop();
                    adapter2.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress bar is stopped and the adapter refreshed,
                // leaving the arrivals that were reset before the request empty.
                Log.d(TAG, "That didn't work!" + error.toString());
                parent.progressBar.progressiveStart();
                parent.progressBar.progressiveStop();
                adapter2.notifyDataSetChanged();
            }
        });
        req.setTag("getArrivals");
        req.setTag(Thread.currentThread().getStackTrace()[1].getMethodName());
        volleyRequestSingletton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(
                req);
    }

    private class loadRoutes extends AsyncTask<Object, String, String> {
        private DatabaseManager db;
        Location location;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step, preparing the database handle and
            // starting the progress bar.
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            parent.progressBar.progressiveStart();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Cancellation is checked only once, before the query runs.
            if (isCancelled()) {
                this.cancel(true);
            }
            Log.d(TAG, "doInBackground");
            if (db != null) {
                // Replaces the whole field on the worker thread; the UI thread reads it only in
                // onPostExecute or onCancelled.
                routes = db.getRoutes();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (db != null) {
                db.close();
            }
            parent.progressBar.progressiveStop();
            loadDataToList();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(String s) {
            // A cancelled load still closes the database and binds whatever routes holds, then
            // stops the progress bar.
            if (db != null) {
                db.close();
            }
            loadDataToList();
            parent.progressBar.progressiveStop();
        }
    }
}
