/*
 * Lists the segments of one directions result received in the intent, with the origin as the
 * action-bar subtitle and the destination as its title. It opens the segment map screen either at
 * a tapped row or, through the map menu item, at its default first page. The response object
 * arrives under the "resultAsJson" extra and is passed unchanged to
 * ActivityEsavlRoutingDirectionsMap, together with the indices that screen reads.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.Route;
import com.google.android.gms.maps.MapsInitializer;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewEsavlTransitRouteSegments;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class ActivityEsavlRoutingDirections extends BaseActivity {
    Bundle bundle;
    public Menu menu;
    ViewHolder viewHolder;
    /**
     * The directions result read from the intent in setupElement; the list adapter and both
     * navigation paths depend on it being present.
     */
    EsavlDirectionsResponse response;
    String resultAsJson;
    int position;
    boolean isTimeBased;
    Route route;

    public ActivityEsavlRoutingDirections() {

    }

    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_esavldirections);

        // Assigned before setupElement, which reads "resultAsJson", "route_from" and "route_to"
        // from this bundle.
        bundle = getIntent().getExtras();
        MapsInitializer.initialize(this);
        setupElement();
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View~ESAVLRoutingDirections");
    }

    private void setupElement() {
        // Bundle.get returns the stored object as is, and it is cast to the response type; the
        // adapter below dereferences it right away.
        response = (EsavlDirectionsResponse) bundle.get("resultAsJson");


        viewHolder = new ViewHolder();

        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);

        // Prefixes the place names with Greek "From:" and "To:" labels.
        getActionBar().setSubtitle("Απο: " + bundle.getString("route_from"));
        getActionBar().setTitle("Προς: " + bundle.getString("route_to"));
        // The adapter's last argument is true only when the response's request method equals 3.
        AdapterListViewEsavlTransitRouteSegments adapter = new AdapterListViewEsavlTransitRouteSegments(
                this, R.layout.rowlist_esavltransit_route_segment,
                response.getSegments(),response.getRequest().getMethod()==3);
        viewHolder.transit_routes.setAdapter(adapter);
        viewHolder.transit_routes
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {

                        Intent routing_intent = new Intent(
                                getApplicationContext(),
                                ActivityEsavlRoutingDirectionsMap.class);

                        routing_intent.putExtra("resultAsJson", response);
                        // The qualified this is needed because the listener's position parameter
                        // shadows the field; the tapped row index travels as "currentSegments",
                        // which the map screen uses to choose its first pager page.
                        routing_intent.putExtra("item", ActivityEsavlRoutingDirections.this.position);
                        routing_intent.putExtra("currentSegments", position);
                        startActivity(routing_intent);
                    }
                });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it exists
        getMenuInflater().inflate(R.menu.activity_routing_directions, menu);
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean dispatched = true;

        // Handle item selection

        int id = item.getItemId();

        if (id == R.id.map_view) {
            Intent routing_intent = new Intent(
                    getApplicationContext(),
                    ActivityEsavlRoutingDirectionsMap.class);

            // Only the response is sent here, so the map screen reads "item" and "currentSegments"
            // as Bundle.getInt's default of 0 and opens at the first segment.
            routing_intent.putExtra("resultAsJson", response);
            startActivity(routing_intent);

        } else if (id == android.R.id.home) {

            this.onBackPressed();

        } else {
            // After ActivityHome is started with CLEAR_TOP, the item is still passed to super and
            // its result returned.
            if (id == R.id.home) {

                this.startActivity(new Intent(
                        getApplicationContext(),
                        ActivityHome.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
            dispatched = super.onOptionsItemSelected(item);
        }

        return dispatched;

    }


    /**
     * Only transit_routes is assigned in this activity.
     */
    private class ViewHolder {
        ListView transit_routes;
        public TextView route_row;
        public TextView rt_time;
        public TextView rt_duration;
        public TextView rt_distance;
        public TextView route_arrives_leaves_time;
        public ImageView show_route_on_map;
    }

}
