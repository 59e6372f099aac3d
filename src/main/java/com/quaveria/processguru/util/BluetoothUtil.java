/*
 * Decides whether the Bluetooth radio can be power-cycled, and does so. resetBluetooth first
 * checks that the adapter is enabled. It then asks getBluetoothConnectionStatus, which ORs three
 * AudioManager checks: call mode, SCO and A2DP. Only when none of them report audio does it record
 * the reset in SharedPrefsUtil, switch the adapter off and schedule it back on. Each check looks
 * up the audio service fresh on every call, so results follow the current audio state.
 */
package com.quaveria.processguru.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.quaveria.processguru.App;

public class BluetoothUtil {

    private static final BluetoothAdapter sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public static boolean getBluetoothConnectionStatus() {

        // The non-short-circuit | runs all three checks so each logs its own result. The same
        // expression is evaluated again for the return, so every check runs twice per call.
        LogUtil.logHelper("Bluetooth All", String.valueOf(getBluetoothCallAudioConnectionStatus()
                | getBluetoothScoAudioConnectionStatus() | getBluetoothA2dpConnectionStatus()));

        return getBluetoothCallAudioConnectionStatus()
                | getBluetoothScoAudioConnectionStatus() | getBluetoothA2dpConnectionStatus();
    }

    // An ongoing call counts as active audio
    private static boolean getBluetoothCallAudioConnectionStatus() {
        AudioManager audioManager = (AudioManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        // MODE_IN_CALL is true for any ongoing call, whether or not its audio goes over Bluetooth.
        LogUtil.logHelper("Bluetooth Mode Call", String.valueOf(audioManager.getMode() == AudioManager.MODE_IN_CALL));

        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    private static boolean getBluetoothScoAudioConnectionStatus() {
        AudioManager audioManager = (AudioManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        LogUtil.logHelper("Bluetooth Sco", String.valueOf(audioManager.isBluetoothScoOn()));

        return audioManager.isBluetoothScoOn();
    }

    //Devices that have A2DP audio capabilities, including stereo headphones, speakers etc
    private static boolean getBluetoothA2dpConnectionStatus() {
        AudioManager audioManager = (AudioManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        LogUtil.logHelper("Bluetooth a2DP", String.valueOf(audioManager.isBluetoothA2dpOn()));

        return audioManager.isBluetoothA2dpOn();
    }

    public static boolean getBluetoothState() {
        // Reads a fresh default adapter here, while resetBluetooth toggles the one cached in
        // sBluetoothAdapter.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        LogUtil.logHelper("Bluetooth State", String.valueOf(bluetoothAdapter.isEnabled()));

        return bluetoothAdapter.isEnabled();
    }

    public static void resetBluetooth() {
        if (getBluetoothState()) {
            if (!getBluetoothConnectionStatus()) {
                LogUtil.logHelper("Bluetooth", "Reset");

                // The flag is stored before disable() is called, and no code in this class clears
                // it again.
                SharedPrefsUtil.getInstance().saveBluetoothReset(true);

                sBluetoothAdapter.disable();

                // new Handler() binds to the calling thread's Looper, so resetBluetooth must run
                // on a thread that has one, such as the main thread. disable() only starts the
                // shutdown, and enable() fires about 500 ms after disable() returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sBluetoothAdapter.enable();
                    }
                }, 500);
            }
        }
    }
}
