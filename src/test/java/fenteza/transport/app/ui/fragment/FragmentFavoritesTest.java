/*
 * Drives the favourite-stops section of the home screen from empty to two stops and then through
 * its exits. With no stops stored it shows the not-found text. After two stops are inserted and
 * the section is opened again, it lists both, hides the notice text, puts two markers on the stops
 * map and opens a stop screen titled with the first stop. It then leaves the section before its
 * list loads, and again while offline before tapping the home card's refresh button; both times
 * the container must end on FragmentHome.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;

import java.util.concurrent.Callable;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActStopsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentFavoritesTest extends AppTestCase {

    @Test
    public void favouritesRowListsTheStarredStops() throws Exception {
        DatabaseManager db = filled();
        final ActivityHome home = phone.start(ActivityHome.class, new Intent());
        home.findViewById(R.id.favorites_view).performClick();
        phone.settle(500);
        assertTrue(Phone.texts(home).contains(home.getString(R.string.favorites_not_found)));

        db.insertFavorite(1, 1003);
        db.insertFavorite(1, 1020);
        // Switching to section 0 before clicking the favourites row again makes the section open
        // afresh, so it reads the two stops just inserted.
        home.changeFragment(0);
        phone.settle(300);
        home.findViewById(R.id.favorites_view).performClick();
        // The wait ends only when the list exists and its adapter holds exactly the two stops,
        // since the fragment fills it after opening.
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) home.findViewById(R.id.listView_stops);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals(home.getString(R.string.favorites), home.getActionBar().getTitle());
        assertTrue(Phone.texts(home).toString(), Phone.texts(home).contains("VARDARIS"));
        assertEquals(View.GONE, home.findViewById(R.id.textView).getVisibility());

        shadowOf(home).clickMenuItem(R.id.map_view);
        Activity map = phone.settle(300);
        assertTrue(map instanceof ActStopsMap);
        assertEquals(2, ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().size());

        ListView list = (ListView) home.findViewById(R.id.listView_stops);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityStop stop = (ActivityStop) phone.settle(300);
        // The stop screen's title must equal the description of the stop at the tapped position.
        assertEquals(((Stops) list.getItemAtPosition(0)).getSTOP_DESCR(), stop.getActionBar().getTitle());

        // left before the list has loaded
        home.changeFragment(6);
        // Running pending transactions right after the section change and again after back makes
        // the screen leave before the favourites list can load.
        home.getFragmentManager().executePendingTransactions();
        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        phone.settle(300);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);

        // offline: the screen's notice offers a refresh, tapped after the user has left the screen
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.changeFragment(6);
        phone.settle(300);
        home.onBackPressed();
        phone.settle(300);
        // The refresh button is tapped only after the section has been left, and the assertion
        // requires that the tap does not bring the section back.
        home.findViewById(R.id.card_container).findViewById(R.id.button).performClick();
        phone.settle(300);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
    }
}
