/*
 * Checks ChangeService's delayed protocol run. On screen off, protocol 2 sends apps to the
 * background at once. Protocol 4's run is scheduled five minutes later. A screen-on broadcast
 * cancels the pending run. Apps protected on the list screen while the service runs are spared by
 * both. Destroying the service drops any run still pending. The service's private timer is
 * replaced through reflection with one that records each scheduled task. The test then runs tasks
 * itself through fire rather than waiting.
 */
package com.quaveria.processguru.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * Runs the task as the timer would once five minutes are up: not if it or its timer was cancelled.
     */
    private static void fire(TimerTask task) {
        if (task.cancel()) {
            // TimerTask.cancel returns true only for a task still scheduled that has neither run
            // nor been cancelled, so cancelled runs are skipped here.
            task.run();
        }
    }

    @Test
    public void laterProtocolsRunFiveMinutesOnOnlyIfTheScreenStayedOffAndSpareAppsProtectedMeanwhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.mail", "Mail", 0);
        install("com.example.maps", "Maps", 0);
        SharedPrefsUtil prefs = new SharedPrefsUtil();
        prefs.saveProtocol2SwitchState(true);
        prefs.saveProtocol4SwitchState(true);
        // The home screen loads the stored app list that the protocols act on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<ChangeService> controller = Robolectric.buildService(ChangeService.class).create();
        final List<TimerTask> scheduled = new ArrayList<>();
        // Replaces the private mTimer field. The daemon timer still schedules each task for five
        // minutes, so nothing fires on its own during the test; fire runs the tasks early instead.
        Field timer = ChangeService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        timer.set(controller.get(), new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                // Every delayed run must use exactly five minutes.
                assertEquals(5 * 60 * 1000, delay);
                super.schedule(task, delay);
                scheduled.add(task);
            }

            @Override
            public void cancel() {
                // Timer.cancel does not mark its queued tasks as cancelled, so each recorded task
                // is cancelled too; otherwise fire would still run them after the service stops
                // the timer.
                super.cancel();
                for (TimerTask task : scheduled) {
                    task.cancel();
                }
            }
        });
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two running processes, pid 201 for Mail and pid 202 for Maps, for the delayed run to
        // kill.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.mail", 201, new String[]{"com.example.mail"}),
                new ActivityManager.RunningAppProcessInfo("com.example.maps", 202, new String[]{"com.example.maps"})));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Protocol 2 acts at once. Maps is the last package sent to the background, and the
        // delayed run is recorded as task 0.
        assertEquals("com.example.maps", shadowOf(activityManager).getBackgroundPackage());
        // Back on and off again: the first delayed run is called off, the second waits its five minutes.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        fire(scheduled.get(0));
        // Task 0 was cancelled, so firing it kills nothing.
        assertFalse(ShadowProcess.wasKilled(201));

        // Maps is protected while the service runs: the next screen off and its delayed run spare it.
        ListView list = openRow(activity, R.id.protected_apps_row).getView().findViewById(android.R.id.list);
        // In label order Mail, Maps, position 1 is Maps, so this tap protects it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The third screen off, recorded as task 2, now sends only Mail to the background.
        assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());
        fire(scheduled.get(2));
        // The delayed run kills Mail's process 201 and spares the protected Maps process 202.
        assertTrue(ShadowProcess.wasKilled(201));
        assertFalse(ShadowProcess.wasKilled(202));

        // Once the service is destroyed, the still pending run never comes.
        ShadowProcess.clearKilledProcesses();
        // Task 1 is still pending here. Destroying the service cancels its timer, so firing task 1
        // afterwards kills nothing.
        controller.destroy();
        fire(scheduled.get(1));
        assertFalse(ShadowProcess.wasKilled(201));
    }
}
