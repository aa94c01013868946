/*
 * Draws one directions result on a MapView, with a marker at each segment's start plus a
 * destination marker after the last segment, and pairs the map with a ViewPager holding one detail
 * fragment per segment. The two stay in step both ways: tapping a segment marker turns the pager
 * to its index through markerMap, and selecting a page pans the map to the marker at the same
 * index in nodesMarkers. onCreate reads the extras and builds the pager in setupElement, then
 * obtains the map and its listeners, and only then places markers, because setupResultToMap needs
 * both response and mapCont.
 */
package fenteza.transport.app.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;
import fenteza.transport.app.ui.activity.base.BaseActivity;
import fenteza.transport.app.ui.fragment.FraEsavlDirectionsMapSegment;

import utils.GoogleAnalyticsHelper;
import utils.GoogleMapV2Controller;
import utils.MyUtils;
import utils.WrapContentHeightViewPager;

public class ActivityEsavlRoutingDirectionsMap extends BaseActivity {
    Bundle bundle;
    GoogleMapV2Controller mapCont;
    private MapView mMapView;
    public Menu menu;
    ViewHolder viewHolder;
    EsavlDirectionsResponse response;
    String resultAsJson;
    int position;

    AdapterListViewTransitRouteSegments mAdapter;
    private GoogleMap mMap;

