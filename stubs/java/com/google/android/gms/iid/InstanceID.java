// Stand-in for Google Play services' InstanceID (no push service here): a token can't be had.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class InstanceID {
    private static InstanceID sInstance;

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // Always throws here; Play services returns a registration token.
        throw new IOException("SERVICE_NOT_AVAILABLE: no push service for " + authorizedEntity + " (" + scope + ")");
    }
}
