/*
 * Checks that a boot-completed broadcast starts ChangeService only while the main switch is saved
 * as on. It then creates the service from the started intent, with no screen opened. A screen-off
 * broadcast sends the app stored in the database to the background, which shows that protocol 2
 * works from stored data alone.
 */
package com.quaveria.processguru.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quaveria.processguru.entity.Applications;
import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.DBHandlerUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quaveria.processguru.TestApps.idle;
import static com.quaveria.processguru.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheServiceOnlyWhileTheMainSwitchIsOn() {
        Application app = RuntimeEnvironment.getApplication();

        // No prefs are saved yet, so the main switch counts as off and nothing starts.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        // A process started at boot, with no screen opened: the protocols act on the stored apps.
        install("com.example.news", "News", 0);
        // Stores the app directly in the database, since no screen is opened to load the list.
        new DBHandlerUtil(app).addApplication(new Applications("com.example.news"));
        SharedPrefsUtil prefs = new SharedPrefsUtil();
        prefs.saveMainSwitchState(true);
        prefs.saveProtocol2SwitchState(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChangeService.class.getName(), started.getComponent().getClassName());

        // The service has to be created from the started intent so that it reacts to the following
        // screen-off broadcast.
        Robolectric.buildService(ChangeService.class, started).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package last sent to the background by protocol 2.
        assertEquals("com.example.news", shadowOf(activityManager).getBackgroundPackage());
    }
}
