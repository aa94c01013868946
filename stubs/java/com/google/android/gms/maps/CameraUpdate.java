// Stand-in for Google Play services' CameraUpdate (a move of the map's camera).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLng target;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.target = target;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (position != null) {
            return position;
        }
        if (target != null) {
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        }
        // A zero map size is not rejected here: the stub keeps the current zoom, whereas Google
        // Maps throws when a bounds update is applied before the map has been laid out.
        int w = width > 0 ? width : mapWidth;
        int h = height > 0 ? height : mapHeight;
        float zoom = current.zoom;
        if (w > 2 * padding && h > 2 * padding) {
            // Web Mercator: the world is 256 * 2^zoom pixels wide
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double zoomX = log2((w - 2 * padding) * 360.0 / (256 * lngSpan));
            double zoomY = log2((h - 2 * padding) * 2 * Math.PI / (256 * ySpan));
            zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
        }
        return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
