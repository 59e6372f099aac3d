/*
 * Checks that an app update starts ChangeService only when the updated package is this app and the
 * main switch is on. It sends package-replaced broadcasts for this app and for another package,
 * with the switch off and then on.
 */
package com.quaveria.processguru.receiver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quaveria.processguru.TestApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Robolectric registers manifest receivers without their data filter, so the update goes, as
     * the system sends it, to each receiver that the manifest resolves it to.
     */
    private void replaced(String packageName) {
        // The package name travels in the data URI, as a package scheme.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : mApp.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each copy names its receiver explicitly so it is delivered even without the data
            // filter.
            mApp.sendBroadcast(new Intent(intent).setClassName(mApp, receiver.activityInfo.name));
        }
        // Lets the queued broadcasts reach their receivers before the caller checks for a started
        // service.
        idle();
    }

    @Test
    public void ownUpdateStartsTheServiceOnlyWhileTheMainSwitchIsOn() {
        // The main switch is not yet saved as on, so nothing starts.
        replaced(mApp.getPackageName());
        assertNull(shadowOf(mApp).getNextStartedService());

        new SharedPrefsUtil().saveMainSwitchState(true);
        // With the switch on, another package's update is still ignored.
        replaced("com.example.other");
        assertNull(shadowOf(mApp).getNextStartedService());

        replaced(mApp.getPackageName());
        assertEquals(ChangeService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
