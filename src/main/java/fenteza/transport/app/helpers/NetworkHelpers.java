/*
 * Reports whether the device's Wi-Fi radio is switched on, through the system WifiManager, not
 * whether it is connected.
 */
package fenteza.transport.app.helpers;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkHelpers {

    public static boolean wifiState(Context c) {
        WifiManager mng = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        return mng.isWifiEnabled();
    }
}
