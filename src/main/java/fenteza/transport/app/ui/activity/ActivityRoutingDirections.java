/*
 * Shows one transit itinerary taken from a Google directions result: the Intent carries the raw
 * JSON under "resultAsJson" and the chosen route's index under "item". setupElement parses the
 * JSON again with GoogleParser and picks that route. It fills the header with the route's number,
 * departure, time span, duration and distance, puts the start and end addresses in the action bar,
 * and lists the route's segments. Tapping a segment, or the map menu item, opens
 * ActivityRoutingDirectionsMap with the same JSON and index; a segment tap also passes
 * "currentSegments".
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Date;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class ActivityRoutingDirections extends BaseActivity {

    /**
     * Every route parsed from the JSON; only the one at position is shown.
     */
    List<Route> routes;
    Bundle bundle;
    String resultAsJson;
    /**
     * Zero-based index into routes, forwarded as is to the map screen.
     */
    int position;

    Route route;

    public Menu menu;

    List<PolylineOptions> mPolyOptions;

    ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_directions);

        bundle = getIntent().getExtras();

        // Initializes the Maps SDK so its classes can be used before any map view is shown.
        MapsInitializer.initialize(this);
        setupElement();
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View-RoutingDirections");
    }

    private void setupElement() {

        viewHolder = new ViewHolder();

        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);
        viewHolder.rt_time = (TextView) findViewById(R.id.rt_time);
        viewHolder.rt_distance = (TextView) findViewById(R.id.rt_distance);
        viewHolder.rt_duration = (TextView) findViewById(R.id.rt_duration);
        viewHolder.route_row = (TextView) findViewById(R.id.route_row);
        viewHolder.route_arrives_leaves_time = (TextView) findViewById(R.id.route_arrives_leaves_time);
        viewHolder.show_route_on_map = (ImageView) findViewById(R.id.show_route_on_map);

        resultAsJson = bundle.getString("resultAsJson");
        // Bundle.getInt returns 0 when "item" is missing, so the first route is shown by default.
        position = bundle.getInt("item");

        GoogleParser goo = new GoogleParser();
        routes = goo.routesFromJson(resultAsJson);

        // position must be below routes.size(), or this throws IndexOutOfBoundsException.
        route = routes.get(position);

        // Shown one-based: item 0 displays as "1".
        viewHolder.route_row.setText(String.valueOf(position + 1));
        // Departure time is read as epoch milliseconds; "hh:mm a" is 12-hour with a marker, e.g.
        // 14:05 shows as "02:05 PM".
        viewHolder.route_arrives_leaves_time.setText(getResources().getString(R.string.leaves) + " " + DateFormat.format("hh:mm a", new Date(route.getDeparture_time())).toString());

        // These drop the AM/PM marker, so the span reads e.g. "02:05-02:40".
        String ft = DateFormat.format("hh:mm", new Date(route.getDeparture_time())).toString();
        String tt = DateFormat.format("hh:mm", new Date(route.getArrival_time())).toString();

        viewHolder.rt_time.setText(ft + "-" + tt);

        viewHolder.rt_duration.setText(route.getDurationText());
        viewHolder.rt_distance.setText(route.getDistanceText());

        // Subtitle shows the origin and the title the destination, each after its label.
        getActionBar().setSubtitle(getResources().getString(R.string.dir_from) + " " + route.getStart_address());
        getActionBar().setTitle(getResources().getString(R.string.dir_to) + " " + route.getEnd_address());


        // The adapter gets both the segment list and the whole route.
        AdapterListViewTransitRouteSegments adapter = new AdapterListViewTransitRouteSegments(ActivityRoutingDirections.this, R.layout.rowlist_transit_route_segment, route.getSegments(), route);
        viewHolder.transit_routes.setAdapter(adapter);
        viewHolder.transit_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent routing_intent = new Intent(getApplicationContext(), ActivityRoutingDirectionsMap.class);
                routing_intent.putExtra("resultAsJson", resultAsJson);
                routing_intent.putExtra("item", position);
                // The tapped row index i is passed along so the map screen knows which segment was
                // chosen.
                routing_intent.putExtra("currentSegments", i);

                startActivity(routing_intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_routing_directions, menu);
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean toReturn = true;
        int id = item.getItemId();

        // Opens the map without "currentSegments", unlike a row tap.
        if (id == R.id.map_view) {

            Intent routing_intent = new Intent(getApplicationContext(), ActivityRoutingDirectionsMap.class);
            routing_intent.putExtra("resultAsJson", resultAsJson);
            routing_intent.putExtra("item", position);
            startActivity(routing_intent);

        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            // The app's own home item starts ActivityHome with CLEAR_TOP and still falls through
            // to the superclass, whose result is returned.
            if (id == R.id.home) {
                startActivity(new Intent(getApplicationContext(), ActivityHome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    /**
     * Holds view references looked up once in setupElement.
     */
    private class ViewHolder {
        ListView transit_routes;
        public TextView rt_time, rt_distance, rt_duration, route_row, route_arrives_leaves_time;
        public ImageView show_route_on_map;
    }
}
