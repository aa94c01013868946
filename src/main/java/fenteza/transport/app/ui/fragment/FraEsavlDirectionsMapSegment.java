/*
 * Shows one page of transit segments from a directions response as a list. Unlike the route
 * segment fragment, newInstance writes both the segments and the response into the arguments as
 * Parcelables, as well as into fields. After the system rebuilds the fragment those fields are
 * null, so onCreateView reads them back from the arguments. The adapter then gets the segments and
 * a flag taken from the request's method.
 */
package fenteza.transport.app.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import oasth.mobile.transport.R;

import fenteza.transport.app.adapter.AdapterListViewEsavlTransitRouteSegments;
import fenteza.transport.app.adapter.AdapterListViewTransitRouteSegments;
import fenteza.transport.app.model.EsavlDirectionsResponse;
import fenteza.transport.app.model.EsavlDirectionsResponseSegment;

public class FraEsavlDirectionsMapSegment extends Fragment {
    public View myView;
    EsavlDirectionsResponse response;
    List<EsavlDirectionsResponseSegment> segments;
    Context context;
    AdapterListViewTransitRouteSegments list_adapter;

    public FraEsavlDirectionsMapSegment() {

    }

    public static FraEsavlDirectionsMapSegment newInstance(Context _context, List<EsavlDirectionsResponseSegment> segments, EsavlDirectionsResponse response) {
        FraEsavlDirectionsMapSegment fragment = new FraEsavlDirectionsMapSegment();
        Bundle args = new Bundle();
        // putParcelableArrayList accepts only an ArrayList, so the given List of any kind is
        // copied into one.
        args.putParcelableArrayList("segments", new ArrayList<EsavlDirectionsResponseSegment>(segments));
        args.putParcelable("response", response);
        fragment.setArguments(args);
        fragment.segments = segments;
        fragment.response = response;
        fragment.context = _context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_direcions_map_segment, container, false);

        ListView listView = (ListView) myView.findViewById(R.id.listview_segments);

        // Either newInstance set all three fields, or this branch restores all three from the
        // arguments before the adapter is built.
        if (response == null) { // made again by the system: its page from the arguments
            segments = getArguments().getParcelableArrayList("segments");
            response = getArguments().getParcelable("response");
            context = getActivity().getApplicationContext();
        }

        // The last argument is true only when the response's request method equals 3.
        // response.getRequest() is read here, so the restored response must carry its request.
        AdapterListViewEsavlTransitRouteSegments adapter = new AdapterListViewEsavlTransitRouteSegments(context, R.layout.rowlist_esavltransit_route_segment, segments, response.getRequest().getMethod() == 3);
        listView.setAdapter(adapter);

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
