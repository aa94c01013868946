/*
 * Checks the stop screen at noon against the filled database. It covers the title and number, the
 * arrival rows, a refresh after 20 seconds, favourite toggling, and the map, planner and street
 * view actions. It also covers a route row's bottom sheet leading to bus locations and timetables.
 * rows() reads each list row the way a user sees it, with null for hidden or empty text. Further
 * tests check that arriving routes come first and in order, that reused rows clear their
 * departures, and that an arrivals body that is not an array leaves every route with departures
 * only.
 */
package fenteza.transport.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.adapter.AdapterRoutes;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityStopTest extends AppTestCase {

    /** At noon the day lines run: at VARDARIS buses of 78 and 31 are on their way, the night line 78N is not. */
    @Before
    public void atNoon() {
        noon();
    }

    /**
     * The last row having either a first arrival or next departures is taken as the sign that the
     * list is complete. The screen is then settled for 500 ms.
     */
    private ActivityStop open(Stops stop) throws Exception {
        final ActivityStop screen = phone.start(ActivityStop.class, new Intent().putExtra("Stop", stop));
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.listView_routes);
                if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
                    return false;
                }
                String[] last = rows(screen).get(list.getAdapter().getCount() - 1);
                return last[1] != null || last[2] != null;
            }
        });
        phone.settle(500);
        return screen;
    }

    /** Each route row as the user reads it: {line, first bus in min (null when none coming), next departures}. */
    static List<String[]> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listView_routes);
        List<String[]> rows = new ArrayList<String[]>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convertView, so nothing is carried over from another
            // row's view.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(new String[]{text(row, R.id.line_number), text(row, R.id.first_arrival_time), text(row, R.id.next_departures)});
        }
        return rows;
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Hidden and empty text both read as null, so a route with no bus coming gives null in
        // slot 1.
        return view.getVisibility() == View.VISIBLE && view.getText().length() > 0 ? view.getText().toString() : null;
    }

    @Test
    public void stopShowsItsRoutesArrivalsAndActions() throws Exception {
        DatabaseManager db = filled();
        Stops vardaris = db.getStop(1003);
        ActivityStop screen = open(vardaris);
        assertEquals("VARDARIS", screen.getActionBar().getTitle());
        assertEquals("No. 01003", screen.getActionBar().getSubtitle());
        assertEquals(db.getRoutes(1003).size(), rows(screen).size());
        // The first row is an arriving route, and its arrival reads as whole minutes only.
        assertTrue(rows(screen).get(0)[1].matches("\\d+"));
        TextView time = (TextView) screen.findViewById(R.id.arrivals_update_time);
        // Opened at noon, the update time must read between 12:00 and 12:09.
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("12:0"));

        // refreshed 20 s later
        final ListView list = (ListView) screen.findViewById(R.id.listView_routes);
        // A refresh installs a new adapter. Waiting for a different instance after 20 s of looper
        // time shows that the timed refresh ran.
        final Adapter shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != shown;
            }
        });

        shadowOf(screen).clickMenuItem(R.id.add_fav);
        // add_fav toggles: the first click stores stop 1003 as a favourite, the second removes it.
        assertEquals(1003, db.getFavoritesStops().get(0).getSTOP_ID());
        shadowOf(screen).clickMenuItem(R.id.add_fav);
        assertTrue(db.getFavoritesStops().isEmpty());

        shadowOf(screen).clickMenuItem(R.id.map_view);
        Activity map = phone.settle(300);
        List<Marker> markers = ((MapView) map.findViewById(R.id.map)).getMap().getMarkers();
        assertEquals(1, markers.size());
        assertEquals("VARDARIS", markers.get(0).getTitle());
        // The map screen shows just this stop, one marker placed at its latitude.
        assertEquals(vardaris.getSTOP_LAT(), markers.get(0).getPosition().latitude, 1e-9);

        screen.findViewById(R.id.more35).performClick();
        Activity planner = phone.settle(500);
        assertTrue(planner instanceof ActivityHome);
        // more35 opens the home screen's planner with the destination filled in as the stop name
        // and number.
        assertTrue(Phone.texts(planner).toString(), Phone.texts(planner).contains("To: VARDARIS (1003)"));

        screen.findViewById(R.id.more36).performClick();
        StreetViewPanoramaFragment street = (StreetViewPanoramaFragment) screen.getFragmentManager().findFragmentById(R.id.streetView);
        // more36 shows the street view fragment placed at the stop's longitude.
        assertEquals(View.VISIBLE, street.getView().getVisibility());
        assertEquals(vardaris.getSTOP_LNG(), street.getStreetViewPanorama().getPosition().longitude, 1e-9);

        // a route row's sheet: its line's bus locations, then its timetables
        Routes first = (Routes) list.getAdapter().getItem(0);
        sheet(screen, list, R.string.bus_locations);
        Intent busMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityRouteDetail.class.getName(), busMap.getComponent().getClassName());
        // The bus locations entry opens the route detail at page 2 with the first row's route.
        assertEquals(2, busMap.getIntExtra("startAtFragment", 0));
        assertEquals(first.getROUTE_ID(), ((Routes) busMap.getParcelableExtra("Route")).getROUTE_ID());

        sheet(screen, list, R.string.timetables);
        Activity timetables = phone.settle(500);
        assertTrue(timetables instanceof ActivityRouteDetail);
        assertEquals(first.getLINE_CODE() + ": " + first.getLINE_DESCR(), timetables.getTitle());
    }

    /**
     * Taps the first route row, finds the grid in its bottom sheet and clicks every item whose
     * title matches entry. It then runs 10 ms of the main looper so the chosen action starts.
     */
    private static void sheet(ActivityStop screen, ListView list, int entry) {
        list.performItemClick(null, 0, 0);
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView items = grid(sheet.getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(screen.getString(entry))) {
                items.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Depth-first: returns view if it is a GridView, else the first one among its descendants. The
     * loop condition also covers views that are not ViewGroups.
     */
    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void arrivingRoutesComeFirstByTheirFirstBusThenTheRestWithTheirNextDeparture() throws Exception {
        DatabaseManager db = filled();
        ActivityStop screen = open(db.getStop(1003));
        List<String[]> rows = rows(screen);
        int arriving = 0;
        // Arriving rows must form a prefix sorted by ascending minutes. For example, 3 then 7
        // passes, and 7 then 3 fails.
        while (arriving < rows.size() && rows.get(arriving)[1] != null) {
            assertTrue(arriving == 0 || Integer.parseInt(rows.get(arriving - 1)[1]) <= Integer.parseInt(rows.get(arriving)[1]));
            arriving++;
        }
        // At noon 78 and 31 arrive but 78N does not, so there are at least two arriving rows and
        // at least one that is not.
        assertTrue(arriving >= 2);
        assertTrue(arriving < rows.size());
        for (String[] row : rows.subList(arriving, rows.size())) {
            assertEquals(row[0], null, row[1]);
            // Routes that are not arriving show no minutes, but their next departures start with
            // an HH:MM time.
            assertTrue(row[0] + " " + row[2], row[2].matches("\\d\\d:\\d\\d.*"));
        }
        // the routes not arriving keep the stop's order
        List<Integer> stopOrder = new ArrayList<Integer>(), shown = new ArrayList<Integer>();
        for (Routes r : db.getRoutes(1003)) {
            stopOrder.add(r.getROUTE_ID());
        }
        ListView list = (ListView) screen.findViewById(R.id.listView_routes);
        for (int i = arriving; i < rows.size(); i++) {
            shown.add(((Routes) list.getAdapter().getItem(i)).getROUTE_ID());
        }
        // retainAll cuts the database order down to the routes shown. Equality then means the rows
        // that are not arriving keep the stop's order.
        stopOrder.retainAll(shown);
        assertEquals(stopOrder, shown);
    }

    @Test
    public void aRowReusedForARouteWithNoDeparturesShowsNone() throws Exception {
        DatabaseManager db = filled();
        List<Routes> routes = db.getRoutes(1003);
        // Only the first route is given departures. Row 1 reuses row 0's view and must clear its
        // departures text.
        routes.get(0).setNEXT_DEPARTURES(db.getSchedules(routes.get(0).getMASTERLINE_ID(), routes.get(0).getROUTE_TYPE()));
        AdapterRoutes adapter = new AdapterRoutes(RuntimeEnvironment.getApplication(), R.layout.rowlist_stops, routes, db.getStop(1003));
        View row = adapter.getView(0, null, null);
        assertTrue(text(row, R.id.next_departures).matches("\\d\\d:\\d\\d.*"));
        assertEquals(null, text(adapter.getView(1, row, null), R.id.next_departures));
    }

    @Test
    public void aBodyThatIsNotAnArrayLeavesEveryRouteNotArriving() throws Exception {
        Stops vardaris = filled().getStop(1003);
        // The served arrivals body is the JSON literal null rather than an array.
        HttpServer server = serve("null", new CountDownLatch(1), new CountDownLatch(0));
        try {
            List<String[]> rows = rows(open(vardaris));
            // Stop 1003 has six routes in the filled data. Each must show no minutes and a
            // departure time.
            assertEquals(6, rows.size());
            for (String[] row : rows) {
                assertEquals(row[0], null, row[1]);
                assertTrue(row[0], row[2].matches("\\d\\d:\\d\\d.*"));
            }
        } finally {
            // Stopped in finally so the server's port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
