// Stand-in for Google Play services' StreetViewPanorama: keeps the camera and position it is given; shows no imagery.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public final class StreetViewPanorama {
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private LatLng position;
    private boolean streetNamesEnabled;

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public void setPosition(LatLng position, int radius) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNamesEnabled = enabled;
    }
}
