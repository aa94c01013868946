/*
 * Shows one segment of a parsed directions route as a list. newInstance keeps the route, its
 * segment list and a context in plain fields, and saves only the first segment's index in the
 * arguments. When the system rebuilds the fragment those fields are null, so onCreateView parses
 * the activity's intent JSON again and slices the one segment back out. Both paths end by binding
 * an AdapterListViewTransitRouteSegments to the list view.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.directions.route.GoogleParser;
import com.directions.route.Route;
import com.directions.route.Segment;

import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;

public class FraDirectionsMapSegment extends Fragment {
    public View myView;
    Route route;
    List<Segment> segments;
    Context context;
    AdapterListViewTransitRouteSegments list_adapter;

    public FraDirectionsMapSegment() {

    }

    /**
     * segments must hold at least one element, since get(0) is read at once.
     */
    public static FraDirectionsMapSegment newInstance(Context _context, List<Segment> segments, Route route) {
        FraDirectionsMapSegment fragment = new FraDirectionsMapSegment();
        Bundle args = new Bundle();
        // Stores the position of the first given segment within the route, found with indexOf
        // (equals), so a segment that is third in the route stores 2.
        args.putInt("segment", route.getSegments().indexOf(segments.get(0)));
        fragment.setArguments(args);
        fragment.segments = segments;
        fragment.route = route;
        fragment.context = _context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_direcions_map_segment, container, false);

        ListView listView = (ListView) myView.findViewById(R.id.listview_segments);

        if (route == null) { // made again by the system: its segment of the route its activity was opened on
            Bundle extras = getActivity().getIntent().getExtras();
            // Parses the same JSON the activity was opened with and takes the route at the
            // intent's "item" index, so both extras must still be in the intent.
            route = new GoogleParser().routesFromJson(extras.getString("resultAsJson")).get(extras.getInt("item"));
            // subList(i, i + 1) gives a one-element list, e.g. index 2 gives segments [2, 3), so a
            // rebuilt fragment shows a single segment even if newInstance was given more.
            segments = route.getSegments().subList(getArguments().getInt("segment"), getArguments().getInt("segment") + 1);
            context = getActivity().getApplicationContext();
        }

        // context comes either from newInstance or from the restore branch above.
        AdapterListViewTransitRouteSegments adapter = new AdapterListViewTransitRouteSegments(context, R.layout.rowlist_transit_route_segment, segments, route);
        listView.setAdapter(adapter);

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
