/*
 * Shows one line in three swipeable tabs (timetables, stops, bus locations) and lets the user
 * toggle it as a favorite from a star menu item. The Intent decides what is shown: "actionToTake"
 * picks the first tab, "showTimetables" carries the MasterLine handed to every tab fragment, and
 * "showSpecificLine" supplies a Lines object when ApplicationController.MasterLinesNotUsedForUI is
 * set. Favorite state is kept on line, or on masterLine when line is null; it is reloaded from the
 * database after onCreate and shown as the star icon's tint by setIsFavorite. setIsFavorite does
 * nothing until onCreateOptionsMenu has set menuStar, so showCaseView polls for that item before
 * showing a one-time hint on it.
 */
package fenteza.transport.app.ui.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.fragment.FraRouteTimetables;
import fenteza.transport.app.ui.fragment.FragmentRouteLocMap;
import fenteza.transport.app.ui.fragment.FragmentRouteStops;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import utils.MyUtils;

public class ActivityRouteDetail extends FragmentActivity {

    private MyPagerAdapter adapter;
    public ViewPager pager;
    /**
     * When non-null, line takes precedence over masterLine for favorite checks and toggling.
     */
    public Lines line;
    public MasterLine masterLine;
    DatabaseManager db;
    Menu menu;
    /**
     * Null until onCreateOptionsMenu runs; setIsFavorite and showCaseView check it.
     */
    MenuItem menuStar;
    private PagerSlidingTabStrip tabs;
    public SmoothProgressBar progressBar;
    private String actionToTake;

