/*
 * Fetches a Google Cloud Messaging registration token for this app instance, using the sender id
 * stored in string resources.
 */
package utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import oasth.mobile.transport.R;

public class GCMUtils
{
    public static String getToken(Context context) throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        // getToken makes a network request, and any IOException passes unhandled to the caller.
        String token = instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        return token;
    }
}
