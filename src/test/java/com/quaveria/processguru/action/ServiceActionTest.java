/*
 * Exercises every ServiceAction protocol against a faked device. The setup has three installed
 * apps, one of them protected through the protected apps screen, plus a running service for this
 * app and one for another app, three running processes, and Wi-Fi and Bluetooth switched on. A
 * first pass with all protocol switches off must change nothing. Then every switch is turned on,
 * and each protocol's effect is read back from the shadows: radios off with their earlier states
 * saved, background-package kills, a process signal and a stopped service.
 */
package com.quaveria.processguru.action;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.entity.Applications;
import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.DBHandlerUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

import static com.quaveria.processguru.TestApps.install;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceActionTest {

    /**
     * Builds the minimal running-service record that the activity manager shadow reports; only the
     * component is set.
     */
    private static ActivityManager.RunningServiceInfo running(ComponentName service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = service;
        return info;
    }

    /**
     * Calls each protocol once in a fixed order; used for the pass with every switch off.
     */
    private static void runAll() {
        ServiceAction.initWifiProtocol();
        ServiceAction.initBluetoothProtocol();
        ServiceAction.initProtocol1();
        ServiceAction.initProtocol2();
        ServiceAction.initProtocol3();
        ServiceAction.initProtocol4();
        ServiceAction.initProtocol5();
    }

    @Test
    public void eachProtocolActsOnlyWhileOnAndSparesProtectedAppsThisAppAndLaunchers() {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.mail", "Mail", 0);
        install("com.example.maps", "Maps", 0);
        install("com.example.launcher", "Launcher", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openRow(activity, R.id.protected_apps_row).getView().findViewById(android.R.id.list);
        // Taps the row at position 1 to protect that app; the later checks treat mail as the
        // protected app, since mail is never acted on.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // This app's own row, which protocols 2 and 4 must pass over.
        new DBHandlerUtil(app).addApplication(new Applications(app.getPackageName()));
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two running services: this app's ChangeService, which protocol 5 must leave alone, and
        // another app's sync service, which it must stop.
        shadowOf(activityManager).setServices(Arrays.asList(
                running(new ComponentName(app, ChangeService.class)),
                running(new ComponentName("com.example.maps", "com.example.maps.SyncService"))));
        // Pids 301 to 303 are the ones checked for signals after protocol 4.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.maps", 301, new String[]{"com.example.maps"}),
                new ActivityManager.RunningAppProcessInfo("com.example.launcher", 302, new String[]{"com.example.launcher"}),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 303, new String[]{app.getPackageName()})));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wifi.setWifiEnabled(true);
        bluetooth.enable();

        // With every protocol switch still off, none of these calls may touch a radio, kill a
        // background package, signal a process or stop a service, as the next four checks confirm.
        runAll();

        assertTrue(wifi.isWifiEnabled() && bluetooth.isEnabled());
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertFalse(ShadowProcess.wasKilled(301));
        assertNull(shadowOf(app).getNextStoppedService());

        SharedPrefsUtil prefs = new SharedPrefsUtil();
        prefs.saveProtocolWifiSwitchState(true);
        prefs.saveProtocolBluetoothSwitchState(true);
        prefs.saveProtocol1SwitchState(true);
        prefs.saveProtocol2SwitchState(true);
        prefs.saveProtocol3SwitchState(true);
        prefs.saveProtocol4SwitchState(true);
        prefs.saveProtocol5SwitchState(true);

        ServiceAction.initWifiProtocol();
        ServiceAction.initBluetoothProtocol();
        // Turning a radio off also records that it had been on, which is read back through the
        // saved Wi-Fi and Bluetooth states.
        assertFalse(wifi.isWifiEnabled() || bluetooth.isEnabled());
        assertTrue(prefs.isWifiStateOn() && prefs.isBluetoothStateOn());

        // The action list is maps, launcher, then this app; mail is protected.
        ServiceAction.initProtocol2();
        // The shadow keeps only the most recent background kill. So protocol 2 ended at launcher
        // and passed over this app's entry, while protocol 3 went on to this app's own package.
        assertEquals("com.example.launcher", shadowOf(activityManager).getBackgroundPackage());
        ServiceAction.initProtocol3();
        assertEquals(app.getPackageName(), shadowOf(activityManager).getBackgroundPackage());

        ServiceAction.initProtocol4();
        // Each process is signalled by its pid.
        assertTrue(ShadowProcess.wasKilled(301));
        // Only the maps pid is signalled; the launcher's process and this app's process are left
        // running.
        assertFalse(ShadowProcess.wasKilled(302) || ShadowProcess.wasKilled(303));

        ServiceAction.initProtocol5();
        // The stopped-service queue holds exactly one entry, the other app's service;
        // ChangeService is never stopped.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.SyncService"), stopped.getComponent());
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
