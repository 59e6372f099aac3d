package com.quaveria.processguru.receiver;

import android.app.Application;
import android.content.Intent;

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
public class BootReceiverTest {

    @Test
    public void bootStartsTheServiceOnlyWhileTheMainSwitchIsOn() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        new SharedPrefsUtil().saveMainSwitchState(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ChangeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
