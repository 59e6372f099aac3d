package com.quaveria.processguru.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.quaveria.processguru.TestApps.idle;
import static com.quaveria.processguru.TestApps.install;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeServiceDelayTest {

    @Test
    public void laterProtocolsRunFiveMinutesOnOnlyIfTheScreenStayedOffAndSpareAppsProtectedMeanwhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo mail = install("com.example.mail", "Mail", 0);
        PackageInfo maps = install("com.example.maps", "Maps", 0);
        SharedPrefsUtil prefs = new SharedPrefsUtil();
        prefs.saveProtocol2SwitchState(true);
        prefs.saveProtocol4SwitchState(true);
        // The home screen loads the stored app list that the protocols act on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeService service = Robolectric.buildService(ChangeService.class).create().get();
        final List<TimerTask> scheduled = new ArrayList<>();
        Field timer = ChangeService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        timer.set(service, new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                assertEquals(5 * 60 * 1000, delay);
                scheduled.add(task);
            }
        });
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("com.example.maps", shadowOf(activityManager).getBackgroundPackage());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        scheduled.get(0).run();
        assertFalse(ShadowProcess.wasKilled(mail.applicationInfo.uid));

        // Maps is protected while the service runs: the next screen off and its delayed run spare it.
        ListView list = openRow(activity, R.id.protected_apps_row).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());
        scheduled.get(1).run();
        assertTrue(ShadowProcess.wasKilled(mail.applicationInfo.uid));
        assertFalse(ShadowProcess.wasKilled(maps.applicationInfo.uid));
    }
}
