/*
 * Collects a departure and an arrival for transit directions, resolves any "current location"
 * endpoint to a fix, and sends the pair to one of two directions backends, chosen by
 * ApplicationController.directionsEsavl. The two autocomplete fields are filled by
 * AutoCompleteAdapter from stored search results, recent searches and geocoder hits, and item
 * clicks write into the shared departure and arrival DirectionsInput objects. The find button
 * starts getCurrentPosition, which waits until both endpoints have a location and then calls
 * initRouting. initRouting checks the points against the host activity's bounding box and sends
 * the request. A non-empty result saves both endpoints as recent searches and opens a result
 * activity. onCreateView must set parent and run setupUIElements before setupDirectionsElements,
 * because the second reads the views the first stores in viewHolder.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.grantland.widget.AutofitHelper;

import oasth.mobile.transport.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.DirectionsInput;
import fenteza.transport.app.model.EsavlDirectionsRequest;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import fenteza.transport.app.network.Api;
import fenteza.transport.app.network.volleyRequestSingletton;
import fenteza.transport.app.ui.activity.ActivityEsavlRoutingDirections;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoutingSuggestions;
import fenteza.transport.app.ui.views.ClearableAutoCompleteTextView;

import utils.GoogleAnalyticsHelper;
import utils.MyLocation;
import utils.MyUtils;

public class FragmentRoutingInput extends Fragment {

    /**
     * Used as the log tag and also as the Volley request tag, so onDestroy can cancel every
     * request this fragment queued. Because it comes from getClass(), a subclass would log and tag
     * under its own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number"; //which fragment am i
    /**
     * Class-based tag used only for the success log in the transit routing listener.
     */
    private static final String dTag = FragmentRoutingInput.class.getSimpleName();
    /**
     * Filled by ButterKnife.inject in onCreateView, so these are null before the view exists.
     * setupUIElements hides one of the two containers so that only the input panel for the active
     * directions backend shows.
     */
    @InjectView(R.id.toggletype) ToggleButton toggleType;
    @InjectView(R.id.togglemaxwalk) ToggleButton togglemaxwalk;
    @InjectView(R.id.textView16) TextView textView16;
    @InjectView(R.id.esavl_input_container) LinearLayout esavl_input_container;
    @InjectView(R.id.google_input_container) LinearLayout google_input_container;
    /**
     * Rebuilt on every showTimeDialog call; the field only keeps the most recent dialog.
     */
    TimePickerDialog tpd;
    /**
     * Created again on each initRouting call that passes the bounds check. onPause cancels it when
     * it is non-null, and onRoutingSuccess ignores results once it is cancelled.
     */
    Routing routing;
    WeakReference<getCurrentPosition> asyncDbGetLocation;
    /**
     * Location task started by the find button. It is kept in a field so onPause can cancel it.
     */
    getCurrentPosition asyncTask;
    /**
     * The two endpoints the form edits. Both start as CURRENT_LOCATION in setupDirectionsElements.
     * Clear actions replace them, the swap button exchanges them, item clicks fill them in, and
     * getCurrentPosition and initRouting read them.
     */
    DirectionsInput departure;
    DirectionsInput arrival;
    public Menu menu;
    /**
     * Requested trip time in whole seconds since the epoch. It starts at the fragment's creation
     * time, and the time picker overwrites it. Example: 90,500 ms becomes 90 s after integer
     * division.
     */
    long routing_time=System.currentTimeMillis()/1000;
    View rootView;
    /**
     * Full list of searchable items. It is taken from the host activity's cached list, or loaded
     * by AsyncDbSearchResults. Both the autocomplete filter and the stop lookup in the item click
     * handlers read it.
     */
    private ArrayList<SearchResults> searchResults;
    RippleView rv;
    /**
     * Host activity, assigned in onCreateView. Nearly every callback here dereferences it for the
     * progress bar, subtitle, bounds and helpers.
     */
    ActivityHome parent;
    private SweetAlertDialog pDialog;

    /**
     * Returns the field itself, so callers see later replacements only if they call again, because
     * AsyncDbSearchResults swaps in a new list.
     */
    public ArrayList<SearchResults> getSearchResults() {
        return searchResults;
    }

    /**
     * Stores the section number in the arguments bundle. onAttach later reports it to
     * ActivityHome.
     */
    public static FragmentRoutingInput newInstance(int sectionNumber) {
        FragmentRoutingInput fragment = new FragmentRoutingInput();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; arguments are
     * restored from the saved bundle rather than passed here.
     */
    public FragmentRoutingInput() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Reports the screen name to the app's analytics tracker each time the fragment is
        // created.
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getActivity().getApplication()).getAppTracker(), "View~RoutingInput");
    }


    /**
     * Called only from getCurrentPosition.onPostExecute, after both endpoints have a non-null
     * location. It builds the start and end points, rejects pairs outside the host's bounding box,
     * and then either sends a request through Volley or runs the Routing library in transit mode.
     * Both paths save the endpoints to recent searches and start a result activity when at least
     * one route comes back.
     */
    public void initRouting(){
        LatLng start;
        // STOP inputs keep the stop's latitude in the Location longitude and its longitude in the
        // latitude, because the click handlers and setupDirectionsElements write them that way.
        // The pair is crossed back here. Example: STOP_LAT 10.0 and STOP_LNG 20.0 are stored as
        // lat 20.0, lng 10.0 and come out as LatLng(10.0, 20.0). Other input types are read as
        // they are.
        if(departure.getInputType()== DirectionsInput.InputType.STOP){
            start= new LatLng(departure.getLocation().getLongitude(), departure.getLocation().getLatitude() );
        }else{
            start= new LatLng(departure.getLocation().getLatitude(), departure.getLocation().getLongitude() );
        }
        LatLng end;
        if(arrival.getInputType()== DirectionsInput.InputType.STOP){
            end=new LatLng(arrival.getLocation().getLongitude(), arrival.getLocation().getLatitude());
        }else{
            end=new LatLng(arrival.getLocation().getLatitude(), arrival.getLocation().getLongitude());
        }

        //check bounds
        boolean valid=true;
        // Each point must lie inside the box from (boundLeftDownLat, boundLeftDownLng) to
        // (boundRightUpLat, boundRightUpLng). Only strict comparisons fail, so points exactly on
        // an edge pass. Example: with the latitude range 1.0 to 2.0, a start latitude of 2.5 sets
        // valid to false.
        if(start.latitude > parent.boundRightUpLat || start.longitude> parent.boundRightUpLng){ valid=false; }
        if(start.latitude < parent.boundLeftDownLat || start.longitude< parent.boundLeftDownLng){ valid=false; }
        if(end.latitude > parent.boundRightUpLat || end.longitude> parent.boundRightUpLng){ valid=false; }
        if(end.latitude < parent.boundLeftDownLat || end.longitude< parent.boundLeftDownLng){ valid=false; }
        // When out of bounds, only a toast and a cleared subtitle result. No progress bar was
        // started, so there is nothing to stop.
        if(valid==false){
            Toast.makeText(parent, R.string.out_of_bounds, Toast.LENGTH_SHORT).show();
            parent.setSubTitle(null);
        }else{


            // When toggleAfiksh is checked, routing_time is treated as the departure time;
            // otherwise it is the arrival time. The Volley branch repeats the same choice as the
            // isDepartureTime flag.
            routing = new Routing(Routing.TravelMode.TRANSIT);

            if (viewHolder.toggleAfiksh.isChecked()) {
                routing.setDeparture_time(routing_time);
                Log.d("toggleAfiksh", "isChecked");
            } else {
                routing.setArrival_time(routing_time);
                Log.d("toggleAfiksh", "is not Checked");
            }

            // Builds the records saved as recent searches after a successful route. Type 3 means
            // address, 4 means stop and -1 means current location, the same codes the autocomplete
            // uses; AsyncDbInsertSearchResults skips type -1. The coordinates are the already
            // uncrossed start and end values, and the item id -100 matches the one given to
            // geocoded entries.
            SearchResults item_from = new SearchResults();
            item_from.setKeyword(departure.getLabel());
            if (departure.getInputType() == DirectionsInput.InputType.ADDRESS) {
                item_from.setType(3);
            }else if(departure.getInputType() == DirectionsInput.InputType.STOP){
                item_from.setType(4);
            }else if(departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION){
                item_from.setType(-1);
            }
            item_from.setItemId(-100);
            item_from.setLat(start.latitude);
            item_from.setLng(start.longitude);
            item_from.setKeywordSubTitle("");

            SearchResults item_to = new SearchResults();
            item_to.setKeyword(arrival.getLabel());
            if (arrival.getInputType() == DirectionsInput.InputType.ADDRESS) {
                item_to.setType(3);
            }else if(arrival.getInputType() == DirectionsInput.InputType.STOP){
                item_to.setType(4);
            }else if(arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION){
                item_to.setType(-1);
            }
            item_to.setItemId(-100);
            item_to.setLat(end.latitude);
            item_to.setLng(end.longitude);
            item_to.setKeywordSubTitle("");


            // Current-location endpoints get a localized label for the result screens and
            // analytics. This runs after item_from and item_to have copied the labels, so the
            // saved records keep the earlier text.
            if(arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION){
                arrival.setLabel(getResources().getString(R.string.at_your_location));
            }
            if(departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION){
                departure.setLabel(getResources().getString(R.string.at_your_location));
            }

            // The Volley branch has no start callback, so the progress bar starts here and both
            // the response and error listeners must stop it.
            if(ApplicationController.directionsEsavl) {
                parent.progressBar.progressiveStart();
                final EsavlDirectionsRequest request = new EsavlDirectionsRequest();
                Location p1 = new Location("p1");
                p1.setLatitude(start.latitude);
                p1.setLongitude(start.longitude);
                Location p2 = new Location("p2");
                p2.setLatitude(end.latitude);
                p2.setLongitude(end.longitude);

                request.setStart(p1);
                request.setEnd(p2);
                // The walk limit and method are fixed values picked by the two toggles: 300 or
                // 700, and 3 or 2. ptype is always 4, and isDepartureTime is 1 or 0 from
                // toggleAfiksh.
                if(togglemaxwalk.isChecked()){
                    request.setMaxwalk(300);
                } else{
                    request.setMaxwalk(700);
                }


                if(toggleType.isChecked()){
                    request.setMethod(3);
                } else{
                    request.setMethod(2);
                }
                request.setPtype(4);

                if(viewHolder.toggleAfiksh.isChecked()){
                    request.setIsDepartureTime(1);
                } else{
                    request.setIsDepartureTime(0);
                }

                // Analytics event labelled with both endpoint labels and the chosen method.
                GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Routing", "input", "from:" + departure.getLabel() + "-to" + arrival.getLabel() + "-" + String.valueOf(request.getMethod()));

                // The time goes onto the request before the URL is built from it, so it is part of
                // the query.
                request.setRouting_time(routing_time);
                String url = Api.getEsavlDirections(request);
                Log.d(TAG, "getEsavlDirections url "+url);

                // Request a string response from the provided URL.
                StringRequest req = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String res) {
                                // Display the response string.
                                Log.d(TAG, "Response is: "+res);

                                // Expects a JSON array with one object per segment. A missing
                                // required key makes getInt or getString throw JSONException,
                                // which takes the "not found" path below instead of opening
                                // results.
                                ArrayList<EsavlDirectionsResponseSegment> responses = new ArrayList<EsavlDirectionsResponseSegment>();
                                try {
                                    JSONArray array = new JSONArray(res);
                                    for(int i=0; i<array.length();i++){

                                        JSONObject obj = array.getJSONObject(i);
                                        EsavlDirectionsResponseSegment response = new EsavlDirectionsResponseSegment();

                                        response.setConn_type(obj.getInt("conn_type"));
                                        response.setDistance(obj.getInt("distance"));
                                        response.setSumdistance(obj.getInt("sumdistance"));
                                        response.setStepguide(obj.getString("stepguide"));
                                        response.setStopcode1(obj.getInt("stopcode1"));
                                        response.setStopcode2(obj.getInt("stopcode2"));

                                        // route_code and wait are optional. isNull is true both
                                        // for an absent key and for a JSON null, and in either
                                        // case the setter is not called.
                                        if(!obj.isNull("route_code"))
                                            response.setRoute_code(obj.getInt("route_code"));
                                        if(!obj.isNull("wait"))
                                            response.setWait(obj.getInt("wait"));

                                        Location from = new Location("from");
                                        // Coordinates arrive as strings that may use a comma as
                                        // the decimal separator, so commas become dots before
                                        // parsing. Example: "22,5" parses as 22.5. Fields ending
                                        // in _x are longitudes and _y are latitudes.
                                        from.setLongitude(Double.parseDouble(obj.getString("stepfrom_x").replace(",", ".")));
                                        from.setLatitude(Double.parseDouble(obj.getString("stepfrom_y").replace(",", ".")));
                                        response.setStepfrom(from);

                                        Location to = new Location("to");
                                        to.setLongitude(Double.parseDouble(obj.getString("stepto_x").replace(",", ".")));
                                        to.setLatitude(Double.parseDouble(obj.getString("stepto_y").replace(",", ".")));
                                        response.setStepto(to);

                                        responses.add(response);
                                    }

                                    // At least one segment means success: save both endpoints to
                                    // recent searches, wrap the request and segments in an
                                    // EsavlDirectionsResponse, and open the directions screen.
                                    if(responses.size()>0) {

                                        AsyncDbInsertSearchResults asyncTask = new AsyncDbInsertSearchResults(parent, item_from, item_to);
                                        WeakReference<AsyncDbInsertSearchResults> asyncDbInsertSearchResults = new WeakReference<AsyncDbInsertSearchResults>(asyncTask);
                                        asyncTask.execute();

                                        EsavlDirectionsResponse resp = new EsavlDirectionsResponse();
                                        resp.setRequest(request);
                                        resp.setSegments(responses);
                                        // initData runs before the response is put in the intent,
                                        // so the receiving activity gets the prepared object.
                                        resp.initData();

                                        //Send to Activity
                                        Intent routing_intent = new Intent(parent.getApplicationContext(), ActivityEsavlRoutingDirections.class);
                                        routing_intent.putExtra("route_from", departure.getLabel());
                                        routing_intent.putExtra("route_to", arrival.getLabel());
                                        routing_intent.putExtra("resultAsJson", resp);
                                        startActivity(routing_intent);
                                        parent.setSubTitle(null);
                                    } else {
                                        // An empty array counts as no route. The subtitle says so,
                                        // an analytics event is logged, and no activity is
                                        // started.
                                        parent.setSubTitle(getResources().getString(R.string.not_found_routes));
                                        GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Routing", "noResults", "from:" + departure.getLabel() + "-to:" + arrival.getLabel() + "-" + String.valueOf(request.getMethod()));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    parent.setSubTitle(getResources().getString(R.string.not_found_routes));
                                    GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Routing", "noResults-Exception-JSONException", "from:" + departure.getLabel() + "-to:" + arrival.getLabel() + "-" + String.valueOf(request.getMethod()));
                                }
                                // Runs after both the success path and the JSONException path, so
                                // the progress bar stops in either case.
                                parent.progressBar.progressiveStop();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure. It stops the progress bar and reports the route
                        // as not found, just like an empty result.
                        Log.d(TAG, "That didn't work!"+error.toString());
                        parent.progressBar.progressiveStop();
                        parent.setSubTitle(getResources().getString(R.string.not_found_routes));
                        GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Routing", "noResults-Exception-onErrorResponse", "from:" + departure.getLabel() + "-to:" + arrival.getLabel() + "-" + String.valueOf(request.getMethod()));
                    }
                });

                // Add the request to the RequestQueue.
                req.setTag(TAG);
                // The queue comes from a singleton built from the activity. The TAG set just above
                // lets onDestroy cancel this request.
                volleyRequestSingletton.getInstance(getActivity()).addToRequestQueue(req);
            }else{
                // Transit path through the Routing library. Its listener starts the progress bar
                // and subtitle in onRoutingStart and stops them on failure or success.
                GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Routing", "input", "from:" + departure.getLabel() + "-to:" + arrival.getLabel());
                routing.registerListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure() {
                        parent.progressBar.progressiveStop();
                        parent.setSubTitle(getResources().getString(R.string.calculating_route_failed));
                    }

                    @Override
                    public void onRoutingStart() {
                        parent.progressBar.progressiveStart();
                        parent.setSubTitle(getResources().getString(R.string.calculating_route));
                    }

                    @Override
                    public void onRoutingSuccess(List<PolylineOptions> mPolyOptions, List<Route> routes, String resultAsJson) {

                        parent.progressBar.progressiveStop();
                        Log.d(dTag, "Success");

                        // Once routing has been cancelled, which onPause does, late results are
                        // dropped so no activity starts from a paused fragment.
                        if(!routing.isCancelled()) {
                            if (routes.size() > 0) {
                                AsyncDbInsertSearchResults asyncTask = new AsyncDbInsertSearchResults(parent, item_from, item_to);
                                WeakReference<AsyncDbInsertSearchResults> asyncDbInsertSearchResults = new WeakReference<AsyncDbInsertSearchResults>(asyncTask);
                                asyncTask.execute();

                                //Send to Activity
                                Intent routing_intent = new Intent(parent.getApplicationContext(), ActivityRoutingSuggestions.class);
                                routing_intent.putExtra("route_from", departure.getLabel());
                                routing_intent.putExtra("route_to", arrival.getLabel());
                                // The raw JSON string from the library is forwarded to
                                // ActivityRoutingSuggestions, which handles the parsing.
                                routing_intent.putExtra("resultAsJson", resultAsJson);
                                startActivity(routing_intent);
                                // Slide animation for the move to the suggestions screen. It is
                                // applied on the host right after startActivity.
                                parent.overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
                                parent.setSubTitle(null);
                            } else {
                                parent.setSubTitle(getResources().getString(R.string.not_found_routes));
                                GoogleAnalyticsHelper.trackEvent(((ApplicationController) getActivity().getApplication()).getAppTracker(), "Routing", "noResults", "from:" + departure.getLabel() + "-to:" + arrival.getLabel());
                            }
                        }
                    }
                });
                // Starts the asynchronous request. The listener registered above gets the
                // callbacks.
                routing.execute(start, end);
            }
        }
    }

    /**
     * Needs rootView, the injected views and parent to be set, so it runs from onCreateView after
     * inflation. It fills viewHolder, wires every input listener and makes sure searchResults gets
     * loaded. setupDirectionsElements relies on the fields set here.
     */
    public void setupUIElements(){


        // Only the input panel for the active backend stays visible. The walk and type toggles sit
        // in the other container.
        if(ApplicationController.directionsEsavl) {
            google_input_container.setVisibility(View.GONE);
            textView16.setVisibility(View.GONE);
        }else{
            esavl_input_container.setVisibility(View.GONE);
        }

        // Changing the icon replaces the compound drawable, so it is tinted again with the project
        // color after each change.
        toggleType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    toggleType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_device_access_time,0,0,0);
                }else{
                    toggleType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_distance1,0,0,0);
                }
                MyUtils.fillColorViewItem(toggleType, parent.getResources().getColor(R.color.project_color));
            }
        });

        MyUtils.fillColorViewItem(togglemaxwalk, parent.getResources().getColor(R.color.project_color));


        // These views are looked up by id instead of injected, so they exist only after this
        // method has run.
        viewHolder.find_directions = (Button)rootView.findViewById(R.id.find_directions);
        viewHolder.routingInputArrival = (ClearableAutoCompleteTextView)rootView.findViewById(R.id.input_arrival);
        viewHolder.routingInputDeparture = (ClearableAutoCompleteTextView)rootView.findViewById(R.id.input_departure);
        viewHolder.toggleAfiksh = (ToggleButton)rootView.findViewById(R.id.toggleAfiksh);
        MyUtils.fillColorViewItem(viewHolder.toggleAfiksh, parent.getResources().getColor(R.color.project_color));
        AutofitHelper.create(viewHolder.routingInputArrival);
        AutofitHelper.create(viewHolder.routingInputDeparture);
        viewHolder.swap_input = (ImageButton)rootView.findViewById(R.id.swap_input);

        // Hides the keyboard from both fields. It refuses the search when both endpoints are
        // current location. Otherwise it starts getCurrentPosition, which leads to initRouting
        // once both points are known.
        viewHolder.find_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewHolder.routingInputDeparture.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(viewHolder.routingInputArrival.getWindowToken(), 0);

                if (departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION && arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
                    Toast.makeText(parent, R.string.same_input_location, Toast.LENGTH_LONG).show();
                }else{
                    asyncTask = new getCurrentPosition(parent);
                    asyncDbGetLocation = new WeakReference<getCurrentPosition>(asyncTask);
                    asyncTask.execute();
                }
            }
        });

        // Swaps the two objects and then resets their input points, so setInputData gives each
        // field the correct "from" or "to" prefix.
        viewHolder.swap_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectionsInput temp = arrival;
                arrival=departure;
                departure=temp;
                departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
                arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
                setInputData(viewHolder.routingInputDeparture, departure);
                setInputData(viewHolder.routingInputArrival, arrival);
            }
        });

        viewHolder.trip_time = (Button)rootView.findViewById(R.id.trip_time);
        viewHolder.trip_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });



        // Each field has its own adapter holding a reference to that field, which getView reads to
        // decide whether to highlight. The adapters use the application context.
        AutoCompleteAdapter routingInputArrivalAdapter = new AutoCompleteAdapter(getActivity().getApplicationContext(), android.R.id.text1, viewHolder.routingInputArrival);
        final AutoCompleteAdapter routingInputDepartureAdapter = new AutoCompleteAdapter(getActivity().getApplicationContext(), android.R.id.text1, viewHolder.routingInputDeparture);
        viewHolder.routingInputArrival.setAdapter(routingInputArrivalAdapter);
        viewHolder.routingInputDeparture.setAdapter(routingInputDepartureAdapter);

        // Shows the dropdown 300 ms after the field gains focus, so the suggestions for the
        // current text, such as recent searches when it is empty, appear without typing. The
        // progress bar is started and stopped at once.
        viewHolder.routingInputDeparture.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b==true){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            viewHolder.routingInputDeparture.showDropDown();
                            parent.progressBar.progressiveStart();
                            parent.progressBar.progressiveStop();
                        }
                    }, 300);
                }
            }
        });

        // Reads the clicked entry from the adapter's current filtered list and copies its keyword
        // into departure's label. Types other than 3 and 4 change only the label and leave the
        // input type and location as they were.
        viewHolder.routingInputDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id) {
                SearchResults item = (SearchResults)viewHolder.routingInputDeparture.getAdapter().getItem(position);
                departure.setLabel(item.getKeyword());

                // Stop entries are matched by keyword against searchResults, and the first equal
                // keyword wins. If no entry has a Stops object, departure falls back to
                // CURRENT_LOCATION and the field is cleared. Stop coordinates are stored crossed,
                // which initRouting reverses.
                if (item.getType() == 4) {
                    departure.setInputType(DirectionsInput.InputType.STOP);
                    //Stops have not id long, find by keyword (start with busstops have priority)
                    for(SearchResults sr : getSearchResults()){
                        if(sr.getKeyword().compareTo(item.getKeyword())==0){
                            item = sr;
                            break;
                        }
                    }
                    Stops s = (Stops) item.getObj();
                    if(s!=null) {
                        Location l = new Location("");
                        l.setLongitude(s.getSTOP_LAT());
                        l.setLatitude(s.getSTOP_LNG());
                        departure.setLocation(l);
                    } else{
                        departure.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
                        viewHolder.routingInputDeparture.setText("");

                    }
                } else if (item.getType() == 3) {
                    departure.setInputType(DirectionsInput.InputType.ADDRESS);
                    Location l = new Location("");
                    l.setLatitude(item.getLat());
                    l.setLongitude(item.getLng());
                    departure.setLocation(l);
                }
                setInputData(viewHolder.routingInputDeparture, departure);
            }
        });

        viewHolder.routingInputArrival.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b==true){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            viewHolder.routingInputArrival.showDropDown();
                            parent.progressBar.progressiveStart();
                            parent.progressBar.progressiveStop();
                        }
                    }, 300);
                }
            }
        });

        // Same handling as the departure field, applied to arrival. The parameter named parent
        // hides the activity field inside this method; the body uses neither.
        viewHolder.routingInputArrival.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResults item = (SearchResults)viewHolder.routingInputArrival.getAdapter().getItem(position);
                arrival.setLabel(item.getKeyword());
                if (item.getType() == 4) {
                    arrival.setInputType(DirectionsInput.InputType.STOP);
                    //Stops have not id long, find by keyword (start with busstops have priority)
                    for(SearchResults sr : getSearchResults()){
                        if(sr.getKeyword().compareTo(item.getKeyword())==0){
                            item = sr;
                            break;
                        }
                    }
                    Stops s = (Stops) item.getObj();
                    if(s!=null) {
                        Location l = new Location("");
                        l.setLongitude(s.getSTOP_LAT());
                        l.setLatitude(s.getSTOP_LNG());
                        arrival.setLocation(l);
                    }else{
                        arrival.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
                        viewHolder.routingInputArrival.setText("");
                    }
                } else if (item.getType() == 3) {
                    arrival.setInputType(DirectionsInput.InputType.ADDRESS);
                    Location l = new Location("");
                    l.setLatitude(item.getLat());
                    l.setLongitude(item.getLng());
                    arrival.setLocation(l);
                }
                setInputData(viewHolder.routingInputArrival, arrival);
            }
        });

        // Clearing resets the endpoint to a new current-location input. setInputData then empties
        // the text so the hint shows.
        viewHolder.routingInputArrival.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                arrival = new DirectionsInput();
                arrival.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
                arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
                setInputData(viewHolder.routingInputArrival, arrival);
            }
        });

        viewHolder.routingInputDeparture.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                departure = new DirectionsInput();
                departure.setInputType(DirectionsInput.InputType.CURRENT_LOCATION);
                departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
                setInputData(viewHolder.routingInputDeparture, departure);
            }
        });

        // Reuses the host activity's cached search list when it exists. Otherwise it loads from
        // the database behind a progress dialog, and until that finishes the filters see the empty
        // list set in onPreExecute.
        if(parent.getSearchResults()!=null){
            searchResults=parent.getSearchResults();
        }else {
            AsyncDbSearchResults asyncTask = new AsyncDbSearchResults(parent);
            WeakReference<AsyncDbSearchResults> asyncDbSearchResults = new WeakReference<AsyncDbSearchResults>(asyncTask);
            asyncTask.execute();
        }
    }

    /**
     * Holds the fragment's own views. It is separate from the per-row ViewHolder inside
     * AutoCompleteAdapter.
     */
    ViewHolder viewHolder = new ViewHolder();
    private class ViewHolder {
        Button find_directions;
        ToggleButton toggleAfiksh;
        Button trip_time;
        ImageButton swap_input;
        ClearableAutoCompleteTextView routingInputArrival;
        ClearableAutoCompleteTextView routingInputDeparture;
    }

    /**
     * Stops the transit routing and the location task while the fragment is paused. Volley
     * requests stay queued until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(routing!=null)
            routing.cancel(true);
        if(asyncTask!=null)
            asyncTask.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any Volley request still queued under this fragment's tag.
        volleyRequestSingletton.getInstance(getActivity()).cancel(TAG);
    }

    /**
     * Writes both trip endpoints to the recent-search table off the UI thread. It then reloads the
     * recent list into parent.recentSearchResults, which the autocomplete shows when a field is
     * empty. The database handle is closed only if the task is cancelled.
     */
    private class AsyncDbInsertSearchResults extends AsyncTask<Object, String, String> {
        private DatabaseManager db;
        //This will be a weak reference to the in calling activity
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        SearchResults item;
        SearchResults item2;
        Context context;
        String SearchBoxText;


        /**
         * item is the departure record and item2 the arrival record built in initRouting.
         */
        private AsyncDbInsertSearchResults(ActivityHome activity, SearchResults item, SearchResults item2) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(activity);
            this.item = item;
            this.item2 = item2;
            this.context = activity;
        }

        @Override
        protected void onPreExecute() {
            // The database manager is fetched on the UI thread before the background work starts.
            db = DatabaseManager.getInstance(getActivity().getApplicationContext());
        }

        @Override
        protected String doInBackground(Object... params) {
            // Current-location entries, type -1, are not saved, so only addresses and stops become
            // recent searches.
            if(item.getType()!=-1) {
                db.insertSearchRecent(item);
            }
            if(item2.getType()!=-1) {
                db.insertSearchRecent(item2);
            }
            // The host's recent list is replaced from the background thread with a fresh read,
            // which includes the rows just inserted.
            parent.recentSearchResults = db.getSearchRecent();

            return "Executed";
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled(String s) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Loads every searchable item from the database into the fragment's searchResults behind a
     * cancellable progress dialog. The dialog is dismissed when loading finishes.
     */
    private class AsyncDbSearchResults extends AsyncTask<Object, String, String> {
        private DatabaseManager db;
        //This will be a weak reference to the in calling activity
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        Context context;
        private AsyncDbSearchResults(ActivityHome activity) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(parent);
            this.context = activity;

        }

        @Override
        protected void onPreExecute() {
            db = DatabaseManager.getInstance(context.getApplicationContext());

            // An empty list is set before loading starts, so filters and click handlers run over
            // nothing rather than over null while the query is pending.
            searchResults = new ArrayList<SearchResults>();

            pDialog = new SweetAlertDialog(parent, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.project_color));
            pDialog.setContentText(getResources().getString(R.string.please_wait));
            pDialog.setTitleText(getResources().getString(com.paging.listview.R.string.loading));
            pDialog.setCancelable(true);
            pDialog.show();

        }
        @Override
        protected String doInBackground(Object... params) {
            // The list reference is replaced from the background thread once the query returns.
            searchResults=db.getSearchResults();
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.cancel();
        }

        @Override
        protected void onCancelled(String s) {
            if (db != null) {
                db.close();
            }
        }
    }

    //Time Picker Dialog
    private void showTimeDialog() {
        // Opens a time picker set to the current time, in 24-hour or 12-hour style to match the
        // device setting. Choosing a time updates the button label and routing_time.
        Calendar c = Calendar.getInstance();
        tpd = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view,
                                          int hourOfDay, int minute) {
                        // Zero-pads both parts with a trailing space. Example: 9:05 becomes "09:05
                        // ".
                        viewHolder.trip_time.setText((hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
                                + ":"
                                + (minute < 10 ? "0" + minute : minute)
                                + " ");
                        view.setCurrentHour(hourOfDay);
                        view.setCurrentMinute(minute);
                        // The parse result is discarded. A ParseException skips the update, so
                        // routing_time keeps its previous value.
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
                            sdf.parse(viewHolder.trip_time.getText().toString());
                            Calendar calendar = Calendar.getInstance();
                            // Keeps today's date and sets the chosen hour and minute with zero
                            // seconds. Milliseconds are not reset, but dividing by 1000 drops
                            // them. A time earlier than now still stays on today.
                            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
                            long startTime = calendar.getTimeInMillis();
                            routing_time = startTime/1000;
                        }
                        catch (ParseException e) {

                        }
                    }
                }, c
                .get(Calendar.HOUR_OF_DAY), c
                .get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        tpd.show();
    }

    /**
     * Resets both endpoints to current location and empty fields. If the host was opened with
     * startAtFragment 4 and a "stop" extra, it then fills arrival with that stop.
     */
    public void setupDirectionsElements(){

        departure = new DirectionsInput();
        departure.setInputType(DirectionsInput.InputType.CURRENT_LOCATION); departure.setInputPoint(DirectionsInput.InputPoint.DEPARTURE);
        setInputData(viewHolder.routingInputDeparture, departure);

        arrival = new DirectionsInput();
        arrival.setInputType(DirectionsInput.InputType.CURRENT_LOCATION); arrival.setInputPoint(DirectionsInput.InputPoint.ARRIVAL);
        setInputData(viewHolder.routingInputArrival, arrival);

        //Check tha an Intent extras is populated
        Bundle b = parent.getIntent().getExtras();
        if(b!=null && b.getInt("startAtFragment",0) == 4) {
            Stops stops  = (Stops) b.get("stop");
            if(stops!=null) {
                arrival.setInputType(DirectionsInput.InputType.STOP);
                // The label shows the stop description with its id in brackets. The coordinates
                // are crossed the same way as in the stop click handlers.
                arrival.setLabel(stops.getSTOP_DESCR()+" ("+stops.getSTOP_ID()+")");
                Location l = new Location("");
                l.setLongitude(stops.getSTOP_LAT());
                l.setLatitude(stops.getSTOP_LNG());
                arrival.setLocation(l);
                setInputData(viewHolder.routingInputArrival, arrival);
            }
            // The marker is set to -1 and written back into the intent, so a later view recreation
            // does not fill in the stop again.
            b.putInt("startAtFragment", -1);
            parent.getIntent().putExtras(b);
        }
    }

    /**
     * A current-location input shows an empty field so the hint is visible. Otherwise the label
     * gets the localized "to" or "from" prefix and ": ". An input with no input point leaves the
     * text unchanged.
     */
    public void setInputData(ClearableAutoCompleteTextView textView, DirectionsInput input){
        if(input.getInputType()== DirectionsInput.InputType.CURRENT_LOCATION){
            textView.setText(null);
        } else{
            if(input.getInputPoint()== DirectionsInput.InputPoint.ARRIVAL) {
                textView.setText(getResources().getString(R.string.input_to)+": "+input.getLabel());
            }else if(input.getInputPoint()== DirectionsInput.InputPoint.DEPARTURE) {
                textView.setText(getResources().getString(R.string.input_from)+": "+input.getLabel());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation and injection must come first, because setupUIElements uses both rootView and
        // the injected toggles.
        rootView = inflater.inflate(R.layout.fragment_routing_input, container, false);
        ButterKnife.inject(this, rootView);

        // Assumes the host is an ActivityHome; another host would throw ClassCastException here.
        parent = (ActivityHome) getActivity();

        // setupUIElements fills viewHolder, which setupDirectionsElements then writes into, so the
        // order matters.
        this.setupUIElements();
        this.setupDirectionsElements();

        // Without a network connection a swipe-dismissable card appears for up to 600000 ms, which
        // is ten minutes. Its button listener does nothing.
        if (!MyUtils.getInstance(getActivity()).isNetworkAvailable(getActivity())) {
            SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.BUTTON);
            superCardToast.setDuration(600000);
            superCardToast.setSwipeToDismiss(true);
            superCardToast.setText(getResources().getString(R.string.no_internet_fragment_home));
            superCardToast.setButtonIcon(SuperToast.Icon.Dark.EXIT, "Ανανέωση");
            superCardToast.setOnClickWrapper(new OnClickWrapper("supercardtoast",
                    new SuperToast.OnClickListener() {
                        @Override
                        public void onClick(View view, Parcelable token) {
                        }
                    }
            ));
            superCardToast.show();
        }

        //on create check if the Activity has intent for launcing the specific View
        Uri data = this.getActivity().getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            String s1 = params.get(0);
        }

        return rootView;
    }



    @Override
    public void onAttach(Activity activity) {
        // Tells ActivityHome which section is attached, using the number stored by newInstance.
        // Without those arguments getArguments() is null here.
        super.onAttach(activity);
        ((ActivityHome) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getActivity().getMenuInflater().inflate(R.menu.fragmentroutinginput, menu);
        MyUtils.fillColorMenu(menu, getActivity().getResources().getColor(R.color.whitedGrey));
        this.menu=menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Makes sure both endpoints have a location before routing. onPreExecute clears the stored fix
     * for current-location endpoints and asks MyLocation for a new one. doInBackground waits until
     * both locations are non-null. onPostExecute then reports a missing fix or calls initRouting.
     */
    private class getCurrentPosition extends AsyncTask<Object, String, String> {
        //This will be a weak reference to the in calling activity
        private WeakReference<ActivityHome> activityWeakRef;
        ApplicationController appControl;
        Context context;
        Location temp;

        private getCurrentPosition(ActivityHome activity) {
            activityWeakRef = new WeakReference<ActivityHome>(activity);
            appControl = ApplicationController.getInstance(parent.getApplicationContext());
            this.context = activity;

        }

        @Override
        protected void onPreExecute() {
            parent.progressBar.progressiveStart();

            // Old fixes are cleared so the wait below cannot finish early on a stale location.
            if(departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION)
                departure.setLocation(null);
            if(arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION)
                arrival.setLocation(null);

            // The single bar is a non-short-circuit or. Both comparisons have no side effects, so
            // it behaves like ||.
            if((departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) | (arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION)) {
                parent.setSubTitle(getResources().getString(R.string.searching_location));
                final MyLocation myLocation = new MyLocation();
                myLocation.getLocation(getActivity().getApplicationContext(), new MyLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location loc) {
                        // A null result becomes a placeholder Location carrying the extra
                        // notFound=true. That ends the wait in doInBackground and lets
                        // onPostExecute tell it apart from a real fix.
                        if(loc==null){
                            loc = new Location("notFound");
                            Bundle b = new Bundle();
                            b.putBoolean("notFound",true);
                            loc.setExtras(b);
                        }
                        // Only one endpoint can be current location here, because the find button
                        // rejects the case where both are. So the fix goes to departure first,
                        // otherwise to arrival.
                        if (departure.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
                            departure.setLocation(loc);
                        } else if (arrival.getInputType() == DirectionsInput.InputType.CURRENT_LOCATION) {
                            arrival.setLocation(loc);
                        }
                    }
                } );
            }
        }

        @Override
        protected String doInBackground(Object... params) {

            // Polls until the location callback has filled both endpoints. Non-current endpoints
            // already received a location when they were selected.
            while(departure.getLocation()==null){
            }
            while(arrival.getLocation()==null){
            }

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Checks departure before arrival, and either placeholder shows the same toast.
            // Routing starts only when both fixes are real.
            parent.progressBar.progressiveStop();
            if(departure.getLocation().getExtras()!=null && departure.getLocation().getExtras().getBoolean("notFound")){
                Toast.makeText(parent, R.string.cannot_find_location, Toast.LENGTH_LONG).show();
            }else if(arrival.getLocation().getExtras()!=null && arrival.getLocation().getExtras().getBoolean("notFound")){
                Toast.makeText(parent, R.string.cannot_find_location, Toast.LENGTH_LONG).show();
            }else{
                initRouting();
            }
        }

        @Override
        protected void onCancelled(String s) {
            // Runs when onPause cancels the task, so the progress bar started in onPreExecute is
            // stopped.
            parent.progressBar.progressiveStop();
        }
    }

    /**
     * Dropdown source for one input field. It keeps its own mData, which each filter pass
     * replaces. getFilter returns a new Filter every time it is called.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<SearchResults> implements Filterable {
        private LayoutInflater mInflater = null;
        private List<SearchResults> mData = new ArrayList<SearchResults>();
        private String searchString;
        List<Address> addressList;
        Geocoder mGeocoder;
        AutoCompleteTextView autoCompleteTextView;
        Context context;

        public AutoCompleteAdapter(Context context, int textViewResourceId, AutoCompleteTextView dropDown) {
            super(context, textViewResourceId);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGeocoder = new Geocoder(context);
            this.autoCompleteTextView=dropDown;
            this.context=context;
        }

        @Override
        public int getCount() {
            // Guards against a null list, so the dropdown reports zero rows instead of throwing.
            return mData!=null ? mData.size() : 0;
        }

        @Override
        public SearchResults getItem(int index) {
            return mData.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter myFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    //Invoked in a worker thread to filter the data according to the constraint.
                    FilterResults filterResults = new FilterResults();
                    // A null or empty constraint shows recent searches. Text of one or two
                    // characters gives an empty list. Longer text searches the stored items and
                    // the geocoder.
                    if(constraint != null && constraint.toString().compareTo("")!=0) {
                        ArrayList<SearchResults> filteredList = new ArrayList<>();
                        // The trimmed text is kept for getView's highlighting, but the length
                        // check uses the untrimmed constraint. Example: "  a" has length 3 and
                        // passes, even though the search string is "a".
                        searchString = constraint.toString().trim();

                        try {
                            if (constraint.length() > 2) {
                                //show the matching search results
                                for(SearchResults sr : getSearchResults()){
                                    // Stored items of type 2 are never offered. The others match
                                    // through the host's contains helper.
                                    if(sr.getType()!=2 && sr.getKeyword()!=null && parent.myUtils.contains(sr.getKeyword(), searchString)) {
                                        filteredList.add(sr);
                                    }
                                }

                                addressList = new ArrayList<Address>();
                                if (MyUtils.getInstance(context).isNetworkAvailable(context)) {
                                    // Asks for at most five addresses inside the host's bounding
                                    // box, and only when a network is available. Otherwise the
                                    // list stays empty.
                                    addressList = mGeocoder.getFromLocationName(searchString, 5,
                                            parent.boundLeftDownLat,
                                            parent.boundLeftDownLng,
                                            parent.boundRightUpLat,
                                            parent.boundRightUpLng
                                    );
                                }
                                // Each address becomes a type 3 entry with the same item id -100
                                // used for routed endpoints, so the click handlers treat it as an
                                // address.
                                for (Address ad : addressList) {
                                    SearchResults sr = new SearchResults();
                                    sr.setKeyword(parent.myUtils.createFormattedAddressFromAddress(ad));
                                    sr.setType(3);
                                    sr.setObj(ad);
                                    sr.setLng(ad.getLongitude());
                                    sr.setLat(ad.getLatitude());
                                    sr.setItemId(-100);
                                    sr.setKeywordSubTitle("");
                                    filteredList.add(sr);
                                }
                            }
                        } catch (Exception e) {
                            Log.d("myException", String.valueOf(e.getMessage()));
                        }
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }else{
                        ArrayList<SearchResults> filteredList = new ArrayList<SearchResults>();
                        //load recent seaches
                        for(SearchResults rece : parent.recentSearchResults){
                            if(rece.getType()!=2)
                                filteredList.add(rece);
                        }

                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                    //Invoked in the UI thread to publish the filtering results in the user interface.
                    mData = (List<SearchResults>) results.values;

                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }

                }};

            return myFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent2) {
            // Rows are reused through the tag holder, so the inflate and lookup work happens once
            // per recycled view.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.search_item, parent2, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                AutofitHelper.create(holder.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchResults item = mData.get(position);


            String text=item.getKeyword();
            holder.title.setText(text);


            // Highlights only while the field has text. The span starts at the index the host's
            // containsIndex helper returns and covers searchString's length. Example: "Main
            // Street" with "street" at index 5 highlights characters 5 to 11. Any exception leaves
            // the plain title.
            if(autoCompleteTextView!=null && autoCompleteTextView.getText().toString().compareTo("")!=0) {
                try {
                    int sratIndex = parent.myUtils.containsIndex(text, searchString);

                    if (sratIndex != -1) {
                        holder.spanText = Spannable.Factory.getInstance().newSpannable(text);
                        holder.spanText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.yellow_light)), sratIndex, sratIndex + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.title.setText(holder.spanText);
                    }
                } catch (Exception e) {
                }
            }

            // Icon by type code: 4 or 0 get the bus icon, 1 or 3 the offline icon, 2 the route
            // icon, and any other type a transparent drawable. Every icon is then tinted with the
            // project color.
            if(item.getType()==4 || item.getType()==0){
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic__bus_icon04));
            }else if(item.getType()==1 ||item.getType()==3) {
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_make_available_offline));
            }else if(item.getType()==2){
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.ic_route_path_bus13));
            }else{
                holder.img.setImageDrawable(getResources().getDrawable(R.drawable.transparent));
            }
            holder.img.setColorFilter( getResources().getColor(R.color.project_color));
            return convertView;
        }

        /**
         * Per-row cache stored in the row's tag. spanText keeps the last highlighted title built
         * for that row.
         */
        public class ViewHolder {
            public TextView title;
            public Spannable spanText;
            public ImageView img;
        }
    }
}
