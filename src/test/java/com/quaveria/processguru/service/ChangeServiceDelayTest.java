package com.quaveria.processguru.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.quaveria.processguru.TestApps.idle;
import static com.quaveria.processguru.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeServiceDelayTest {

    @Test
    public void laterProtocolsRunFiveMinutesOnOnlyIfTheScreenStayedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.mail", "Mail", 0);
        new SharedPrefsUtil().saveProtocol3SwitchState(true);
        // The home screen loads the stored app list that the protocols act on.
        Robolectric.buildActivity(MainActivity.class).setup();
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
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        scheduled.get(0).run();
        assertNull(shadowOf(activityManager).getBackgroundPackage());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        scheduled.get(1).run();
        assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());
    }
}
