// Stand-in for Google Play services' MapsInitializer (no renderer to set up here).
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

public final class MapsInitializer {
    public static void initialize(Context context) {
        Log.d("MapsInitializer", "initialize " + context.getPackageName());
    }
}
