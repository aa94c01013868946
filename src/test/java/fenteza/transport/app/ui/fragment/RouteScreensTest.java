/*
 * Drives the timetable, bus-location and lines-and-stops screens through the shared phone of
 * AppTestCase, reading views by id and waiting on conditions passed to phone.until. Small helpers
 * build those conditions, such as a list with rows, a list with a new adapter, or a spinner with a
 * given count. Another helper finds a line's position by its code, so each test can pick a line
 * such as 31 or 78 and check the rows, titles and map markers that follow. A system property
 * switches on Robolectric's real spinner selection before each test and clears it afterwards, and
 * one test swaps the AsyncTask executor to hold reads back.
 */
package fenteza.transport.app.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActRouteMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRouteDetail;
import fenteza.transport.app.ui.activity.ActivityStop;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sections 1 (timetables), 2 (bus location) and 3 (lines and stops) of the home screen, on a filled database. */
public class RouteScreensTest extends AppTestCase {

    // A phone's Spinner tells its listener of a new selection after layout, not within setSelection
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void plainSpinners() {
        // Cleared after each test so the setting does not carry into test classes that expect
        // Robolectric's default spinners.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Returns phone.current rather than the result of start, once untilUpdated is done; the cast
     * throws if another activity is in front by then.
     */
    private ActivityHome home() throws Exception {
        phone.start(ActivityHome.class, new Intent());
        untilUpdated();
        return (ActivityHome) phone.current;
    }

    /**
     * The list itself must not be null, since call reads its adapter; an adapter with zero rows
     * keeps the condition false.
     */
    private static Callable<Boolean> filled(final ListView list) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        };
    }

    /**
     * Builds the clicked row from the adapter and uses the position as the id, so a listener that
     * reads the view or the id gets real values rather than a null view and id 0.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void timetablesOfAMasterLine() throws Exception {
        home().changeFragment(1);
        phone.settle(200);
        ListView masterLines = (ListView) phone.current.findViewById(R.id.listView_stops);
        phone.until(filled(masterLines));
        assertTrue(masterLines.isFastScrollEnabled());
        assertTrue(Phone.texts(phone.current).contains("KTEL - AIRPORT"));

        click(masterLines, 1); // 78 KTEL - AIRPORT, after 31
        // The cast below needs the detail screen in front, so the test waits for phone.current to
        // become one.
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return phone.current instanceof ActivityRouteDetail;
            }
        });
        ActivityRouteDetail detail = (ActivityRouteDetail) phone.current;
        final ListView from = (ListView) detail.findViewById(R.id.list_fromScheds);
        final ListView to = (ListView) detail.findViewById(R.id.list_toScheds);
        phone.until(filled(from));
        phone.until(filled(to));
        // Page 0 of the pager is expected when the screen is opened from the master lines list.
        assertEquals(0, detail.pager.getCurrentItem());
        assertEquals("78: KTEL - AIRPORT", detail.getTitle().toString());

        Spinner cats = (Spinner) detail.findViewById(R.id.spinner_cats);
        assertEquals(1, ((SchedulesCats) cats.getSelectedItem()).getCd()); // today's category first and chosen
        // For each direction the last row marked isNext is taken, since the loop does not stop at
        // the first. One such row must exist, its title must use project_color, and it must lie
        // between the first and last visible positions, so the list has been scrolled to it.
        for (ListView list : new ListView[]{from, to}) {
            int next = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((Schedules) list.getAdapter().getItem(i)).isNext()) {
                    next = i;
                }
            }
            assertTrue(next >= 0);
            TextView row = (TextView) list.getAdapter().getView(next, null, list).findViewById(R.id.title);
            assertEquals(detail.getResources().getColor(R.color.project_color), row.getCurrentTextColor());
            assertTrue(list.getFirstVisiblePosition() <= next && next <= list.getLastVisiblePosition());
        }
    }

    /**
     * Both extras go to ActivityRouteDetail: the master line under showTimetables, and the same
     * word as actionToTake.
     */
    private Intent timetablesOf(MasterLine ml) {
        return new Intent().putExtra("showTimetables", ml).putExtra("actionToTake", "showTimetables");
    }

    /**
     * Passing the list's current adapter as before makes the wait last until a new adapter with
     * rows is set; passing null only asks for a filled list.
     */
    private void untilShown(final ListView list, final Object before) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != before && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
    }

    @Test
    public void twoLineScreensEachKeepTheirLine() throws Exception {
        DatabaseManager db = filled();
        ActivityRouteDetail first = phone.start(ActivityRouteDetail.class, timetablesOf(db.getMasterLineById(1))); // 78
        final ListView from = (ListView) first.findViewById(R.id.list_fromScheds);
        untilShown(from, null);
        ActivityController<ActivityRouteDetail> second = Robolectric.buildActivity(ActivityRouteDetail.class, timetablesOf(db.getMasterLineById(2))).setup(); // 31
        untilShown((ListView) second.get().findViewById(R.id.list_fromScheds), null);
        second.pause().stop().destroy(); // back to the first

        ((Spinner) first.findViewById(R.id.spinner_cats)).setSelection(1);
        // Choosing category index 1 replaces the adapter, so the wait is for an adapter other than
        // the old one.
        untilShown(from, from.getAdapter());
        for (int i = 0; i < from.getAdapter().getCount(); i++) {
            assertTrue(((Schedules) from.getAdapter().getItem(i)).getLine_id_gr().startsWith("78"));
        }
        // The tab strip's first child holds the tab views, so children 1 and 2 are the second and
        // third tabs; the pager's children are read by the same positions.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) first.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ListView stops = (ListView) first.pager.getChildAt(1).findViewById(R.id.listView_stops);
        untilShown(stops, null);
        assertEquals(11, stops.getAdapter().getCount()); // route 781
        tabs.getChildAt(2).performClick();
        final Spinner lines = (Spinner) first.pager.getChildAt(2).findViewById(R.id.spinner_lines);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lines.getAdapter() != null && lines.getAdapter().getCount() == 3;
            }
        });
        // Both codes must sit above index 0 of the three entries, so neither is the first entry.
        assertTrue(indexOf(lines, "78") > 0 && indexOf(lines, "78N") > 0);
    }

    @Test
    public void aCategoryChosenWhileAnotherLoadsIsShown() throws Exception {
        ActivityRouteDetail detail = phone.start(ActivityRouteDetail.class, timetablesOf(filled().getMasterLineById(1)));
        untilShown((ListView) detail.findViewById(R.id.list_fromScheds), null);
        final List<Runnable> reads = new ArrayList<Runnable>();
        // Reads handed to AsyncTask are kept in the list instead of run, so the test decides when
        // each background read happens.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable read) {
                reads.add(read);
            }
        });
        Spinner cats = (Spinner) detail.findViewById(R.id.spinner_cats);
        AdapterView.OnItemSelectedListener user = cats.getOnItemSelectedListener();
        // The screen's own listener is called at once, without waiting for spinner layout, to
        // start a read for category 1.
        user.onItemSelected(cats, null, 1, 1); // a category is read from the database,
        // Runs that read's background part on the test thread; its result still has to reach the
        // screen through the main looper.
        reads.remove(0).run();
        user.onItemSelected(cats, null, 2, 2); // and before it is shown the user picks another
        phone.settle(100);
        // Null puts back the usual executor before the second held read runs, so any later task
        // runs as normal.
        ShadowPausedAsyncTask.overrideExecutor(null);
        reads.remove(0).run();
        phone.settle(200);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fromSchedContainer).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.toSchedContainer).getVisibility());
    }

    /**
     * Returns the first position whose Lines item has the code, or -1 when none has it; every item
     * must be a Lines.
     */
    private static int indexOf(Spinner spinner, String lineCode) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (lineCode.equals(((Lines) spinner.getAdapter().getItem(i)).getLINE_CODE())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void linesAndStops() throws Exception {
        ActivityHome home = home();
        home.changeFragment(3);
        phone.settle(200);
        Spinner lines = (Spinner) home.findViewById(R.id.spinner_lines);
        final ListView stops = (ListView) home.findViewById(R.id.listView_stops);
        // Before any choice, the selected entry carries the select_line text and the spinner has
        // four entries.
        assertEquals(home.getString(R.string.select_line), ((Lines) lines.getSelectedItem()).getLINE_DESCR());
        assertEquals(4, lines.getAdapter().getCount());

        shadowOf(home).clickMenuItem(R.id.map_view); // no route chosen yet
        phone.settle(200);
        // With no route chosen, the map item must bring up the please_select_a_route text.
        assertTrue(Phone.texts(home).contains(home.getString(R.string.please_select_a_route)));

        lines.setSelection(indexOf(lines, "31"));
        phone.until(filled(stops));
        Spinner directions = (Spinner) home.findViewById(R.id.spinner_directions);
        assertEquals(2, directions.getAdapter().getCount());
        assertEquals(10, stops.getAdapter().getCount()); // route 311, its first direction
        assertTrue(Phone.texts(home).contains("VARDARIS"));

        shadowOf(home).clickMenuItem(R.id.map_view);
        phone.settle(300);
        // Now that a route is chosen, the same menu item opens ActRouteMap, whose map has one
        // marker per stop: ten in all, with VARDARIS second as in the list.
        assertTrue(phone.current instanceof ActRouteMap);
        GoogleMap map = ((MapView) phone.current.findViewById(R.id.map)).getMap();
        assertEquals(10, map.getMarkers().size());
        assertEquals("VARDARIS", map.getMarkers().get(1).getTitle());

        // Position 1 is VARDARIS in both the list and the map, so its stop screen carries that
        // title.
        click(stops, 1);
        phone.settle(300);
        assertTrue(phone.current instanceof ActivityStop);
        assertEquals("VARDARIS", phone.current.getActionBar().getTitle().toString());
    }

    /** Lines and stops with the route details: the timetables panel of the chosen route. */
    private FragmentRoute routeDetails(ActivityHome home) throws Exception {
        // The fragment is put into R.id.container by hand; commit only schedules the change, so
        // lines() settles before it looks up the spinner.
        FragmentRoute route = FragmentRoute.newInstance(3, null, true);
        home.getFragmentManager().beginTransaction().replace(R.id.container, route).commit();
        lines(home);
        return route;
    }

    /** The lines of the screen shown, once read. */
    private Spinner lines(ActivityHome home) throws Exception {
        phone.settle(200);
        final Spinner lines = (Spinner) home.findViewById(R.id.spinner_lines);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return lines.getAdapter() != null && lines.getAdapter().getCount() == 4;
            }
        });
        return lines;
    }

    /** Robolectric draws no frames: these slide the timetables panel as a phone's frames would. */
    private static void frames(FragmentRoute route) {
        // Thirty steps of 16 ms each advance the main looper by 480 ms, calling computeScroll
        // after each step as a drawn frame would.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            route.timetablesSlidingLayer.computeScroll();
        }
    }

    @Test
    public void routeDetailsShowTheTimetablesOfTheChosenRoute() throws Exception {
        ActivityHome home = home();
        FragmentRoute route = routeDetails(home);
        Spinner lines = lines(home);
        ListView stops = (ListView) home.findViewById(R.id.listView_stops);
        lines.setSelection(indexOf(lines, "31"));
        phone.until(filled(stops));
        // Once route 31's stops are shown, the timetables panel's collapsed height is 100.
        assertEquals(100, route.timetablesSlidingLayer.getPanelHeight());

        lines.setSelection(0); // no line, so no route: the panel has nothing to show
        phone.settle(200);
        // With no route, the panel is expanded and collapsed anyway; the test only requires that
        // this does not throw.
        assertNull(route.getSelectedRoute());
        route.timetablesSlidingLayer.expandPanel();
        frames(route);
        route.timetablesSlidingLayer.collapsePanel();
        frames(route);

        lines.setSelection(indexOf(lines, "31"));
        phone.until(filled(stops));
        route.timetablesSlidingLayer.expandPanel();
        frames(route);
        phone.until(filled((ListView) home.findViewById(R.id.list_toScheds)));
    }

    @Test
    public void leavingLinesAndStopsWhileTheyLoad() throws Exception {
        final ActivityHome home = home();
        home.changeFragment(3);
        Spinner lines = lines(home);
        // The listener is called at once with the position of 31 and id 0, so the back press below
        // comes before the line's directions are read.
        lines.getOnItemSelectedListener().onItemSelected(lines, null, indexOf(lines, "31"), 0); // the user picks a line
        home.onBackPressed(); // and leaves before its directions are read
        // Runs the fragment transactions the back press queued before the looper is settled.
        home.getFragmentManager().executePendingTransactions();
        phone.settle(200);

        home.changeFragment(3);
        lines = lines(home);
        lines.setSelection(indexOf(lines, "31"));
        phone.until(filled((ListView) home.findViewById(R.id.listView_stops)));
        Spinner directions = (Spinner) home.findViewById(R.id.spinner_directions);
        // Position 1 is the second direction; the listener is again called directly so that
        // leaving can happen before its stops are read.
        directions.getOnItemSelectedListener().onItemSelected(directions, null, 1, 0); // the other direction,
        home.onBackPressed(); // left before its stops are read
        home.getFragmentManager().executePendingTransactions();
        phone.settle(200);

        FragmentRoute route = routeDetails(home);
        lines = lines(home);
        lines.setSelection(indexOf(lines, "31"));
        phone.until(filled((ListView) home.findViewById(R.id.listView_stops)));
        // The test waits for asked to reach zero and counts answer down only after the screen is
        // left; both latches go to serve with the reply "[]".
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = serve("[]", asked, answer);
        try {
            route.timetablesSlidingLayer.expandPanel(); // the timetables are asked for
            frames(route);
            phone.until(new Callable<Boolean>() {
                public Boolean call() {
                    return asked.getCount() == 0;
                }
            });
            home.onBackPressed(); // the panel closes
            frames(route);
            home.onBackPressed(); // and the user leaves before they come
            phone.settle(200);
            // Two back presses, the first closing the panel, leave FragmentHome in the container
            // while the timetable reply is still held.
            assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);
            answer.countDown();
            // The reply released after leaving is let in for 500 ms; the test fails only if that
            // late answer throws.
            phone.settle(500);
        } finally {
            // Stops the server with no delay, even when a wait or an assertion has failed.
            server.stop(0);
        }
    }

    /** A bus marker shows its number only; a stop's has the stop's name. */
    private static List<Marker> markers(GoogleMap map, boolean buses) {
        // With buses true, markers whose title is null are kept, and with false the titled ones,
        // because the null test on the title is compared to the flag.
        List<Marker> res = new ArrayList<Marker>();
        for (Marker m : map.getMarkers()) {
            if ((m.getTitle() == null) == buses) {
                res.add(m);
            }
        }
        return res;
    }

    @Test
    public void busLocationsOfARoute() throws Exception {
        noon(); // late on a Sunday night 31's last bus has arrived before Monday's first leaves
        ActivityHome home = home();
        home.changeFragment(2);
        phone.settle(200);
        Spinner lines = (Spinner) home.findViewById(R.id.spinner_lines);
        assertEquals(home.getString(R.string.select_line), ((Lines) lines.getSelectedItem()).getLINE_DESCR());
        lines.setSelection(indexOf(lines, "31"));
        phone.until(filled((ListView) home.findViewById(R.id.listView_stops)));

        shadowOf(home).clickMenuItem(R.id.map_view);
        phone.settle(300);
        ActivityRouteDetail detail = (ActivityRouteDetail) phone.current;
        // The map menu item here opens ActivityRouteDetail on page 2.
        assertEquals(2, detail.pager.getCurrentItem());
        final GoogleMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        // Each check idles the looper for 50 ms and holds until there is one route line, ten stop
        // markers and at least one bus marker.
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS); // the phone's clock runs
                return map.getPolylines().size() == 1 && markers(map, false).size() == 10 && !markers(map, true).isEmpty();
            }
        });
        assertEquals("31: NEW RAILWAY STATION - VOULGARI", detail.getTitle().toString());
        Marker first = markers(map, false).get(0); // route 311 starts there
        assertEquals("NEW RAILWAY STATION", first.getTitle());
        List<LatLng> shape = map.getPolylines().get(0).getPoints();
        assertEquals(10, shape.size());
        // The route line's first point must match the first stop marker to within 1e-6 degrees.
        assertEquals(first.getPosition().latitude, shape.get(0).latitude, 1e-6);
        assertEquals(first.getPosition().longitude, shape.get(0).longitude, 1e-6);

        // The bus markers present after 500 ms are compared with those after ten more seconds: the
        // first bus marker then must be an object not among the earlier ones, so the buses have
        // been redrawn.
        phone.settle(500);
        final List<Marker> before = markers(map, true);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return !markers(map, true).isEmpty() && !before.contains(markers(map, true).get(0));
            }
        });
    }

    @Test
    public void theBusOfAStopsOtherDirectionShowsThatRouteOnly() throws Exception {
        noon();
        DatabaseManager db = filled();
        Routes back = db.getRoute(-1, 312).get(0); // 31's second direction, as a stop's route row gives it
        ActivityRouteDetail detail = phone.start(ActivityRouteDetail.class, new Intent()
                .putExtra("actionToTake", "showBusLocations").putExtra("Route", back).putExtra("Stop", db.getStop(1003))
                .putExtra("startAtFragment", 2).putExtra("showTimetables", db.getMasterLine(31)).putExtra("skipHome", true));
        final GoogleMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                // The wait asks for eight or more stop markers, while the checks after another
                // second and a settle want exactly eight, so no stops may be added late.
                return map.getPolylines().size() > 0 && markers(map, false).size() >= 8;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        phone.settle(500);
        // The direction spinner must stay on 312, with one route line whose first stop marker is
        // stop 1014.
        assertEquals(312, ((Routes) ((Spinner) detail.findViewById(R.id.spinner_directions)).getSelectedItem()).getROUTE_ID());
        assertEquals(1, map.getPolylines().size());
        assertEquals(8, markers(map, false).size());
        assertEquals(db.getStop(1014).getSTOP_DESCR(), markers(map, false).get(0).getTitle());
    }
}
