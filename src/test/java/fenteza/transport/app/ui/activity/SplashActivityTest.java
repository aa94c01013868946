/*
 * Covers the app's launch and the home screen across recreation. The launch test goes from the
 * splash screen to home once the first update has run. It then checks the six-entry services list,
 * the visible favourites row, a non-empty lines table, and that the application controller
 * resolves the same app name as the activity. The two rotation tests build home through an
 * ActivityController, recreate it and idle the main looper after each step, so posted fragment
 * transactions finish before the container and the action bar title are checked.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.fragment.FragmentFavorites;
import fenteza.transport.app.ui.fragment.FragmentNewsList;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void launchEndsOnTheHomeScreenAndFillsTheDatabase() throws Exception {
        phone.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        untilUpdated();

        // phone.current is read after untilUpdated rather than the result of start, since the
        // splash screen hands over to home.
        ActivityHome home = (ActivityHome) phone.current;
        ListView services = (ListView) home.findViewById(R.id.PageList);
        assertEquals(6, services.getAdapter().getCount());
        assertTrue(home.findViewById(R.id.favorites_view).getVisibility() == View.VISIBLE);
        assertTrue(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getLines().size() > 0);
        assertEquals(home.getString(R.string.app_name), ApplicationController.getInstance(home).getString(R.string.app_name));
    }

    @Test
    public void aRotatedHomeScreenKeepsTheSectionShown() throws Exception {
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class, new Intent()).setup();
        // Section 6 is the one that puts FragmentFavorites in the container, as the assertion
        // after recreation checks.
        home.get().changeFragment(6);
        ShadowLooper.idleMainLooper();
        home.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(home.get().getFragmentManager().findFragmentById(R.id.container) instanceof FragmentFavorites);
        assertEquals(home.get().getString(R.string.favorites), home.get().getActionBar().getTitle());
    }

    @Test
    public void aRotatedHomeListAndNewsTalkToTheNewScreen() throws Exception {
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();
        home.recreate();
        ShadowLooper.idleMainLooper();
        ((ListView) home.get().findViewById(R.id.PageList)).performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        assertTrue(home.get().getFragmentManager().findFragmentById(R.id.container) instanceof FragmentNewsList);
        home.recreate();
        ShadowLooper.idleMainLooper();
        // The title is taken from service_info at index 4, the same position as the tapped row,
        // and it must survive the second recreation.
        assertEquals(home.get().getResources().getStringArray(R.array.service_info)[4], home.get().getActionBar().getTitle());
    }
}
