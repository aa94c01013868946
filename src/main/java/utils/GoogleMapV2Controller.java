package utils;

import android.location.Location;
import android.view.Display;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class GoogleMapV2Controller {
    private GoogleMap map;
    private Display display;

    /**
     * Leaves map null, so setMap must be called before any camera method or they throw a
     * NullPointerException.
     */
    public GoogleMapV2Controller() {
    }

    public GoogleMapV2Controller(GoogleMap map) {
        this.map = map;
    }

    public GoogleMapV2Controller(GoogleMap map, Display display) {
        this.map = map;
        this.display = display;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * Metodo para mover el mapa a una posicion. Se basa en un objeto location
     * para encontrar la posicion.
     *
     * @param location
     */
    public void panMapTo(Location location) {
        if (location != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(getLatLng(location)));
        }
    }

    /**
     * Metodo para mover el mapa a una posicion. Se basa en un objeto location
     * para encontrar la posicion.
     *
     * @param location
     */
    public void panMapTo(Location location, float bearing) {
        if (location != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(getLatLng(location)));
            // A bearing of 0 means the current bearing is kept, so this overload cannot turn the
            // map back to north.
            if (bearing != 0) {
                // The second update keeps the current zoom and sets the target and bearing
                // directly.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(getLatLng(location)).zoom(map.getCameraPosition().zoom)
                        .bearing(bearing)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Method for changing MapType
     * @param MapType
     */
    public void setMapType(String MapType) {
        // Only these four exact, case-sensitive names change the map. Other strings leave it as it
        // is, and null throws.
        if (MapType.compareTo("Normal") == 0) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (MapType.compareTo("Hybrid") == 0) {
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (MapType.compareTo("Satellite") == 0) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (MapType.compareTo("Terrain") == 0) {
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
    }

    /**
     * Metodo para mover el mapa a una posicion. Se basa en un objeto
     * polyLineOption para encontrar la posicion.
     *
     * @param polylineOptions
     */
    public void panMapTo(PolylineOptions polylineOptions) {
        try {
            // Without a display, this falls back to the list overload, which uses a padding of 120
            // instead of 100.
            if (display == null) {
                panMapTo(polylineOptions.getPoints());
                return;
            }
            int width = display.getWidth();
            int height = display.getHeight();
            // An empty bounds builder cannot be built, so an empty polyline leaves the camera
            // where it is.
            if (polylineOptions.getPoints().size() != 0) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(polylineOptions), width, height, 100));
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Metodo para mover el mapa a una posicion. Se basa en un objeto
     * Marker para encontrar la posicion.
     *
     * @param marker
     */
    public void panMapTo(Marker marker) {
        // Only latitude and longitude are copied, so the one-argument panMapTo leaves the bearing
        // unchanged.
        Location location = new Location("");
        location.setLatitude(marker.getPosition().latitude);
        location.setLongitude(marker.getPosition().longitude);
        panMapTo(location);
    }


    /**
     * Metodo para mover el mapa a una posicion. Se basa en una lista
     * de LatLng para encontrar la posicion.
     */

    public void panMapTo(List<LatLng> LatLng) {
        try {
            if (!LatLng.isEmpty()) {
                // This form takes no view size and can throw if the map has no layout yet. The
                // catch below absorbs that.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(LatLng), 120));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metodo para obtener los limites de una banda. Solo sirve con un objeto polylineoption
     * como collection point
     */
    public LatLngBounds getBounds(PolylineOptions polylineOptions) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : polylineOptions.getPoints()) {
            builder.include(point);
        }
        // Throws if no point was included, and a single point gives bounds of zero size.
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    /**
     * Metodo para obtener los limites de una banda. Solo sirve con un objeto LatLng
     * como collection point
     */
    public LatLngBounds getBounds(List<LatLng> LatLng) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : LatLng) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    /**
     * Metodo para obtener los limites de una banda. Solo sirve con un objeto LatLng
     * como collection point
     */
    public LatLngBounds getBounds(LatLng LatLng) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(LatLng);
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    /**
     * Metodo para obtener los limites de una banda. Solo sirve con un objeto Location
     * como collection point
     */
    public LatLngBounds getBounds(Location location) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng l = new LatLng(location.getLatitude(),location.getLongitude());
        builder.include(l);
        LatLngBounds bounds = builder.build();
        return bounds;
    }

    /**
     * Metodo para obtener el latLng en el comienzo de la banda
     */
    public LatLng getStartPoint(PolylineOptions polylineOptions) {
        // An empty polyline throws here. With one point, the start and end points are the same.
        return polylineOptions.getPoints().get(0);
    }

    /**
     * Metodo para obtener el latLng en el final de la banda
     */
    public LatLng getEndPoint(PolylineOptions polylineOptions) {
        return polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1);
    }

    public void Zoom(float x) {
        // Only the zoom changes; the target, bearing and tilt are carried over from the current
        // camera.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(map.getCameraPosition().target)
                .zoom(x).bearing(map.getCameraPosition().bearing)
                .tilt(map.getCameraPosition().tilt)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    public LatLng getLatLng(Location loc) {
        // Null in gives null out, so callers must check before building a camera update.
        return (loc == null) ? null : new LatLng(loc.getLatitude(), loc.getLongitude());
    }
}
