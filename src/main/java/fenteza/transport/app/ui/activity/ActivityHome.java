/*
 * Hosts the app's main sections, one fragment at a time in R.id.container. changeFragment maps a
 * section number to a fragment, and onSectionAttached sets the action bar title for it. Back
 * presses and menu items not handled here are passed to whichever fragment sits in the container.
 * On a first creation the activity starts EsavlUpdater and opens either the trip planner or the
 * home section. Recent searches are loaded at creation; the full search list is loaded on its
 * first request and then kept.
 */
package fenteza.transport.app.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

import oasth.mobile.transport.R;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.services.EsavlUpdater;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FragmentFavorites;
import fenteza.transport.app.ui.fragment.FragmentHome;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import fenteza.transport.app.ui.fragment.FragmentRoute;
import fenteza.transport.app.ui.fragment.FragmentRouteLoc;
import fenteza.transport.app.ui.fragment.FragmentRoutingInput;
import fenteza.transport.app.ui.fragment.FragmentSelectMasterLine;
import fenteza.transport.app.ui.fragment.FragmentSelectRoute;

import utils.MyUtils;

public class ActivityHome extends BaseActivity {

    private String TAG = this.getClass().getSimpleName();

    public SmoothProgressBar progressBar;
    public MyUtils myUtils = new MyUtils();
    public ArrayList<SearchResults> recentSearchResults = new ArrayList<SearchResults>();
    /**
     * Filled on the first getSearchResults call and reused after that.
     */
    private ArrayList<SearchResults> searchResults;

    // Service area of OASTH (Thessaloniki): the trip planner and the geocoder stay inside it
    public double boundLeftDownLat = 40.50;
    public double boundLeftDownLng = 22.80;
    public double boundRightUpLat = 40.75;
    public double boundRightUpLng = 23.10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        progressBar.progressiveStop();

        // Read again on every creation, including after a configuration change.
        recentSearchResults = DatabaseManager.getInstance(getApplicationContext()).getSearchRecent();

        if (savedInstanceState == null) {
            // Same start as the updater's alarm: fills a fresh database, else checks the versions
            startService(new Intent(this, EsavlUpdater.class));
        }

        // "directions to here" of ActivityStop opens the trip planner; a recreated screen keeps the section restored with it
        if (savedInstanceState == null && getIntent().getIntExtra("startAtFragment", 0) == 4) {
            changeFragment(4);
        } else if (savedInstanceState == null) {
            // On recreation neither branch runs: the fragment manager restores the container's
            // fragment itself, and a replace here would discard it.
            changeFragment(0);
        }
    }

    /**
     * Sections: 1 FragmentSelectMasterLine with "showTimetables", 2 FragmentRouteLoc, 3
     * FragmentRoute, 4 FragmentRoutingInput, 5 news list, 6 favourites, 26 FragmentSelectRoute;
     * any other number becomes 0, the home section.
     */
    public void changeFragment(int section) {
        Log.d(TAG, "changeFragment " + section);
        Fragment fragment;
        switch (section) {
            case 1:
                fragment = FragmentSelectMasterLine.newInstance(section, "showTimetables");
                break;
            case 2:
                fragment = FragmentRouteLoc.newInstance(section);
                break;
            case 3:
                fragment = FragmentRoute.newInstance(section, null, false);
                break;
            case 4:
                fragment = FragmentRoutingInput.newInstance(section);
                break;
            case 5:
                fragment = FragmentNewsList.newInstance(section);
                break;
            case 6:
                fragment = FragmentFavorites.newInstance(section);
                break;
            case 26:
                fragment = FragmentSelectRoute.newInstance(section);
                break;
            default:
                // Normalising to 0 makes onSectionAttached fall through to the app name, e.g.
                // changeFragment(9) shows FragmentHome titled app_name.
                section = 0;
                fragment = FragmentHome.newInstance(section);
                break;
        }
        // Without this, the fragment's options menu callbacks would not be called.
        fragment.setHasOptionsMenu(true);
        onSectionAttached(section);
        // commitAllowingStateLoss does not throw when called after the state was saved; such a
        // change can then be lost if the activity is restored.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * R.array.service_info must hold at least six entries: sections 1 to 5 take entries 0 to 4,
     * e.g. section 3 shows services[2], and section 26 takes entry 5. Section 6 uses the favorites
     * string and every other number the app name.
     */
    public void onSectionAttached(int number) {
        String[] services = getResources().getStringArray(R.array.service_info);
        String title;
        if (number >= 1 && number <= 5) {
            title = services[number - 1];
        } else if (number == 26) {
            title = services[5];
        } else if (number == 6) {
            title = getString(R.string.favorites);
        } else {
            title = getString(R.string.app_name);
        }
        getActionBar().setTitle(title);
        // Clears any subtitle the previous section set through setSubTitle.
        getActionBar().setSubtitle(null);
    }

    public void setSubTitle(String subTitle) {
        getActionBar().setSubtitle(subTitle);
    }

    public Tracker getmTracker() {
        // The cast requires the application class to be ApplicationController.
        return ((ApplicationController) getApplication()).getAppTracker();
    }

    public ArrayList<SearchResults> getSearchResults() {
        if (searchResults == null) {
            searchResults = DatabaseManager.getInstance(getApplicationContext()).getSearchResults();
        }
        return searchResults;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // FragmentHome, FragmentNewsList and FragmentRoute handle back themselves; any other
        // fragment returns to home; only an empty container lets the activity handle back as
        // usual.
        if (current instanceof FragmentHome) {
            ((FragmentHome) current).onMyBackPressed();
        } else if (current instanceof FragmentNewsList) {
            ((FragmentNewsList) current).onMyBackPressed();
        } else if (current instanceof FragmentRoute) {
            ((FragmentRoute) current).onMyBackPressed();
        } else if (current != null) {
            changeFragment(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The fragments add their items in their onPrepareOptionsMenu, so the menu starts over each time
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Tints the items present at this point; items that fragments add later, during super, are
        // not covered by this call.
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // These three items are consumed here and never reach the fragments.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_about) {
            startActivity(new Intent(this, GeneralActivity.class));
            return true;
        } else if (id == R.id.action_favorites) {
            startActivity(new Intent(this, FavoritesActivity.class));
            return true;
        }

        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // Other items go to the favourites or route-picker fragment when one is shown, then fall
        // through to super, whose result is returned.
        if (current instanceof FragmentFavorites) {
            ((FragmentFavorites) current).actionItemCliked(item);
        } else if (current instanceof FragmentSelectRoute) {
            ((FragmentSelectRoute) current).actionItemCliked(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
