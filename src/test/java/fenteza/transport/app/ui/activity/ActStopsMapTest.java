/*
 * Opens the stops map with three stops from the filled database. It checks one marker per stop
 * with a matching title and longitude, a camera centred on the stops' latitude span, and that
 * tapping a marker's info window opens that stop's screen. A second test shadows map services as
 * unusable and beyond repair. It checks that the stop screen's map_view and more36 actions start
 * no activity and that the map screen shows no dialog.
 */
package fenteza.transport.app.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import fenteza.transport.app.AppTestCase;
import fenteza.transport.app.NoMapServices;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.data.DatabaseManager;
import oasth.mobile.transport.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActStopsMapTest extends AppTestCase {

    @Test
    public void aMarkerPerStopPannedToThemAndItsInfoWindowOpensTheStop() throws Exception {
        DatabaseManager db = filled();
        ArrayList<Stops> stops = new ArrayList<Stops>();
        // Markers are expected in the same order as this list, so index i of the markers is
        // compared with stop i.
        for (int id : new int[]{1001, 1003, 1020}) {
            stops.add(db.getStop(id));
        }
        Activity screen = phone.start(ActStopsMap.class, new Intent().putExtra("Stops", stops));
        phone.settle(300);

        GoogleMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
        assertEquals(3, map.getMarkers().size());
        // South starts at the highest and north at the lowest possible latitude, so the first
        // marker sets both. For markers at 40.60 and 40.64 the expected camera latitude is 40.62.
        double south = 90, north = -90;
        for (int i = 0; i < 3; i++) {
            LatLng at = map.getMarkers().get(i).getPosition();
            assertEquals(stops.get(i).getSTOP_DESCR(), map.getMarkers().get(i).getTitle());
            assertEquals(stops.get(i).getSTOP_LNG(), at.longitude, 1e-9);
            south = Math.min(south, at.latitude);
            north = Math.max(north, at.latitude);
        }
        assertEquals((south + north) / 2, map.getCameraPosition().target.latitude, 1e-6);

        // The third marker is tapped, so the stop screen that opens must carry the title of
        // stops.get(2).
        map.clickInfoWindow(map.getMarkers().get(2));
        ActivityStop stop = (ActivityStop) phone.settle(300);
        assertEquals(stops.get(2).getSTOP_DESCR(), stop.getActionBar().getTitle());
    }

    @Test
    @Config(shadows = {NoMapServices.Unusable.class, NoMapServices.NoMap.class}, instrumentedPackages = {"com.google.android.gms"})
    public void withPlayServicesBeyondRepairTheMapsOpenNothingAndTheAppGoesOn() throws Exception {
        ArrayList<Stops> stops = new ArrayList<Stops>();
        stops.add(filled().getStop(1001));
        ActivityStop stop = phone.start(ActivityStop.class, new Intent().putExtra("Stop", stops.get(0)));
        // With map services shadowed as unusable, neither the map menu item nor the more36 view
        // may start an activity.
        shadowOf(stop).clickMenuItem(R.id.map_view);
        stop.findViewById(R.id.more36).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        phone.start(ActStopsMap.class, new Intent().putExtra("Stops", stops));
        // Opening the map screen must not raise a dialog offering to repair the services.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
