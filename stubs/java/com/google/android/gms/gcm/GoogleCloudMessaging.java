// Stand-in for Google Cloud Messaging (no push service here): the scope name only.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