    /**
     * Created on the activity's thread; drawableCallback schedules and removes drawable runnables
     * on it.
     */
    private final Handler handler = new Handler();

    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routedetail);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every other page in memory from any page, so
        // switching tabs does not rebuild fragments.
        pager.setOffscreenPageLimit(2);

        // 4dp converted to pixels for the screen density; at density 2.0 this gives 8px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        db = DatabaseManager.getInstance(getApplicationContext());

        // The tab strip reads its titles from the pager's adapter, so the adapter is set on the
        // pager first.
        tabs.setViewPager(pager);

        // Must be present and non-null, since it is compared with compareTo further down.
        actionToTake = getIntent().getExtras().getString("actionToTake");
        masterLine = (MasterLine) getIntent().getExtras().get("showTimetables");

        // Unless this flag is set, line stays null and every branch below falls back to
        // masterLine.
        if (ApplicationController.MasterLinesNotUsedForUI) {
            line = (Lines) getIntent().getExtras().get("showSpecificLine");
        }

        if (line != null) {
            line = (Lines) getIntent().getExtras().get("showSpecificLine");
            setIsFavorite(line.isFavorite());
        } else if (masterLine != null) {
            setIsFavorite(masterLine.isFavorite());
        }

        // This Handler uses the main looper, so the runnable runs later on the UI thread, after
        // onCreate returns: the log shows "3" before "1", and the database reads happen on the UI
        // thread.
        Handler mainHandler = new Handler(getApplicationContext().getMainLooper());
        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "1");
                // Either line or masterLine must be non-null here, or this dereferences null.
                if (line != null)
                    line = db.getLine(line.getLINE_ID());
                else
                    masterLine = db.getMasterLineById(masterLine.getID());

                // Already on the UI thread, so runOnUiThread runs this block at once, before "2"
                // is logged.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (line != null)
                            setIsFavorite(line.isFavorite());
                        else
                            setIsFavorite(masterLine.isFavorite());

                        Log.d(TAG, "2");
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
        Log.d(TAG, "3");

        // The title is set only when a MasterLine was passed; with the flag set it uses line,
        // which must then be non-null.
        if (masterLine != null) {
            if (ApplicationController.MasterLinesNotUsedForUI) {
                setTitle(line.getLINE_CODE() + ": " + line.getLINE_DESCR());
            } else {
                setTitle(masterLine.getCode() + ": " + masterLine.getDescription());
            }
        }

        // The color resource is read as a string and parsed back into an int for the tab
        // indicator.
        changeColor(Color.parseColor(getResources().getString(R.color.project_color)));

        // "showTimetables" opens tab 0, "showRouteStops" tab 1, and any other value the bus
        // locations tab 2.
        if (actionToTake.compareTo("showTimetables") == 0) {
            pager.setCurrentItem(0);
        } else if (actionToTake.compareTo("showRouteStops") == 0) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(2);
        }

        showCaseView();
    }

    public void showCaseView() {
        // Retry until the options menu has been created
        if (menuStar == null) {
            // Re-checks every 100 ms until the options menu exists, since the showcase targets the
            // star's view.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCaseView();
                }
            }, 100);
        } else {
            // singleUse ties the hint to this key, so it is shown only once for that key.
            new MaterialShowcaseView.Builder(this)
                    .setTarget(findViewById(R.id.add_fav))
                    .setDismissText(getResources().getString(R.string.dialog_showcase_ok))
                    .setContentText(getResources().getString(R.string.add_route_to_favorites))
                    .setDelay(100)
                    .singleUse(TAG + "menustar_showcase4")
                    .show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_route_detail, menu);
        this.menu = menu;
        // Cached so setIsFavorite can tint the star after the menu exists.
        menuStar = menu.findItem(R.id.add_fav);

        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));

        // Earlier setIsFavorite calls did nothing while menuStar was null, so the current state is
        // applied here.
        if (line != null) {
            setIsFavorite(line.isFavorite());
        } else {
            setIsFavorite(masterLine.isFavorite());
        }

        return true;
    }

    public void setIsFavorite(boolean flag) {
        if (menuStar != null) {
            // Favorite gives the project color, otherwise the other color; SRC_ATOP repaints the
            // icon's visible pixels while keeping its shape. A color resolving to 0 skips the
            // tint.
            int highlightColor = 0;
            if (flag) {
                highlightColor = getResources().getColor(R.color.project_color);
            } else {
                highlightColor = getResources().getColor(R.color.demoextra_card_weather_city_color);
            }
            if (highlightColor != 0) {
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
                if (menuStar.getIcon() != null)
                    menuStar.getIcon().setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean toReturn = false;

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.add_fav) {

            if (line != null) {
                if (line.isFavorite()) {
                    // The type 2 is passed with the id; the in-memory flag and the icon change
                    // only when the database call returns true, otherwise an error toast shows and
                    // the state stays the same.
                    if (db.deleteFavorite(2, line.getLINE_ID())) {
                        Toast.makeText(ActivityRouteDetail.this, R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
                        line.setFavorite(false);
                        setIsFavorite(false);
                    } else {
                        Toast.makeText(ActivityRouteDetail.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (db.insertFavorite(2, line.getLINE_ID())) {
                        line.setFavorite(true);
                        setIsFavorite(true);
                        Toast.makeText(ActivityRouteDetail.this, R.string.favorites_added, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityRouteDetail.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (masterLine != null) {
                // Same toggle as for line, keyed by the MasterLine's ID.
                if (masterLine.isFavorite()) {
                    if (db.deleteFavorite(2, masterLine.getID())) {
                        Toast.makeText(ActivityRouteDetail.this, R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
                        masterLine.setFavorite(false);
                        setIsFavorite(false);
                    } else {
                        Toast.makeText(ActivityRouteDetail.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (db.insertFavorite(2, masterLine.getID())) {
                        masterLine.setFavorite(true);
                        setIsFavorite(true);
                        Toast.makeText(ActivityRouteDetail.this, R.string.favorites_added, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityRouteDetail.this, R.string.somethingwentworng, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // The star click is consumed even when neither line nor masterLine is set.
            toReturn = true;

        } else {
            toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Forwards redraw requests to the action bar background and runs the drawable's scheduled
     * callbacks on handler.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    private Drawable oldBackground = null;
    /**
     * Opaque gray until changeColor runs; saved and restored across recreation under
     * "currentColor".
     */
    private int currentColor = 0xFF666666;

    private void changeColor(int newColor) {
        tabs.setIndicatorColor(newColor);
        currentColor = newColor;
    }

    /**
     * The view's tag must be a string Color.parseColor accepts, such as "#FF0000", or parseColor
     * throws.
     */
    public void onColorClicked(View v) {
        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored value is reapplied at once, because changeColor both stores it and sets the
        // indicator.
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only the line's state is re-tinted on resume; the masterLine case is not refreshed here.
        if (line != null) {
            setIsFavorite(line.isFavorite());
        }
    }

    /**
     * Three pages whose title order matches the positions in getItem; getCount is the title count,
     * 3.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * As an inner class it reads the activity's resources while the adapter is being built.
         */
        private final String[] TITLES = {getResources().getString(R.string.timetables), getResources().getString(R.string.stops_label), getResources().getString(R.string.bus_locations)};
        FraRouteTimetables fraRouteTimetables;
        FragmentRouteStops fragmentRouteStops;
        FragmentRouteLocMap fragmentRouteLocMap;


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Each fragment gets a 1-based section number (position + 1) and masterLine.
            // FragmentPagerAdapter calls getItem only for fragments the FragmentManager does not
            // already hold, so these fields keep the latest created instances.
            // setHasOptionsMenu(false) keeps the fragments from adding menu items.
            if (position == 0) {
                fraRouteTimetables = FraRouteTimetables.newInstance(position + 1, masterLine);
                fraRouteTimetables.setHasOptionsMenu(false);
                return fraRouteTimetables;
            } else if (position == 1) {
                fragmentRouteStops = FragmentRouteStops.newInstance(position + 1, null, false, masterLine);
                fragmentRouteStops.setHasOptionsMenu(false);
                return fragmentRouteStops;
            } else if (position == 2) {
                fragmentRouteLocMap = FragmentRouteLocMap.newInstance(position + 1, masterLine);
                fragmentRouteLocMap.setHasOptionsMenu(false);
                return fragmentRouteLocMap;
            }
            // Not reached while getCount returns 3.
            return null;
        }

    }

}
