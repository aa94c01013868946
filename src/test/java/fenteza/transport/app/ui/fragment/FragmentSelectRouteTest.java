package fenteza.transport.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.ui.activity.ActivityHome;
import fenteza.transport.app.ui.activity.ActivityRoute;
import fenteza.transport.app.ui.activity.ActivityStop;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;

public class FragmentSelectRouteTest extends AppTestCase {

    @Test
    public void aRouteOpensItsStopsAndAStopOpensTheStop() throws Exception {
        final ActivityHome home = phone.start(ActivityHome.class, new Intent());
        untilUpdated();
        home.changeFragment(26);
        // The list is looked up again inside the condition because it may not exist until the
        // fragment is shown, and the null checks keep the condition false rather than throwing in
        // the meantime.
        ListView routes = (ListView) phone.until(new Callable<Boolean>() {
            public Boolean call() {
                ListView l = (ListView) home.findViewById(R.id.listView_stops);
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 6;
            }
        }).findViewById(R.id.listView_stops);

        routes.performItemClick(null, 0, 0);
        Activity route = phone.settle(200);
        assertEquals(ActivityRoute.class, route.getClass());
        assertEquals("31: NEW RAILWAY STATION - VOULGARI", route.getActionBar().getTitle().toString());
        ListView stops = (ListView) route.findViewById(R.id.listView_stops);
        assertEquals(10, stops.getAdapter().getCount());

        stops.performItemClick(null, 1, 0);
        Activity stop = phone.settle(200);
        assertEquals(ActivityStop.class, stop.getClass());
        assertEquals("VARDARIS", stop.getActionBar().getTitle().toString());
    }
}
