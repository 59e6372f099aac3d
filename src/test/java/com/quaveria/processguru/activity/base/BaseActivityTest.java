/*
 * Checks BaseActivity's shared behaviour through a MainActivity built for each test. It covers
 * back followed by leaving, which sends the screen home on return, and the clearing of the static
 * instances on destroy. It also covers the licensing, uninstall-lite and no-account dialogs with
 * the intents their buttons start, the network check over Wi-Fi and mobile networks, and the
 * running-service lookup for ChangeService.
 */
package com.quaveria.processguru.activity.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.service.ChangeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static com.quaveria.processguru.TestApps.idle;
import static com.quaveria.processguru.TestApps.install;
import static com.quaveria.processguru.TestApps.mainDialog;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object for each test, so every test gets its own created, started and
     * resumed activity.
     */
    private final MainActivity mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Shows the dialog for the key and taps one of its buttons; null when no dialog shows.
     */
    private Intent tap(String classType, int button) {
        mActivity.showDialogFragment(classType);
        idle();
        // The dialog is found by its tag; each dialog tested here must not be cancelable, so a
        // button is the only way out.
        DialogFragment fragment = mainDialog(mActivity);
        if (fragment == null) {
            return null;
        }
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertFalse(fragment.isCancelable());
        dialog.getButton(button).performClick();
        idle();
        // The intent the button started, or null when it started none.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void backThenLeavingWithinTheDelayGoesHomeOnReturnAndAClosedScreenIsLetGo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openRow(activity, R.id.service_settings_row);
        activity.onBackPressed();
        // Stopping soon after back leaves the pop undone while the activity is stopped: a second
        // later, the service settings entry is still on the back stack.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // On return the pending pop runs, leaving home with an empty back stack.
        controller.restart().start().resume();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // MainActivity clears its static instance only when it is the one stored; this activity
        // was created last, so the lookup ends null.
        controller.pause().stop().destroy();
        assertNull(BaseActivity.getInstance());
        assertNull(MainActivity.getInstance());
    }

    @Test
    public void licensingBuyOpensTheStorePageAndExitOffersUninstall() {
        // Buy opens this app's store page and ends the activity; a second showing on the same
        // activity then checks exit, which asks the system to uninstall this package.
        Intent store = tap("Licensing", DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.quaveria.processguru", store.getDataString());
        assertTrue(mActivity.isFinishing());

        Intent uninstall = tap("Licensing", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.quaveria.processguru", uninstall.getDataString());
    }

    @Test
    public void uninstallLiteShowsOnlyWhileTheLitePackageIsInstalled() {
        // Without the lite package installed the dialog never shows, so tap returns null.
        assertNull(tap("UninstallLite", DialogInterface.BUTTON_POSITIVE));

        install("com.quaveria.processguru.lite", "Lite", 0);
        mActivity.showDialogFragment("UninstallLite");
        idle();
        // Once the lite package is installed, the dialog shows the upgrade thank-you message.
        AlertDialog dialog = (AlertDialog) mainDialog(mActivity).getDialog();
        assertEquals(mApp.getString(R.string.thank_you_for_upgrading_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog, leaving nothing under the tag.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(mainDialog(mActivity));

        // The positive button asks the system to uninstall the lite package and leaves this
        // activity running.
        Intent uninstall = tap("UninstallLite", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.quaveria.processguru.lite", uninstall.getDataString());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void noGmailAddsAnAccountOrExits() {
        // Positive opens the add-account settings screen limited to one account type, and ends the
        // activity.
        Intent addAccount = tap("NoGmail", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.getAction());
        assertArrayEquals(new String[]{"com.google"}, addAccount.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES));
        assertTrue(mActivity.isFinishing());

        // A second activity checks the negative button, which ends the activity without starting
        // anything.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.showDialogFragment("NoGmail");
        idle();
        ((AlertDialog) mainDialog(other).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * Builds a network record of the given type and connection state; the type name is written by
     * reflection, since this factory call sets only state, type, subtype and availability.
     */
    private static NetworkInfo network(int type, String typeName, boolean connected) {
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(networkInfo, "mTypeName", typeName);
        return networkInfo;
    }

    @Test
    public void networkCountsOnlyAConnectedWifiOrMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first leaves only the three networks set below.
        shadowOf(connectivityManager).clearAllNetworks();
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", true));
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        // A connected Ethernet network does not count while Wi-Fi and mobile are both
        // disconnected.
        assertFalse(mActivity.hasNetworkConnection());

        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        // A connected Wi-Fi network alone is enough, and so is a connected mobile network alone.
        assertTrue(mActivity.hasNetworkConnection());
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
        assertTrue(mActivity.hasNetworkConnection());
    }

    @Test
    public void changeServiceRunningIsReadFromTheRunningServices() {
        // With no running services reported, ChangeService is not found.
        assertFalse(mActivity.isChangeServiceRunning(ChangeService.class));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, ChangeService.class);
        // Reporting one running service whose component is ChangeService makes the lookup succeed.
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        assertTrue(mActivity.isChangeServiceRunning(ChangeService.class));
    }
}