    List<Marker> nodesMarkers;
    List<Polyline> routePolyline;
    int currentSegments;
    List<LatLng> latLngs;
    /**
     * Maps each segment-start marker to its zero-based segment index, which is also its pager
     * page; the destination marker has no entry.
     */
    private HashMap<Marker, Integer> markerMap = new HashMap<Marker, Integer>();
    private WrapContentHeightViewPager _mViewPager;
    private AdapterViewpagerDirectMapSegm _adapter;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routing_directions_map);
        bundle = getIntent().getExtras();
        GoogleAnalyticsHelper.sendScreenName(((ApplicationController) getApplication()).getAppTracker(), "View~ESAVLRoutingDirectionsMap");

        MapsInitializer.initialize(this);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        setupElement();
        setUpMapIfNeeded();
        // If getMap returns null, no markers are placed and mapCont stays null; the pager still
        // works because onPageSelected checks mapCont.
        if (mMap != null)
            setupResultToMap();
    }


    private void setUpMap() {
        mapCont = new GoogleMapV2Controller(mMap, getWindowManager()
                .getDefaultDisplay());

        mMap.setMyLocationEnabled(true);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                Integer index = markerMap.get(marker);

                if (index != null) {
                    // Animated page turn; selecting the page also fires onPageSelected, which pans
                    // the map back to this same marker.
                    _mViewPager.setCurrentItem(index, true);
                }

                // Returning true consumes the tap, so the map neither opens the info window with
                // the step guide nor moves the camera by itself.
                return true;
            }


        });

    }

    private void setupResultToMap() {
        nodesMarkers = new ArrayList<Marker>();

        latLngs = new ArrayList<LatLng>();
       // i counts segments from 1, so i-1 is the segment index, and i equal to the segment count
       // marks the last one.
       int i=0;
        for (EsavlDirectionsResponseSegment item : response.getSegments()) {

            i++;
            MarkerOptions start_step = new MarkerOptions()
                    .title(item.getStepguide())
                    .snippet(null)
                    .position(
                            mapCont.getLatLng(item.getStepfrom()));

            MarkerOptions end_step = new MarkerOptions().position(mapCont.getLatLng(item.getStepto()));

            // Connection type 1 gets the ic_bus9 icon, type 2 the walking icon, and any other
            // value the default marker.
            if (item.getConn_type() == 1) {
                start_step.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_bus9));
            } else if (item.getConn_type() == 2) {
                start_step.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_1413901007_walking_256));
            }

            Marker m = mMap.addMarker(start_step);
            nodesMarkers.add(m);
            markerMap.put(m, i-1);
            latLngs.add(start_step.getPosition());
            // Example: with three segments, start markers get indices 0, 1 and 2, and a fourth
            // marker is added at the third segment's end, so nodesMarkers holds one entry more
            // than there are pages. An empty segment list places no markers at all.
            if (i==response.getSegments().size()) {
                end_step.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_27_512_dark_blue));
                nodesMarkers.add(mMap.addMarker(end_step));
                latLngs.add(end_step.getPosition());
            }

        }

        // Fits the camera to every start point and the destination; panMapTo runs here as soon as
        // the markers exist.
        mapCont.panMapTo(latLngs);

    }

    @Override
    public void onPause() {
        super.onPause();
        // mMapView is assigned in onCreate before any lifecycle callback after it, so these
        // forwards do not null-check it.
        mMapView.onPause();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = mMapView.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }


    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void setupElement() {

        viewHolder = new ViewHolder();

        viewHolder.transit_routes = (ListView) findViewById(R.id.transit_routes);

        // Bundle.getInt returns 0 when "item" or "currentSegments" is absent, so the pager then
        // opens at the first segment.
        position = bundle.getInt("item");
        currentSegments = bundle.getInt("currentSegments");
        response = (EsavlDirectionsResponse) bundle.get("resultAsJson");

        // setUpView needs response for the page count and currentSegments for the first page, so
        // both are read before it runs.
        setUpView();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_routing_suggestions, menu);
        MyUtils.fillColorMenu(menu,getResources().getColor(R.color.project_color));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        } else if (id == android.R.id.home) {

            this.onBackPressed();

        } else {
            // After ActivityHome is started, control still reaches super.onOptionsItemSelected,
            // whose result is returned.
            if (id == R.id.home) {

                this.startActivity(new Intent(
                        getApplicationContext(),ActivityHome.class).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Moves the pager without animation; the resulting page change also pans the map through
     * onPageSelected.
     */
    public void switchTab(int tab) {
        _mViewPager.setCurrentItem(tab);
    }

    private void setUpView() {

        _mViewPager = (WrapContentHeightViewPager) findViewById(R.id.viewPager);
        // The adapter reads response from the enclosing activity, so response must be set before
        // setAdapter asks it for getCount.
        _adapter = new AdapterViewpagerDirectMapSegm(
           getApplicationContext(), getFragmentManager());
        _mViewPager.setAdapter(_adapter);
        // The listener is attached after the initial page is set, so the first selection does not
        // pan the map; setupResultToMap fits the whole route instead.
        _mViewPager.setCurrentItem(currentSegments, true);
        _mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // mapCont and nodesMarkers are both assigned only when the map was
                        // obtained, so this check also keeps nodesMarkers from being read while
                        // null.
                        if (mapCont != null)
                            mapCont.panMapTo(nodesMarkers.get(position));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }
                });
    }


    private class ViewHolder {
        ListView transit_routes;

    }


    /**
     * Builds one fragment per segment on demand; each fragment gets a single-element list with its
     * own segment plus the full response.
     */
    private class AdapterViewpagerDirectMapSegm extends FragmentStatePagerAdapter {
        private Context _context;

        public AdapterViewpagerDirectMapSegm(Context context,
                                             FragmentManager fm) {
            super(fm);
            // Receives the application context from setUpView and passes it on to every fragment
            // created in getItem.
            this._context = context;
        }

        @Override
        public Fragment getItem(int position) {

            Log.d("getItem", String.valueOf(position));
            List<EsavlDirectionsResponseSegment> segments = new ArrayList<EsavlDirectionsResponseSegment>();
            segments.add(response.getSegments().get(position));
            return FraEsavlDirectionsMapSegment.newInstance(_context, segments,response);
        }

        @Override
        public int getCount() {
            // Sets the number of pages, which equals the number of segment-start markers, so page
            // k and nodesMarkers.get(k) refer to the same segment.
            return response.getSegments().size();
        }

    }

}
