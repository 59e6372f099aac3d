/*
 * Checks ChangeService's handling of the radios. Creating the service puts it in the foreground
 * with a notification on a registered channel. With the Wi-Fi and Bluetooth protocols on, screen
 * off turns off radios that are idle, and screen on restores the ones that were on. A connected
 * Bluetooth device, recorded in prefs, keeps Bluetooth on. A radio that was already off at screen
 * off stays off afterwards.
 */
package com.quaveria.processguru.service;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.quaveria.processguru.TestApps.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeServiceTest {

    @Test
    public void screenOffTurnsIdleRadiosOffAndScreenOnRestoresTheSavedOnes() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsUtil prefs = new SharedPrefsUtil();
        prefs.saveProtocolWifiSwitchState(true);
        prefs.saveProtocolBluetoothSwitchState(true);
        // Both radios start enabled, with both protocols saved as on.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        bluetooth.enable();
        // Wi-Fi is reported disconnected, so it counts as idle and may be turned off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        ChangeService service = Robolectric.buildService(ChangeService.class).create().get();
        // A non-zero id shows the service started in the foreground, and the channel lookup shows
        // its notification channel was created.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Both radios are off after screen off, since neither is in use.
        assertFalse(wifi.isWifiEnabled() || bluetooth.isEnabled());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(wifi.isWifiEnabled() && bluetooth.isEnabled());

        // A connected Bluetooth device keeps Bluetooth on; Wi-Fi that was off stays off.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Wi-Fi is off before the screen goes off, so screen on does not turn it back on.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(prefs.isBluetoothPaired() && bluetooth.isEnabled());
        assertFalse(wifi.isWifiEnabled());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        // A disconnection clears the saved paired state.
        assertFalse(prefs.isBluetoothPaired());
    }
}
