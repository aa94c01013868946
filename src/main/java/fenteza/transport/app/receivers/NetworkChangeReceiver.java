package fenteza.transport.app.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import fenteza.transport.app.services.EsavlUpdater;
import utils.MyUtils;

/**
 * Enabled by EsavlUpdater when it finds no network: when the network is back,
 * it starts the update again and disables itself.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MyUtils.getInstance(context).isNetworkAvailable(context)) {
            Log.d(TAG, "Network is back, starting the update");
            context.startService(new Intent(context, EsavlUpdater.class));
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, NetworkChangeReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
