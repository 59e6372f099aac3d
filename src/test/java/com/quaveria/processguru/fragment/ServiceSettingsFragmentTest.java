/*
 * Checks the service settings screen. The switches there show the saved protocol prefs, and each
 * click saves only its own switch's state. Switching Bluetooth on triggers a one-time Bluetooth
 * reset. Each protocol card opens a dialog with its summary. The go-pro button leads either to the
 * store page or to a dismissed dialog. Prefs are written before the activity is built, because the
 * fragment reads them when its views are set up.
 */
package com.quaveria.processguru.fragment;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quaveria.processguru.TestApps.idle;
import static com.quaveria.processguru.TestApps.mainDialog;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsFragmentTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same prefs the fragment uses, with no context passed.
     */
    private final SharedPrefsUtil mPrefs = new SharedPrefsUtil();

    private View openServiceSettings(MainActivity activity) {
        // Opens the row in the given activity and returns the fragment's root view for lookups.
        return openRow(activity, R.id.service_settings_row).getView();
    }

    @Test
    public void switchesMirrorAndSaveTheirPrefs() {
        // Saved before the activity exists, so the switches start in these states.
        mPrefs.saveMainSwitchState(true);
        mPrefs.saveProtocolWifiSwitchState(true);
        mPrefs.saveProtocol1SwitchState(true);
        mPrefs.saveProtocol2SwitchState(true);
        View view = openServiceSettings(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(mApp.getString(R.string.main_service_status_active),
                ((TextView) view.findViewById(R.id.mainSwitchStatus)).getText().toString());
        SwitchCompat wifi = view.findViewById(R.id.protocolWifiSwitch);
        SwitchCompat bluetooth = view.findViewById(R.id.protocolBluetoothSwitch);
        assertTrue(wifi.isChecked() && wifi.isEnabled());
        // A protocol saved as off shows unchecked and, with the main switch on, can be turned on.
        assertTrue(!bluetooth.isChecked() && bluetooth.isEnabled());

        // Wi-Fi and protocol 1 start on, so one click on each turns it off and saves false.
        wifi.performClick();
        ((SwitchCompat) view.findViewById(R.id.protocol1Switch)).performClick();
        assertFalse(mPrefs.isProtocolWifiSwitchOn() || mPrefs.isProtocol1SwitchOn());
        // Protocol 2 is untouched by the clicks on the other switches.
        assertTrue(mPrefs.isProtocol2SwitchOn());
        ((SwitchCompat) view.findViewById(R.id.protocol2Switch)).performClick();
        // Turning protocol 2 off and Wi-Fi back on shows each switch writes only its own pref.
        wifi.performClick();
        assertTrue(mPrefs.isProtocolWifiSwitchOn());
        assertFalse(mPrefs.isProtocol2SwitchOn());
    }

    @Test
    public void bluetoothSwitchedOnResetsBluetoothOnce() {
        // Bluetooth starts enabled, so the reset has something to turn off and back on.
        BluetoothAdapter.getDefaultAdapter().enable();
        mPrefs.saveProtocolBluetoothSwitchState(true);
        SwitchCompat bluetooth = openServiceSettings(Robolectric.buildActivity(MainActivity.class).setup().get())
                .findViewById(R.id.protocolBluetoothSwitch);
        assertEquals(0, ShadowToast.shownToastCount());

        // The saved state is on, so the first click turns it off and the second turns it on, which
        // starts the reset.
        bluetooth.performClick();
        bluetooth.performClick();

        assertTrue(mPrefs.isProtocolBluetoothSwitchOn());
        assertTrue(mPrefs.wasBluetoothReset());
        assertEquals(mApp.getString(R.string.checking_blutooth), ShadowToast.getTextOfLatestToast());
        // The reset disables the adapter at once and re-enables it after 500 ms of main-looper
        // time.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // A second off-on pair finds the reset flag already set, so no further toast appears and
        // the count stays at 1.
        bluetooth.performClick();
        bluetooth.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eachProtocolCardOpensItsInfo() {
        View view = openServiceSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Matched by index with summaries below: card i must open the dialog showing summary i.
        int[] cards = {R.id.protocolWifiCard, R.id.protocolBluetoothCard, R.id.protocol1Card, R.id.protocol2Card,
                R.id.protocol3Card, R.id.protocol4Card, R.id.protocol5Card};
        int[] summaries = {R.string.protocolWifi_summary, R.string.protocolBluetooth_summary, R.string.protocol1_summary,
                R.string.protocol2_summary, R.string.protocol3_summary, R.string.protocol4_summary, R.string.protocol5_summary};

        for (int i = 0; i < cards.length; i++) {
            view.findViewById(cards[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(mApp.getString(summaries[i]),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Dismissed so that the next card's dialog is the latest one found.
            dialog.dismiss();
        }
    }

    @Test
    public void goProOpensTheStorePageOrIsDismissed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View goPro = openServiceSettings(activity).findViewById(R.id.goProButton);

        goPro.performClick();
        // Runs the pending fragment transaction so the dialog is attached to the main activity.
        idle();
        AlertDialog dialog = (AlertDialog) mainDialog(activity).getDialog();
        assertEquals(mApp.getString(R.string.buy), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button opens a view intent on the market URI for the app's own package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quaveria.processguru", store.getDataString());

        // The negative button closes the dialog fragment and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(mainDialog(activity));
        assertFalse(activity.isFinishing());
    }
}
