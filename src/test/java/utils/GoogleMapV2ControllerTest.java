/*
 * Checks that GoogleMapV2Controller.panMapTo, given a location and bearing 90, centres the camera
 * on the location's exact coordinates, turns it to bearing 90 and leaves the zoom as it was read
 * before the call.
 */
package utils;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapV2ControllerTest {

    @Test
    public void panningWithABearingTurnsTheMapOverTheLocationAtTheSameZoom() {
        GoogleMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        float zoom = map.getCameraPosition().zoom;
        Location ktel = new Location("");
        ktel.setLatitude(40.6556);
        ktel.setLongitude(22.9036);
        new GoogleMapV2Controller(map).panMapTo(ktel, 90);
        // LatLng compares by value, so the target must equal the given coordinates exactly, with
        // no rounding.
        assertEquals(new LatLng(40.6556, 22.9036), map.getCameraPosition().target);
        assertEquals(90, map.getCameraPosition().bearing, 0);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);
    }
}
