/*
 * Tests the journey planner, which is section 4 of the home screen: picking stops from
 * autocomplete suggestions, asking for directions, and following the result to a list and a map of
 * steps. openPlanner waits for the first update so that stop suggestions exist. pick types text
 * and selects the suggestion whose keyword contains a stop code, working on the shared home field.
 * Other tests cover a destination set from a stop screen, a search with no routes, a search left
 * mid-request, the same-location and out-of-area refusals, and the journey map paging through its
 * steps when no map is available.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.NoMapServices;
import fenteza.transport.app.Phone;
import fenteza.transport.app.model.EsavlDirectionsRequest;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.ui.activity.ActivityEsavlRoutingDirections;
import fenteza.transport.app.ui.activity.ActivityEsavlRoutingDirectionsMap;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityStop;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentRoutingInputTest extends AppTestCase {

    /**
     * Set by openPlanner and replaced when a flow brings up a new home screen, so pick and the
     * callables read the screen that is currently in front.
     */
    private ActivityHome home;

    @Test
    public void findsTheJourneyBetweenTwoStopsAndShowsItsStepsOnTheMap() throws Exception {
        noon(); // at night the journey is on the night line 78N
        openPlanner();
        // Only partial text is typed, and the suggestion is chosen by the code after the opening
        // bracket, so a match does not depend on the exact display name.
        pick(R.id.input_departure, "ktel", "(01001");
        pick(R.id.input_arrival, "airport", "(01020");
        home.findViewById(R.id.toggletype).performClick(); // fastest
        home.findViewById(R.id.togglemaxwalk).performClick(); // walk up to 300 m
        home.findViewById(R.id.find_directions).performClick();
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return phone.current instanceof ActivityEsavlRoutingDirections;
            }
        });

        ActivityEsavlRoutingDirections list = (ActivityEsavlRoutingDirections) phone.current;
        // The action bar title names the destination, so it is checked for the arrival stop's
        // label and code.
        assertTrue(list.getActionBar().getTitle().toString().contains("AIRPORT (01020"));
        ListView steps = (ListView) list.findViewById(R.id.transit_routes);
        // The list has three rows for this journey, and the map below must have the same three
        // pages.
        assertEquals(3, steps.getAdapter().getCount());
        String shown = Phone.texts(list).toString();
        assertTrue(shown, shown.contains("Take line 78 towards AIRPORT from KTEL MAKEDONIAS to AIRPORT"));
        assertTrue(shown, shown.contains("Estimated wait"));

        // Tapping row 1 opens the map on page 1, as the current item check below confirms.
        steps.performItemClick(null, 1, 1);
        phone.settle(300);
        ActivityEsavlRoutingDirectionsMap map = (ActivityEsavlRoutingDirectionsMap) phone.current;
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.map)).getMap();
        ViewPager pages = (ViewPager) map.findViewById(R.id.viewPager);
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(4, markers.size());
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertTrue(Phone.texts(map).toString().contains("Take line 78"));

        // Clicking marker 2 moves the pager to page 2, and returning to page 0 centres the camera
        // on marker 0, so markers and pages match by index even though there are four markers and
        // three pages.
        googleMap.clickMarker(markers.get(2));
        phone.settle(300);
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertEquals(markers.get(0).getPosition(), googleMap.getCameraPosition().target);

        // the phone turned: the system makes the map's pages again
        map = Robolectric.buildActivity(ActivityEsavlRoutingDirectionsMap.class, map.getIntent()).setup().recreate().get();
        assertTrue(Phone.texts(map).toString().contains("Take line 78"));

        // the pair is offered among the recent searches
        AutoCompleteTextView from = (AutoCompleteTextView) home.findViewById(R.id.input_departure);
        // Filtering on an empty string brings up the recent searches; the journey just found
        // stored both ends, with the arrival listed before the departure.
        final FragmentRoutingInput.AutoCompleteAdapter suggestions = (FragmentRoutingInput.AutoCompleteAdapter) from.getAdapter();
        suggestions.getFilter().filter("");
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return suggestions.getCount() == 2;
            }
        });
        assertTrue(suggestions.getItem(0).getKeyword().startsWith("AIRPORT (01020"));
        assertTrue(suggestions.getItem(1).getKeyword().startsWith("KTEL MAKEDONIAS (01001"));
    }

    @Test
    public void directionsToHereOfAStopStartWithThatStopAsDestination() throws Exception {
        openPlanner();
        Stops voulgari = null;
        // Results of type 4 carry a Stops object; the VOULGARI one is taken from them to open the
        // stop screen.
        for (SearchResults sr : home.getSearchResults()) {
            if (sr.getType() == 4 && sr.getKeyword().startsWith("VOULGARI")) {
                voulgari = (Stops) sr.getObj();
            }
        }
        SearchResults recent = new SearchResults(); // as "directions to here" saves it: the label is not in the search index
        recent.setKeyword("VOULGARI (1014)");
        recent.setType(4);
        DatabaseManager.getInstance(home).insertSearchRecent(recent);
        phone.start(ActivityStop.class, new Intent().putExtra("Stop", voulgari));
        // Clicking more35 must bring up a home instance other than the current one, which is
        // awaited before home is replaced.
        phone.current.findViewById(R.id.more35).performClick();
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return phone.current instanceof ActivityHome && phone.current != home;
            }
        });
        home = (ActivityHome) phone.current;
        phone.settle(300);
        assertEquals("To: VOULGARI (1014)", ((AutoCompleteTextView) home.findViewById(R.id.input_arrival)).getText().toString());

        // no journey from there to the airport
        pick(R.id.input_departure, "airport", "(01020");
        // With no route from the airport to this stop, the planner stays in front and reports the
        // result in the action bar subtitle.
        home.findViewById(R.id.find_directions).performClick();
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return home.getString(R.string.not_found_routes).equals(home.getActionBar().getSubtitle());
            }
        });
        assertTrue(phone.current == home);

        // the user leaves before the server answers
        final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // The oasth.server property is saved here and restored once the slow server is stopped, so
        // any later request reaches the previous address.
        String server = System.getProperty("oasth.server");
        HttpServer slow = serve("[]", asked, answer);
        home.findViewById(R.id.find_directions).performClick();
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return asked.getCount() == 0;
            }
        });
        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        answer.countDown();
        phone.settle(1000);
        slow.stop(0);
        System.setProperty("oasth.server", server);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof FragmentHome);

        // the recent search picked: its stop is not found, so the field is left at the phone's location
        home.changeFragment(4);
        phone.settle(300);
        // Each field's adapter is filtered on empty text and must offer exactly the one saved
        // label before it is picked.
        for (int field : new int[] {R.id.input_departure, R.id.input_arrival}) {
            AutoCompleteTextView input = (AutoCompleteTextView) home.findViewById(field);
            final FragmentRoutingInput.AutoCompleteAdapter recents = (FragmentRoutingInput.AutoCompleteAdapter) input.getAdapter();
            recents.getFilter().filter("");
            phone.until(new Callable<Boolean>() {
                public Boolean call() {
                    return recents.getCount() == 1;
                }
            });
            assertEquals("VOULGARI (1014)", recents.getItem(0).getKeyword());
            // The pick is fired through the listener with position 0, as pick does, with no real
            // row view.
            input.getOnItemClickListener().onItemClick(null, null, 0, 0);
            assertEquals("", input.getText().toString());
        }
    }

    @Test
    public void refusesYourLocationTwiceAndPointsOutsideTheServiceArea() throws Exception {
        openPlanner();
        home.findViewById(R.id.find_directions).performClick();
        // With neither field picked, the request is refused at once with the same-location toast.
        assertEquals(home.getString(R.string.same_input_location), ShadowToast.getTextOfLatestToast());

        // from the phone's location, in Athens, to a stop of Thessaloniki
        Application app = RuntimeEnvironment.getApplication();
        // The fine-location permission and an enabled GPS provider are both set before the
        // request, so the simulated fix can be delivered to the planner.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pick(R.id.input_arrival, "airport", "(01020");
        home.findViewById(R.id.find_directions).performClick();
        phone.settle(200);
        // The fix is simulated only after the request has been made, while the planner waits. Its
        // Athens coordinates lie outside the service area, so the wait ends on the out-of-bounds
        // toast.
        Location athens = new Location(LocationManager.GPS_PROVIDER);
        athens.setLatitude(37.9838);
        athens.setLongitude(23.7275);
        shadowOf(lm).simulateLocation(athens);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return home.getString(R.string.out_of_bounds).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    @Config(shadows = {NoMapServices.Unusable.class, NoMapServices.NoMap.class}, instrumentedPackages = {"com.google.android.gms"})
    public void withoutAMapTheJourneyMapStillPagesThroughTheSteps() throws Exception {
        // A two-step journey is built by hand: the walk step gets conn_type 2 and the other step
        // gets 1. The map screen therefore takes everything from its intent extra.
        ArrayList<EsavlDirectionsResponseSegment> segments = new ArrayList<EsavlDirectionsResponseSegment>();
        for (String guide : new String[]{"Walk to KTEL MAKEDONIAS", "Take line 78 towards AIRPORT"}) {
            EsavlDirectionsResponseSegment segment = new EsavlDirectionsResponseSegment();
            segment.setStepguide(guide);
            segment.setConn_type(guide.startsWith("Walk") ? 2 : 1);
            segments.add(segment);
        }
        EsavlDirectionsResponse journey = new EsavlDirectionsResponse();
        journey.setSegments(segments);
        journey.setRequest(new EsavlDirectionsRequest());
        ActivityEsavlRoutingDirectionsMap map = phone.start(ActivityEsavlRoutingDirectionsMap.class, new Intent().putExtra("resultAsJson", journey));
        ViewPager pages = (ViewPager) map.findViewById(R.id.viewPager);
        // Paging to 1 with no map must still move the pager and show the second step's guide.
        pages.setCurrentItem(1);
        phone.settle(100);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(Phone.texts(map).contains("Take line 78 towards AIRPORT"));
    }

    /** The home screen once its first update has filled the database, then its section 4. */
    private void openPlanner() throws Exception {
        home = phone.start(ActivityHome.class, new Intent());
        untilUpdated();
        home.changeFragment(4);
        phone.settle(300);
    }

    /** Types in the field and picks the suggestion that names the stop. */
    private void pick(int field, String typed, String stop) throws Exception {
        // Setting the text starts the adapter's filtering. The wait holds until at least one
        // suggestion is present, then the loop scans the suggestions in order and clicks the first
        // keyword containing the stop code, through the listener. If none matches, the
        // AssertionError lists every keyword offered, so the failure shows what the index
        // returned.
        final AutoCompleteTextView input = (AutoCompleteTextView) home.findViewById(field);
        input.setText(typed);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return input.getAdapter().getCount() > 0;
            }
        });
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            String keyword = ((SearchResults) input.getAdapter().getItem(i)).getKeyword();
            offered.add(keyword);
            if (keyword.contains(stop)) {
                input.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError(stop + " not offered: " + offered);
    }
}
