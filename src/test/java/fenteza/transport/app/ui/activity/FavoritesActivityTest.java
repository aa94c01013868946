/*
 * Checks the favourites path from the home menu. A master line is starred in the filled database,
 * the favourites screen lists exactly that one entry, and tapping it opens the route timetables
 * screen, titled with the master line's code and description. The test polls the list's adapter
 * until it holds a row, because the list may fill after the screen first appears.
 */
package fenteza.transport.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.data.DatabaseManager;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesActivityTest extends AppTestCase {

    @Test
    public void homeMenuListsTheStarredLinesAndATapOpensTheirTimetables() throws Exception {
        DatabaseManager db = filled();
        // the line screen's star stores the master line of line 31
        MasterLine ml = db.getMasterLine(31);
        // The favourite is stored under the master line's ID, not under the line number 31 that
        // was passed to getMasterLine.
        db.insertFavorite(2, ml.getID());

        ActivityHome home = phone.start(ActivityHome.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.action_favorites);
        final Activity favorites = phone.settle(300);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) favorites.findViewById(R.id.listView_stops);
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = (ListView) favorites.findViewById(R.id.listView_stops);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Phone.texts(favorites).toString(), Phone.texts(favorites).contains("NEW RAILWAY STATION - VOULGARI"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Idling the main looper for 10 ms runs whatever the click posted, before settle reads the
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Activity timetables = phone.settle(500);
        assertTrue(timetables instanceof ActivityRouteDetail);
        // The expected title is the code, a colon and a space, then the description, as held by
        // the master line read from the database.
        assertEquals(ml.getCode() + ": " + ml.getDescription(), timetables.getTitle());
    }
}
