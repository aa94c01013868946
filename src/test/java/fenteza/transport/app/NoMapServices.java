package fenteza.transport.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A phone whose Google Play services can't show maps, for a test's
 * {@code @Config(shadows = {NoMapServices.Unusable.class, NoMapServices.NoMap.class}, instrumentedPackages = {"com.google.android.gms"})}.
 */
public class NoMapServices {

    /** Play services report an error that the user can't resolve: there is no dialog for it. */
    @Implements(GooglePlayServicesUtil.class)
    public static class Unusable {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 9; // SERVICE_INVALID
        }

        @Implementation
        public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
            return null;
        }
    }

    /** A map view gives no map. */
    @Implements(MapView.class)
    public static class NoMap extends ShadowViewGroup {
        /**
         * Code that asks the view for its map must cope with getting null.
         */
        @Implementation
        public GoogleMap getMap() {
            return null;
        }
    }
}
