// Stand-in for Google Play services' StreetViewPanoramaFragment: an empty view holding a StreetViewPanorama stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Never null here; the library's gives null until the panorama is ready.
     */
    public StreetViewPanorama getStreetViewPanorama() {
        return panorama;
    }
}
