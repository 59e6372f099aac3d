/*
 * Reads two Wi-Fi facts through the application object's system services and logs each one before
 * returning it: whether the radio is enabled, and whether a Wi-Fi network is actually connected.
 * Both calls need App.getInstance(), which App sets as soon as its base context is attached.
 */
package com.quaveria.processguru.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.quaveria.processguru.App;

public class WifiUtil {

    public static boolean getWifiState() {
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        boolean enabled = wifiManager.isWifiEnabled();
        LogUtil.logHelper("Wifi State", String.valueOf(enabled));

        return enabled;
    }

    // True only while a Wi-Fi network is connected, not merely enabled
    public static boolean getWifiConnectionStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A null network info counts as not connected instead of throwing.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        LogUtil.logHelper("Wifi Connection", String.valueOf(connected));

        return connected;
    }
}
