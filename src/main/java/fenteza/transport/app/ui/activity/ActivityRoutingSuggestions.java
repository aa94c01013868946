/*
 * Lists the transit routes parsed from a directions JSON passed in the intent, with departure and
 * arrival labels and a subtitle giving the route count. Tapping a row opens
 * ActivityRoutingDirections with the same JSON and the tapped row's index, so the next screen
 * parses the routes again instead of receiving a route object. The options menu matches the map
 * screen: the up button goes back and the app's home item jumps to ActivityHome.
 */
package fenteza.transport.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewTransitRoutes;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.ui.activity.base.BaseActivity;

import utils.GoogleAnalyticsHelper;
import utils.MyUtils;

public class ActivityRoutingSuggestions extends BaseActivity {

    /*
    Variables
     */
    ViewHolder viewHolder;
    Bundle bundle;
    String resultAsJson;
    List<PolylineOptions> mPolyOptions;

    List<Route> routes;

    public Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_suggestions);

        /*
        Get Intent Data
         */
        Intent intent = getIntent();
        bundle = intent.getExtras();

        /* setup element */
        setupElement();

        // Send Screen Name
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View-" + "RoutingSuggestions");
    }

    /**
     * Reads "route_to", "route_from" and "resultAsJson" from the extras and shows the first two as
     * the arrival and departure labels.
     */
    private void setupElement() {

        viewHolder = new ViewHolder();
        viewHolder.routingInputArrival = (TextView) findViewById(R.id.arrival_label);
        viewHolder.routingInputDeparture = (TextView) findViewById(R.id.departure_label);
        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);

        viewHolder.routingInputArrival.setText(bundle.getString("route_to"));
        viewHolder.routingInputDeparture.setText(bundle.getString("route_from"));
        resultAsJson = bundle.getString("resultAsJson");

        MyUtils.fillColorViewItem(viewHolder.routingInputArrival, getResources().getColor(R.color.project_color));
        MyUtils.fillColorViewItem(viewHolder.routingInputDeparture, getResources().getColor(R.color.project_color));

        GoogleParser parser = new GoogleParser();
        // The parsed list feeds both the subtitle count and the list adapter, so a row position is
        // also an index into routes.
        routes = parser.routesFromJson(resultAsJson);

        // The subtitle is the "found" string, the count, then the "routes" string; with three
        // parsed routes the middle part is 3.
        getActionBar().setSubtitle(getResources().getString(R.string.found) + " " + routes.size() + " "
                + getResources().getString(R.string.routes));

        AdapterListViewTransitRoutes adapter = new AdapterListViewTransitRoutes(this,
                R.layout.rowlist_transitroute, routes);
        viewHolder.transit_routes.setAdapter(adapter);

        viewHolder.transit_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Only the JSON and the row index reach the next screen, under the keys
                // "resultAsJson" and "item".
                Intent routing_intent = new Intent(getApplicationContext(), ActivityRoutingDirections.class);
                routing_intent.putExtra("resultAsJson", resultAsJson);
                routing_intent.putExtra("item", position);
                startActivity(routing_intent);

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_routing_suggestions, menu);

        // Fill menu items color
        MyUtils.fillColorMenu(menu, getResources().getColor(R.color.project_color));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            // Settings is consumed with no further action.
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (id == R.id.home) {
            // Unlike the map screen, this home action adds only CLEAR_TOP; it also falls through
            // to super after starting ActivityHome.
            startActivity(new Intent(getApplicationContext(), ActivityHome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        return super.onOptionsItemSelected(item);
    }

    private class ViewHolder {

        TextView routingInputArrival;
        TextView routingInputDeparture;
        ListView transit_routes;

    }

}
