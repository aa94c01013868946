// Stand-in for Fabric: logs the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final String TAG = "Fabric";

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getSimpleName() + " in " + context.getPackageName());
        }
        return new Fabric();
    }
}
