/*
 * Foreground service that reacts to screen and Bluetooth broadcasts, with the receivers registered
 * in onCreate and unregistered in onDestroy. Bluetooth connects and disconnects store a paired
 * flag in preferences. Screen-off runs four ServiceAction protocols at once and schedules three
 * more five minutes later on a single Timer, guarded by mScreenOn. Screen-on switches Wi-Fi and
 * Bluetooth back on when the saved states say so, and cancels the latest pending task. mScreenOn
 * is written by the screen receiver and read by the task on the timer thread.
 */
package com.quaveria.processguru.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.quaveria.processguru.App;
import com.quaveria.processguru.R;
import com.quaveria.processguru.action.ServiceAction;
import com.quaveria.processguru.util.BluetoothUtil;
import com.quaveria.processguru.util.LogUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeService extends Service {

    /**
     * Static, so one instance is shared by the service and both of its receivers.
     */
    private static final SharedPrefsUtil sSharedPrefsUtil = new SharedPrefsUtil();
    /**
     * Runs delayed tasks on its own background thread. After onDestroy cancels it, it accepts no
     * new tasks.
     */
    private final Timer mTimer = new Timer();
    /**
     * The delayed task of the latest screen-off, cancelled when the screen comes back on.
     */
    private TimerTask mTimerTask;
    /**
     * Stays false until the first screen broadcast arrives.
     */
    private boolean mScreenOn;
    /**
     * Only connect and disconnect events change the saved paired state; the other actions are only
     * logged.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    sSharedPrefsUtil.saveBluetoothPaired(true);
                    LogUtil.logHelper("Bluetooth", "Paired");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    LogUtil.logHelper("Bluetooth", "Discovery");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                    LogUtil.logHelper("Bluetooth", "Disconnect Request");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    sSharedPrefsUtil.saveBluetoothPaired(false);
                    LogUtil.logHelper("Bluetooth", "Disconnected");
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    LogUtil.logHelper("Bluetooth", "Found");
                    break;
            }
        }
    };

    /**
     * The flag is set before processing, so a delayed task that runs afterwards sees the current
     * screen state.
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            switch(intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    mScreenOn = true;
                    processScreenOn();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    mScreenOn = false;
                    processScreenOff();
                    break;
            }
        }
    };

    // Zero is no notification id: startForeground would not make the service foreground.
    private static final int sNotificationId = 1;
    /**
     * The same id both creates the channel and tags the notification; on Android 8 and later, a
     * mismatch would leave the notification without a valid channel.
     */
    private static final String sChannelId = "change_service";

    @Override
    public void onCreate() {
        super.onCreate();

        // Screen on and off broadcasts reach only receivers registered at runtime like this.
        // Registering the same receiver several times adds each filter, and one unregister removes
        // them all.
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
        registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        // The minimum-priority, non-clearable notification is what keeps the service in the
        // foreground. From Android 8 it must belong to a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(sChannelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, sChannelId);
        builder.setPriority(Notification.PRIORITY_MIN);
        final Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps a "clear all" from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(sNotificationId, notification);
    }

    private void processScreenOn() {
        if(sSharedPrefsUtil.isWifiStateOn()){
            // Wi-Fi is switched on only when the saved Wi-Fi state is on; the result of
            // setWifiEnabled is not checked.
            final WifiManager wifiManager = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);
            }
        }
        if(sSharedPrefsUtil.isBluetoothStateOn()){
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable is called only when BluetoothUtil reports Bluetooth as off.
            if(!BluetoothUtil.getBluetoothState()){
                bluetoothAdapter.enable();
            }
        }
        // The pending delayed task is cancelled, so a later screen-off waits its own five minutes,
        // and purge then removes it from the timer.
        if(mTimer != null) {
            if(mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimer.purge();
        }
    }

    private void processScreenOff() {
        // The immediate protocols run in this order on the main thread, inside the broadcast
        // callback.
        ServiceAction.initProtocol1();
        ServiceAction.initProtocol2();
        ServiceAction.initWifiProtocol();
        ServiceAction.initBluetoothProtocol();

        // Runs the remaining protocols five minutes later if the screen stayed off
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Every screen-off queues another task on the same timer. Only the latest is
                // cancelled by a screen-on, so each one still reads the flag when it runs.
                if(!mScreenOn){
                    ServiceAction.initProtocol3();
                    ServiceAction.initProtocol4();
                    ServiceAction.initProtocol5();
                }
            }
        };
        // 5 * 60 * 1000 = 300000 ms, a one-shot delay. A TimerTask can be scheduled only once, so
        // each screen-off creates a new one.
        mTimer.schedule(mTimerTask, 5 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        // One unregister per receiver removes every filter that onCreate registered for it.
        if(mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        if(mBluetoothReceiver != null) {
            unregisterReceiver(mBluetoothReceiver);
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
        // Ends the timer thread; no pending task runs after this.
        mTimer.cancel();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
