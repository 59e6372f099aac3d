package com.quaveria.processguru.action;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;

import com.quaveria.processguru.App;
import com.quaveria.processguru.fragment.ProtectedAppsFragment;
import com.quaveria.processguru.util.BluetoothUtil;
import com.quaveria.processguru.util.LogUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;
import com.quaveria.processguru.util.WifiUtil;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

/**
 * Contains all the protocol actions.
 */
public class ServiceAction {

    private static final ActivityManager sActivityManager;
    private static final SharedPrefsUtil sSharedPrefsUtil;

    static {
        // Runs once, when the class is first used. Protocols 2 to 4 read the action list afresh
        // each time they run, so apps protected since then are spared.
        sActivityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        sSharedPrefsUtil = new SharedPrefsUtil();
    }

    /**
     * Protocol to disable Wi-Fi if there is no network connection.
     */
    public static void initWifiProtocol() {

        if (sSharedPrefsUtil.isProtocolWifiSwitchOn()) {

            if (WifiUtil.getWifiState()) {

                // Records that Wi-Fi was on before this protocol may switch it off.
                sSharedPrefsUtil.saveWifiState(true);

                // Wi-Fi is switched off only when it is on but has no connection. A connected
                // radio is left alone.
                if (!WifiUtil.getWifiConnectionStatus()) {
                    ((WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
                }

            } else {
                sSharedPrefsUtil.saveWifiState(false);
            }
        }

    }

    /**
     * Protocol to disable Bluetooth if there is no active connection.
     */
    public static void initBluetoothProtocol() {

        if (sSharedPrefsUtil.isProtocolBluetoothSwitchOn()) {

            if(BluetoothUtil.getBluetoothState()) {

                sSharedPrefsUtil.saveBluetoothState(true);

                // A stored paired flag keeps Bluetooth on, whatever the live connection check
                // says.
                if(!sSharedPrefsUtil.isBluetoothPaired()) {
                    if(!BluetoothUtil.getBluetoothConnectionStatus()) {
                        BluetoothAdapter.getDefaultAdapter().disable();
                    }
                }

            } else {
                sSharedPrefsUtil.saveBluetoothState(false);
            }
        }
    }

    /**
     * Requests finalization and garbage collection.
     */
    public static void initProtocol1() {
        if (sSharedPrefsUtil.isProtocol1SwitchOn()) {

            // Finalizers run first so that objects they release can be reclaimed by the collection
            // requests that follow.
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Restarts all listed packages except this app.
     */
    public static void initProtocol2() {
        if (sSharedPrefsUtil.isProtocol2SwitchOn()) {

            for (PackageInfo packageInfo : ProtectedAppsFragment.getActionList()) {
                // Any package whose name contains "quaveria" is skipped, so this app never restarts
                // itself.
                if (!packageInfo.packageName.contains("quaveria")) {
                    sActivityManager.restartPackage(packageInfo.packageName);
                    LogUtil.logHelper("Protocol 2", packageInfo.packageName);
                }
            }
        }
    }

    /**
     * Kills the background processes of all listed packages.
     */
    public static void initProtocol3() {
        if (sSharedPrefsUtil.isProtocol3SwitchOn()) {

            for (PackageInfo packageInfo : ProtectedAppsFragment.getActionList()) {
                // Unlike protocols 2 and 4, no package is skipped here, including this app's own.
                sActivityManager.killBackgroundProcesses(packageInfo.packageName);
                LogUtil.logHelper("Protocol 3", packageInfo.packageName);
            }
        }
    }

    /**
     * Alternative kill of listed processes, skipping this app and launchers.
     */
    public static void initProtocol4() {
        if (sSharedPrefsUtil.isProtocol4SwitchOn()) {

            // Processes are signalled by pid, so each listed package's running processes are
            // looked up here.
            List<ActivityManager.RunningAppProcessInfo> processes = sActivityManager.getRunningAppProcesses();

            for (PackageInfo packageInfo : ProtectedAppsFragment.getActionList()) {
                if (!packageInfo.packageName.contains("quaveria")) {
                    // Packages with "launcher" anywhere in the name are skipped, as well as this
                    // app.
                    if(!packageInfo.packageName.contains("launcher")) {
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (Arrays.asList(process.pkgList).contains(packageInfo.packageName)) {
                                android.os.Process.killProcess(process.pid);
                                android.os.Process.sendSignal(process.pid, android.os.Process.SIGNAL_KILL);
                            }
                        }
                        LogUtil.logHelper("Protocol 4", packageInfo.packageName);

                    }
                }
            }
        }
    }

    /**
     * Stops running services except this app's.
     */
    public static void initProtocol5() {
        if (sSharedPrefsUtil.isProtocol5SwitchOn()) {

            // At most 1000 running services are returned.
            List<ActivityManager.RunningServiceInfo> services = sActivityManager.getRunningServices(1000);

            for (ActivityManager.RunningServiceInfo service : services) {

                // The match is on the full component string, so any service whose package or class
                // name contains "quaveria" is kept running.
                if (!service.service.toString().contains("quaveria")) {

                    try {

                        // A component string that fails to parse throws URISyntaxException. The
                        // error is printed, only that service is skipped, and the loop goes on.
                        // The component names the service that is stopped.
                        Intent intent = Intent.getIntentOld(service.service.toString());
                        intent.setPackage(service.service.getPackageName());
                        intent.setComponent(service.service);

                        App.getInstance().stopService(intent);
                        LogUtil.logHelper("Protocol 5", service.service.toString());

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
