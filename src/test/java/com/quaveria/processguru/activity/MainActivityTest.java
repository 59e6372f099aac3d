/*
 * Drives MainActivity's home screen through Robolectric. The battery and memory gauges read faked
 * system values, and the memory gauge refreshes over time. Each home row opens its screen, and
 * back returns to a new home fragment titled with the app name, even after a trip to the suspected
 * issues details activity. The toolbar's main switch saves the protocol switches, starts or stops
 * ChangeService and updates an open service settings screen.
 */
package com.quaveria.processguru.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.fragment.HomeFragment;
import com.quaveria.processguru.fragment.ProtectedAppsFragment;
import com.quaveria.processguru.fragment.ServiceSettingsFragment;
import com.quaveria.processguru.fragment.SuspectedIssuesFragment;
import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.quaveria.processguru.TestApps.install;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Replaces the memory figures the activity manager shadow reports; the gauge picks them up on
     * its next reading.
     */
    private void setMemory(long availMem, long totalMem) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = availMem;
        memoryInfo.totalMem = totalMem;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    private Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    @Test
    public void homeShowsGaugesAndItsRowsOpenEachScreen() {
        // A sticky broadcast is delivered at once to a later registration for battery changes, so
        // the gauge sees level 42 when home is created.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        // Shifting left by 20 turns mebibytes into bytes: 1500 MiB free out of 4000 MiB.
        setMemory(1500L << 20, 4000L << 20);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView memory = activity.findViewById(R.id.memoryPercentageTextView);

        assertEquals("42%", ((TextView) activity.findViewById(R.id.batteryPercentageTextView)).getText().toString());
        // 63% is the used share: (4000 - 1500) / 4000 is 62.5 percent, shown as 63.
        assertEquals("63%", memory.getText().toString());
        setMemory(3000L << 20, 4000L << 20);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // (4000 - 3000) / 4000 gives 25%, picked up within two seconds of main-thread time, so the
        // gauge updates after creation too.
        assertEquals("25%", memory.getText().toString());

        int[] rows = {R.id.service_settings_row, R.id.protected_apps_row, R.id.suspected_issues_row};
        Class<?>[] screens = {ServiceSettingsFragment.class, ProtectedAppsFragment.class, SuspectedIssuesFragment.class};
        int[] titles = {R.string.service_tab, R.string.protected_apps_tab, R.string.suspected_issues_tab};
        // Each pass opens one row, checks the screen type and the toolbar title it sets, then goes
        // back and checks home again.
        for (int i = 0; i < rows.length; i++) {
            Fragment home = screen(activity);
            assertTrue(screens[i].isInstance(openRow(activity, rows[i])));
            assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle().toString());

            activity.onBackPressed();
            // The second of idle time lets the delayed work that follows back run before home is
            // checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen(activity) instanceof HomeFragment);
            // Going back puts a different home fragment in place, not the one that was showing
            // before the row opened.
            assertNotSame(home, screen(activity));
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        }
        // The home screen and its three fragments without a view, each added once.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void homeGetsItsTitleBackAfterADetailsScreenCloses() {
        // An app asking for the boot broadcast gives the suspected issues list a row 0 to tap.
        install("com.example.booter", "Booter", 0, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = openRow(activity, R.id.suspected_issues_row).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // MainActivity is stopped while the details activity runs through its whole life from the
        // intent the tap started, and it is then restarted, as when the user opens and closes the
        // details screen.
        controller.pause().stop();
        Robolectric.buildActivity(SuspectedIssuesDetailsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().pause().stop().destroy();
        controller.restart().start().resume();

        // Back after the return leaves the suspected issues screen, and the title must show the
        // app name again.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void mainSwitchTurnsTheServiceOnAndOffAndResyncsServiceSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening service settings first makes its status text the one that the switch's listener
        // re-syncs.
        TextView status = openRow(activity, R.id.service_settings_row).getView().findViewById(R.id.mainSwitchStatus);
        assertEquals(activity.getString(R.string.main_service_status_inactive), status.getText().toString());
        SharedPrefsUtil prefs = new SharedPrefsUtil();

        // A click flips the switch and runs its listener, which saves the main and protocol
        // switches and starts ChangeService.
        activity.findViewById(R.id.mainSwitch).performClick();

        assertTrue(prefs.isMainSwitchOn() && prefs.isProtocolWifiSwitchOn() && prefs.isProtocol2SwitchOn());
        assertEquals(ChangeService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.main_service_status_active), status.getText().toString());

        activity.findViewById(R.id.mainSwitch).performClick();

        // Switching off clears the main switch and every protocol switch checked here, stops
        // ChangeService and sets the status back to inactive.
        assertFalse(prefs.isMainSwitchOn() || prefs.isProtocolWifiSwitchOn() || prefs.isProtocolBluetoothSwitchOn()
                || prefs.isProtocol1SwitchOn() || prefs.isProtocol2SwitchOn());
        assertEquals(ChangeService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.main_service_status_inactive), status.getText().toString());
    }
}
