/*
 * Shows the master lines from the local database in an indexed, fast-scrolling list and opens the
 * route-detail screen for the tapped line. onCreateView inflates the layout and wires the list in
 * setupFields, then starts the loadMasterLines task. That task's background step replaces
 * masterLines from the DatabaseManager, and its UI-thread completion, whether normal or cancelled,
 * binds the list through loadDataToList. The host must be an ActivityHome, whose progress bar
 * starts when loading begins and stops when it ends; onStop cancels a load still running, and a
 * cancelled return from another activity with request code 1 or 2 reloads the list.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterMasterLines;
import fenteza.transport.app.libs.IndexableListView.IndexableListView;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;

import utils.MyUtils;

public class FragmentSelectMasterLine extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    // Master lines list
    AdapterMasterLines adapter2;
    public Menu menu;
    public ActivityHome parent;
    RequestQueue queue;
    /**
     * Holds the most recent load task so onStop can cancel it.
     */
    loadMasterLines loaddb1;
    View rootView;
    private IndexableListView stopsListView;
    private String TAG = getClass().getSimpleName();

    public FragmentSelectMasterLine() {
        Log.d(TAG, "FragmentNearBy()");
    }
    int requestCount = 0;
    MyUtils utils_2 = new MyUtils();
    Handler mHandler = new Handler();
    /**
     * Field initializers run before the fragment is attached, so getActivity() yields null here;
     * setupFields assigns the real host before the click handler or onResume uses it.
     */
    ActivityHome parentAct = (ActivityHome) getActivity();
    /**
     * Replaced wholesale by the background load rather than filled in place; it stays empty until
     * the first load finishes.
     */
    private List<MasterLine> masterLines = new ArrayList<MasterLine>();
    MyUtils myUtils = new MyUtils();
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentSelectMasterLine newInstance(int sectionNumber, String actionToTake) {
        // Both values go into the arguments bundle so they survive re-creation: onAttach reads the
        // section number and the item click handler reads actionToTake, so instances need to be
        // built here.
        FragmentSelectMasterLine fragment = new FragmentSelectMasterLine();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("actionToTake",actionToTake);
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
        // Only a cancelled result triggers a reload; other result codes, and request codes other
        // than 1 and 2, are ignored.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case 1:
                        initStart();
                        Log.v(TAG, "onActivityResult");
                        break;
                    case 2:
                        initStart();
                        break;
                }
                break;
        }
    }

    /**
     * Each call starts a fresh task and overwrites loaddb1, so only the latest task can be
     * cancelled by onStop.
     */
    public void initStart() {
        loaddb1 = (loadMasterLines) new loadMasterLines().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        rootView = inflater.inflate(
                R.layout.fragment_select_masterline, container, false);
        // setupFields must run before initStart, because the task's completion calls
        // loadDataToList, which sets the adapter on the list view found there.
        setupFields();
        initStart();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent.setSubTitle(getString(R.string.select_master_line));
    }

    public void setupFields() {
        parentAct = (ActivityHome) getActivity();
        stopsListView = (IndexableListView) rootView.findViewById(R.id.listView_stops);
        stopsListView.setFastScrollEnabled(true);
        stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MasterLine ml = ((MasterLine)parent.getAdapter().getItem(position));
                String actionToTake = FragmentSelectMasterLine.this.getArguments().getString("actionToTake");
                if(actionToTake.compareTo("showTimetables") == 0){

                }
                Intent myIntent = new Intent(parentAct, ActivityRouteDetail.class);
                // The tapped line is attached under both the showTimetables and showSpecificLine
                // keys, alongside the action string, for ActivityRouteDetail to read.
                myIntent.putExtra("showTimetables", ml);
                myIntent.putExtra("actionToTake", actionToTake);
                myIntent.putExtra("showSpecificLine", ml);
                parentAct.startActivity(myIntent);
            }
        });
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
        if (masterLines != null && masterLines.size() == 0) {
        }
    }

    /**
     * A new adapter is built on each call instead of updating the old one, so it wraps the list
     * object the task just assigned to masterLines.
     */
    public void loadDataToList() {
        adapter2 = new AdapterMasterLines(getActivity()
                .getApplicationContext(), R.layout.rowlist_select_masterline, masterLines);
        stopsListView.setAdapter(adapter2);
        setupActionBarText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The task is cancelled with interruption allowed, which routes its completion to
        // onCancelled instead of onPostExecute.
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
        // parentAct is assigned by setupFields during onCreateView, which precedes onResume; the
        // check also covers a host without a progress bar.
        if (parentAct != null && parentAct.progressBar != null) {
            parentAct.progressBar.progressiveStart();
            parentAct.progressBar.progressiveStop();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Tells the host which navigation section is shown; getArguments() must be non-null, which
        // holds for instances built by newInstance.
        Log.d(TAG, "onAttach");
        ((ActivityHome) activity).onSectionAttached(getArguments().getInt(
                ARG_SECTION_NUMBER));
    }

    private class loadMasterLines extends AsyncTask<Object, String, String> {
        private DatabaseManager db;
        Location location;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the database handle and the progress
            // bar are ready before the query.
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
            parent.progressBar.progressiveStart();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Cancellation is checked only once, before the query; a cancel that arrives during
            // the query does not stop it.
            if (isCancelled()) {
                this.cancel(true);
            }
            Log.d(TAG, "doInBackground");
            if (db != null) {
                // Runs on the worker thread and swaps the whole field; the UI thread reads it only
                // after onPostExecute or onCancelled.
                masterLines = db.getMasterLine();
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
            // A cancelled load still binds whatever masterLines holds, so the list shows the
            // previous or empty data rather than staying unbound.
            if (db != null) {
                db.close();
            }
            loadDataToList();
            parent.progressBar.progressiveStop();
        }
    }
}
