/*
 * Home screen of the app: it shows a fixed menu built from three parallel resource arrays and
 * hands each menu choice to the parent ActivityHome as a numeric fragment code. Favorite stops and
 * lines are read from DatabaseManager by AsyncDbFavorites on a background thread, and
 * loadDataToList then binds them to two paging lists whose rows open a stop screen or a route
 * timetable screen. A self-rescheduling runnable on the shared mHandler is started after loading
 * and on resume, and removed in onPause. Many methods use parent, so the hosting activity must be
 * an ActivityHome.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.google.android.gms.analytics.HitBuilders;
import com.paging.listview.PagingListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterLines;
import fenteza.transport.app.adapter.AdapterListViewStops;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class FragmentHome extends Fragment {

    private PagingListView ListViewFavoriteStops;
    private PagingListView ListViewFavoriteLines;
    /**
     * Icons, names and descriptions are read by the same menu position, so the three resource
     * arrays must line up entry for entry.
     */
    private TypedArray ListIcons;
    private String[] ListNames;
    private String[] ListDescs;

    private ListView ListViewMenu;
    public ActivityHome parent;
    /**
     * Written by AsyncDbFavorites.doInBackground and read by loadDataToList and onResume; null
     * until the task has run with a database.
     */
    private List<Stops> stops;
    private List<Lines> lines;
    /**
     * Created with the fragment, so it posts to the thread that built the fragment;
     * mArrivalTimesChecker is scheduled on it.
     */
    private Handler mHandler = new Handler();
    private int requestCount = 0;
    AdapterLines adapterLines;
    private Button favorites_button;
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    private String TAG = this.getClass().getSimpleName();

    private View rootView;
    /**
     * Held weakly so this field alone does not keep a finished task reachable.
     */
    private WeakReference<AsyncDbFavorites> asyncDbFavorites;
    private AdapterListViewStops AdapterListViewFavoriteStops;
    public Menu menu;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FragmentHome newInstance(int sectionNumber) {
        // The section number goes into the arguments because onAttach reads it back with
        // getArguments(), so the fragment has to be made through this factory.
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);


        return fragment;
    }

    public FragmentHome() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // A retained instance survives activity recreation, so onCreate runs once; onAttach
        // re-assigns parent for each new activity.
        setRetainInstance(true);
        parent = (ActivityHome) getActivity();
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~Home");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before setup(), which looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setup();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void startNewAsyncTask(){
    }

    private void startAsyncTask(){
        AsyncDbFavorites asyncTask = new AsyncDbFavorites(this);
        asyncDbFavorites = new WeakReference<AsyncDbFavorites>(asyncTask);
        asyncTask.execute();
    }




    public void setup() {
        // Starting and at once stopping the parent's bar leaves it in its stopped state on each
        // setup.
        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();

        Resources res = getActivity().getResources();
        // The TypedArray is kept open because the menu adapter pulls icons from it by position on
        // every row it builds.
        ListIcons = res.obtainTypedArray(R.array.service_info_img);
        ListNames = res.getStringArray(R.array.service_info);
        ListDescs = res.getStringArray(R.array.service_info_desc);
        ListViewMenu = (ListView) rootView.findViewById(R.id.PageList);

        RelativeLayout favorites_view = (RelativeLayout) rootView.findViewById(R.id.favorites_view);
        favorites_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 6 asks the parent to swap in another fragment from the favorites area.
                parent.changeFragment(6);
            }
        });
        ListViewMenu.setAdapter(new FraServicesInfoAdapter(getActivity()
                .getApplicationContext(), R.layout.rowlist_home_menu_item, ListNames, ListIcons, ListDescs));
        ListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                SuperCardToast.cancelAllSuperCardToasts();
                parent.getmTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Navigation")
                        .setAction("HomeScreen").build());


                // The flag is stored before navigating, so the target fragment can see that the
                // choice came from the dashboard.
                LocalPrefs.setService_selected_from_dashboard(true, getActivity());
                // Positions 0 to 4 map to fragment codes 1 to 5 and position 5 maps to 26; for
                // example tapping the third row (position 2) calls changeFragment(3). Any other
                // position does nothing.
                if (position == 0) {
                    parent.changeFragment(1);
                } else if (position == 1) {
                    parent.changeFragment(2);
                } else if (position == 2) {
                    parent.changeFragment(3);
                } else if (position == 3) {
                    parent.changeFragment(4);
                } else if (position == 4) {
                    parent.changeFragment(5);
                }else if(position == 5){
                    parent.changeFragment(26);
                }

            }
        });


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = (ActivityHome) activity;
        // On attach the section number is reported to the activity, which receives it for its
        // section handling.
        if (parent != null) {
            parent.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().getMenuInflater().inflate(R.menu.fragmenthome, menu);
        // Tints the inflated menu items with the project color; the menu is then kept in a field
        // for later access.
        MyUtils.fillColorMenu(menu, (getActivity().getResources()
                .getColor(R.color.project_color)));
        this.menu = menu;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }







    /**
     * Adapter for the home menu {@link ListView}: icon, name and description per entry.
     */
    private class FraServicesInfoAdapter extends ArrayAdapter<String> {
        String[] mStrings;
        String[] mStringsDescription;
        TypedArray mIcons;
        LayoutInflater mInflater;
        int mViewResourceId;

        /**
         * The three arrays are kept by reference and indexed by position in getView, so each must
         * have at least as many entries as strings.
         */
        public FraServicesInfoAdapter(Context ctx, int viewResourceId,
                                      String[] strings, TypedArray icons, String[] stringsdesc) {
            super(ctx, viewResourceId, strings);
            mInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mStrings = strings;
            this.mIcons = icons;
            this.mStringsDescription = stringsdesc;
            mViewResourceId = viewResourceId;
        }

        @Override
        public int getCount() {
            // The count comes from the names array only; a shorter description array or icon array
            // would fail at the last rows.
            return mStrings.length;
        }

        @Override
        public String getItem(int position) {
            return mStrings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(mViewResourceId, null);
            ImageView iv = (ImageView) view.findViewById(R.id.item_img);
            iv.setImageDrawable(mIcons.getDrawable(position));
            // SRC_ATOP paints the project color over only the icon's opaque pixels, so every icon
            // takes the same color and keeps its shape.
            iv.setColorFilter(getResources().getColor(
                    R.color.project_color), PorterDuff.Mode.SRC_ATOP);

            TextView tv = (TextView) view.findViewById(R.id.item_name);
            tv.setText(mStrings[position]);

            TextView tv2 = (TextView) view.findViewById(R.id.item_name_desc);
            tv2.setText(mStringsDescription[position]);

            return view;
        }
    }

    /**
     * Requires stops and lines to be non-null since their sizes are read; the getActivity() check
     * skips all work once the fragment is detached.
     */
    public void loadDataToList() {
        if (getActivity() != null) {
            AdapterListViewFavoriteStops = new AdapterListViewStops(getActivity().getApplicationContext(), R.layout.rowlist_favorite_stop, stops, null, null);
            adapterLines = new AdapterLines(getActivity().getApplicationContext(), R.layout.rowlist_select_masterline, lines);


            // With no favorites at all the bar is stopped and a subtitle explains why, yet both
            // lists still get their empty adapters below.
            if (stops.size() == 0 && lines.size() == 0) {
                parent.progressBar.progressiveStop();
                parent.setSubTitle(getResources().getString(R.string.favorites_not_found));
            }


            ListViewFavoriteStops.setAdapter(AdapterListViewFavoriteStops);
            ListViewFavoriteStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, "onItemClick");
                    Stops st = (Stops) adapterView.getItemAtPosition(i);
                    // Both lists are replaced with empty ones before the stop goes into the
                    // intent, so the extra carries empty lists rather than whatever the stop held.
                    st.setArrivingRoutes(new ArrayList<>());
                    st.setLines(new ArrayList<>());
                    startActivity(new Intent(getActivity(), ActivityStop.class).putExtra("Stop", st));


                }
            });

            ListViewFavoriteLines.setAdapter(adapterLines);
            ListViewFavoriteLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final Lines ml = (Lines) adapterView.getAdapter().getItem(i);
                    // A new Handler with a 1 ms delay runs the database lookup and activity start
                    // after this click callback returns, on the same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            DatabaseManager db = DatabaseManager.getInstance(parent.getApplicationContext());


                            Intent myIntent = new Intent(parent, ActivityRouteDetail.class);
                            // The master line is looked up by the favorite's line id and sent
                            // along with the favorite line itself and the action name the route
                            // screen reads.
                            myIntent.putExtra("showTimetables", db.getMasterLine(ml.getLINE_ID()));
                            myIntent.putExtra("showSpecificLine", ml);
                            myIntent.putExtra("actionToTake", "showTimetables");
                            parent.startActivity(myIntent);

                        }
                    }, 1L);

                }
            });

            // Both favorite lists are complete after one load, so paging is turned off and no
            // load-more footer is asked for.
            ListViewFavoriteLines.setHasMoreItems(false);
            ListViewFavoriteStops.setHasMoreItems(false);

            if (MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {

                // Pending runs are removed before the direct run so only one 30-second chain is
                // active after repeated loads.
                if (mHandler != null){
                    mHandler.removeCallbacks(mArrivalTimesChecker);
                }
                mArrivalTimesChecker.run();
            }

        }
    }


    // Reschedules itself every 30 seconds
    Runnable mArrivalTimesChecker = new Runnable() {
        @Override
        public void run() {
            // Each run posts the next one 30 * 1000 = 30,000 ms later, so the chain continues
            // until removeCallbacks is called in onPause or loadDataToList.
            mHandler.postDelayed(mArrivalTimesChecker, 30 * 1000);
        }
    };

    public void onMyBackPressed() {
        // Open card toasts are cleared before the activity finishes, so none stay on screen.
        SuperCardToast.cancelAllSuperCardToasts();

        getActivity().finish();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping the chain here keeps it from posting again while the fragment is not in the
        // foreground.
        mHandler.removeCallbacks(mArrivalTimesChecker);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {

        // The chain is only restarted once stops have been loaded, so a resume before the first
        // database load starts nothing.
        if (mArrivalTimesChecker != null && stops != null) {
            mArrivalTimesChecker.run();
        }
        parent.progressBar.progressiveStart();
        parent.progressBar.progressiveStop();



        super.onResume();
    }

    public void getDatabasseReady() {

    }

    /**
     * Loads favorites off the main thread: the database handle is taken in onPreExecute, read in
     * doInBackground and the result applied in onPostExecute.
     */
    private class AsyncDbFavorites extends AsyncTask<Object, String, String>  {
        /**
         * Weak so a finished or pending task does not keep the fragment reachable through this
         * field.
         */
        private WeakReference<FragmentHome> fragmentWeakRef;
        private DatabaseManager db;

        private AsyncDbFavorites(FragmentHome fragmentHome) {
            this.fragmentWeakRef = new WeakReference<FragmentHome>(fragmentHome);
        }

        @Override
        protected void onPreExecute() {

            // The database is obtained on the main thread; if the fragment is detached db stays
            // null and doInBackground leaves stops and lines unchanged.
            if (getActivity()!=null){
                db = DatabaseManager.getInstance(parent);
            }



            parent.progressBar.progressiveStart();

        }

        @Override
        protected String doInBackground(Object... params) {

            if (isCancelled()) {
                cancel(true);
            }

            Log.d(TAG, "doInBackground");

            if (db != null) {
                // These fragment fields are set on the worker thread and first read in
                // onPostExecute, which runs on the main thread after this method returns.
                stops = db.getFavoritesStops();
                lines = db.getFavoritesLines();
            }

            return "Executed";

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // The weak reference check means list binding only happens while the fragment object
            // is still reachable.
            if (fragmentWeakRef.get() != null) {
                parent.progressBar.progressiveStop();
                loadDataToList();
            }

        }

        @Override
        protected void onCancelled(String s) {
            // Cancellation closes the database handle taken in onPreExecute and only stops the bar
            // if the fragment still exists.
            if (db != null) {
                db.close();
            }
            if (fragmentWeakRef.get() != null) {
                parent.progressBar.progressiveStop();
            }
        }
    }




}
