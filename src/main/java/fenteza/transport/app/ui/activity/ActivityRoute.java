/*
 * Shows the stops of the route passed in the launching Intent's "Route" extra as a tappable list,
 * titled with the route's line code and description. Tapping a stop opens ActivityStop with that
 * stop. The up button goes back, and the app's own home item starts ActivityHome, clearing the
 * activities above it. The inner LoadRoutesOfStop task can fill each stop's arriving routes from
 * the database and rebuild the list; it opens the shared db field before running and closes it
 * when it finishes or is cancelled.
 */
package fenteza.transport.app.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewRouteStops;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.MyUtils;

public class ActivityRoute extends BaseActivity {

    private String TAG = getClass().getSimpleName();
    private Routes selectedRoute;
    private ListView stopsListView;
    /**
     * Set from the Intent in onCreate; both the list adapter and LoadRoutesOfStop read its stops.
     */
    Routes route;
    Stops routeSelectedFromStop;
    /**
     * Assigned only in LoadRoutesOfStop.onPreExecute and closed by that task.
     */
    DatabaseManager db;
    private AdapterListViewRouteStops adapterStops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        stopsListView = (ListView) findViewById(R.id.listView_stops);

        // The Intent must carry extras holding a Routes under "Route", or getExtras() returns null
        // and this throws; route must be set before setupRoutesAdapterData and the title below
        // read it.
        route = getIntent().getExtras().getParcelable("Route");
        setupRoutesAdapterData();

        actionBar.setTitle(route.getLINE_CODE() + ": " + route.getROUTE_DESCR());
    }

    public void setupRoutesAdapterData() {

        // A new adapter is built over the route's current stops on each call, so calling this
        // again (as onPostExecute does) redraws the list with updated stop data.
        adapterStops = new AdapterListViewRouteStops(getApplicationContext(), R.layout.row_routestops, route.getRoute_Stops());
        stopsListView.setAdapter(adapterStops);
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are RouteStop items; only their Stop is passed on, under the "Stop" extra.
                RouteStop st = (RouteStop) parent.getItemAtPosition(position);
                startActivity(new Intent(getApplicationContext(), ActivityStop.class).putExtra("Stop", st.getStop()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_route, menu);
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Both handled ids consume the event by returning true; any other id is left to the
        // superclass.
        boolean toReturn = true;

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.home) {
            startActivity(new Intent(getApplicationContext(), ActivityHome.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Looks up, in one database query, which routes arrive at each stop of route and stores them
     * on the stops, then refreshes the list on the UI thread.
     */
    private class LoadRoutesOfStop extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            List<Integer> stop_codes = new ArrayList<>();

            // Once cancelled, the loop keeps going but adds no more ids, so the query may run with
            // a partial or empty id list.
            for (RouteStop rs : route.getRoute_Stops()) {
                if (!isCancelled()) {
                    stop_codes.add(rs.getStop().getSTOP_ID());
                }
            }

            // Returns a map from stop id to the routes serving that stop.
            HashMap<Integer, List<Routes>> arrivingRoutesHash = db.getRoutes(stop_codes);

            // Stops missing from the map get an empty list instead of null; e.g. for ids 10 and 11
            // with only 10 in the map, stop 11 gets an empty list.
            for (RouteStop rs : route.getRoute_Stops()) {
                List<Routes> ar = arrivingRoutesHash.get(rs.getStop().getSTOP_ID());
                if (ar != null) {
                    rs.getStop().setArrivingRoutes(ar);
                } else {
                    rs.getStop().setArrivingRoutes(new ArrayList<Routes>());
                }
            }

            String toReturn = "Executed";
            return toReturn;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after doInBackground; the list is rebuilt only if an adapter
            // was already set up.
            if (db != null) {
                db.close();
            }

            if (adapterStops != null) {
                setupRoutesAdapterData();
            }

        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so db is set before the
            // background query uses it.
            db = DatabaseManager.getInstance(getApplicationContext());
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            return;
        }

        /**
         * AsyncTask calls this instead of onPostExecute when cancelled, so the database is closed
         * here on that path.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            if (db != null) {
                db.close();
            }
        }
    }

}
