/*
 * Feeds a hand-built Google Directions answer to the routing screens: one route made of a walk, a
 * bus 78 transit step and a final walk. One test follows the suggestion list to the directions
 * list, then to the directions map, and recreates the map. Others check that a row reused after a
 * walk shows the bus text, that a transit step without transit_details is still listed and mapped,
 * and that the map screen still pages through steps when map services are unusable.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.NoMapServices;
import fenteza.transport.app.Phone;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityRoutingSuggestionsTest extends AppTestCase {

    /**
     * Written with single quotes so they can be spliced into JSON, whose single quotes all become
     * double quotes at the end.
     */
    private static final String KTEL = "{'lat':40.6556,'lng':22.9036}", AIRPORT = "{'lat':40.5197,'lng':22.9709}";

    /** A Google Directions answer: walk to KTEL, bus 78 to the airport, walk to the terminal. */
    private static final String JSON = ("{'status':'OK','routes':[{'overview_polyline':{'points':'_scwFwfxjCnAwBjpYscL{@wB'},"
            + "'legs':[{'departure_time':{'text':'8:00am','value':1796976000},'arrival_time':{'text':'8:40am','value':1796978400},"
            + "'duration':{'text':'40 mins'},'distance':{'text':'18.4 km'},'start_address':'Giannitson, Thessaloniki',"
            + "'end_address':'Airport, Thessaloniki','steps':["
            + step("WALKING", "Walk to KTEL", "{'lat':40.656,'lng':22.903}", KTEL, "_scwFwfxjCnAwB",
                    ",'steps':[" + step("WALKING", "Head <b>east</b>", "{'lat':40.656,'lng':22.903}", KTEL, "_scwFwfxjCnAwB", "") + "]") + ","
            + step("TRANSIT", "Bus towards Airport", KTEL, AIRPORT, "opcwFojxjCjpYscL",
                    ",'transit_details':{'line':{'name':'KTEL - Airport','short_name':'78','vehicle':{'type':'BUS'}},"
                    + "'departure_stop':{'name':'KTEL'},'arrival_stop':{'name':'Airport'},'departure_time':{'text':'8:01am'},'num_stops':10}") + ","
            + step("WALKING", "Walk to the terminal", AIRPORT, "{'lat':40.52,'lng':22.9715}", "c_ivFcoekC{@wB",
                    ",'steps':[" + step("WALKING", "Turn <b>left</b>", AIRPORT, "{'lat':40.52,'lng':22.9715}", "c_ivFcoekC{@wB", "") + "]")
            + "]}]}]}").replace('\'', '"');

    /**
     * Builds one step with a fixed one-minute, 70 m duration and distance. more is appended inside
     * the step's braces, so it must be empty or start with a comma.
     */
    private static String step(String mode, String instruction, String from, String to, String points, String more) {
        return "{'travel_mode':'" + mode + "','html_instructions':'" + instruction + "','duration':{'text':'1 min'},"
                + "'distance':{'text':'70 m'},'start_location':" + from + ",'end_location':" + to
                + ",'polyline':{'points':'" + points + "'}" + more + "}";
    }

    @Test
    public void showsTheRoutesOfAGoogleAnswerAndFollowsOneToItsMap() throws Exception {
        ActivityRoutingSuggestions suggestions = phone.start(ActivityRoutingSuggestions.class, new Intent()
                .putExtra("route_from", "KTEL MAKEDONIAS").putExtra("route_to", "AIRPORT").putExtra("resultAsJson", JSON));
        // The answer holds one route, so the subtitle reads "Found 1 routes".
        assertEquals("Found 1 routes", suggestions.getActionBar().getSubtitle());
        ListView routes = (ListView) suggestions.findViewById(R.id.transit_routes);
        assertTrue(Phone.texts(suggestions).containsAll(Arrays.asList("KTEL MAKEDONIAS", "AIRPORT", "78", "40 mins", "18.4 km")));

        routes.performItemClick(null, 0, 0);
        ActivityRoutingDirections directions = (ActivityRoutingDirections) phone.settle(200);
        assertEquals("To: Airport, Thessaloniki", directions.getActionBar().getTitle());
        ListView steps = (ListView) directions.findViewById(R.id.transit_routes);
        // Three rows, one per top-level step. The walking sub-steps nested in a step add no rows.
        assertEquals(3, steps.getAdapter().getCount());
        assertTrue(Phone.texts(directions).contains("Bus towards Airport"));

        // Tapping the second row, the bus step, opens the map with the pager on that step (index
        // 1).
        steps.performItemClick(null, 1, 1);
        ActivityRoutingDirectionsMap map = (ActivityRoutingDirectionsMap) phone.settle(300);
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.map)).getMap();
        assertEquals(4, googleMap.getMarkers().size());
        assertEquals(3, googleMap.getPolylines().size());
        ViewPager pages = (ViewPager) map.findViewById(R.id.viewPager);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(Phone.texts(map).contains("Bus towards Airport"));

        // the phone turned: the system makes the map's pages again
        map = Robolectric.buildActivity(ActivityRoutingDirectionsMap.class, map.getIntent()).setup().recreate().get();
        assertTrue(Phone.texts(map).contains("Bus towards Airport"));
    }

    @Test
    public void aRowReusedAfterAWalkWithoutInstructionsShowsTheBusInstructions() throws Exception {
        // The JSON already uses double quotes, so the quoted nested instruction is swapped for
        // JSON null. The first walk's sub-step then has no instruction.
        ActivityRoutingDirections directions = phone.start(ActivityRoutingDirections.class, new Intent()
                .putExtra("resultAsJson", JSON.replace("\"Head <b>east</b>\"", "null")).putExtra("item", 0));
        ListView steps = (ListView) directions.findViewById(R.id.transit_routes);
        // Row 0 is built fresh and hides html_instructions2. Passing it back as the convertView
        // for row 1 checks that the adapter shows that line again for the bus step.
        View row = steps.getAdapter().getView(0, null, steps);
        assertEquals(View.GONE, row.findViewById(R.id.html_instructions2).getVisibility());
        TextView bus = (TextView) steps.getAdapter().getView(1, row, steps).findViewById(R.id.html_instructions2);
        assertEquals(View.VISIBLE, bus.getVisibility());
        // The bus row's second line must mention its departure stop, KTEL.
        assertTrue(bus.getText().toString(), bus.getText().toString().contains("KTEL"));
    }

    @Test
    public void aTransitStepWithoutItsDetailsIsListedAndMapped() throws Exception {
        // The lazy regex removes the transit_details object from its leading comma through
        // "num_stops":10}, and the escaped brace matches a literal {. The bus step is left with
        // only its common fields.
        String json = JSON.replaceAll(",\"transit_details\":\\{.*?\"num_stops\":10}", "");
        ActivityRoutingSuggestions suggestions = phone.start(ActivityRoutingSuggestions.class, new Intent()
                .putExtra("route_from", "KTEL MAKEDONIAS").putExtra("route_to", "AIRPORT").putExtra("resultAsJson", json));
        ((ListView) suggestions.findViewById(R.id.transit_routes)).performItemClick(null, 0, 0);
        ActivityRoutingDirections directions = (ActivityRoutingDirections) phone.settle(200);
        assertTrue(Phone.texts(directions).contains("Bus towards Airport"));

        ((ListView) directions.findViewById(R.id.transit_routes)).performItemClick(null, 1, 1);
        ActivityRoutingDirectionsMap map = (ActivityRoutingDirectionsMap) phone.settle(300);
        assertEquals(4, ((MapView) map.findViewById(R.id.map)).getMap().getMarkers().size());
        assertTrue(Phone.texts(map).contains("Bus towards Airport"));
    }

    @Test
    @Config(shadows = {NoMapServices.Unusable.class, NoMapServices.NoMap.class}, instrumentedPackages = {"com.google.android.gms"})
    public void withoutAMapTheDirectionsMapStillPagesThroughTheSteps() throws Exception {
        // Starts on route 0 with currentSegments 1, while every map service is shadowed as
        // unusable.
        ActivityRoutingDirectionsMap map = phone.start(ActivityRoutingDirectionsMap.class, new Intent()
                .putExtra("resultAsJson", JSON).putExtra("item", 0).putExtra("currentSegments", 1));
        ViewPager pages = (ViewPager) map.findViewById(R.id.viewPager);
        // Page 2 is the third step, the walk to the terminal, so its instruction must be on
        // screen.
        pages.setCurrentItem(2);
        phone.settle(100);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(Phone.texts(map).contains("Walk to the terminal"));
    }
}
