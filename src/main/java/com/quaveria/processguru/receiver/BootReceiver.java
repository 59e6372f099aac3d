/*
 * Starts ChangeService whenever it receives a broadcast, but only when the saved main switch is
 * on; the intent is not inspected.
 */
package com.quaveria.processguru.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.LogUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;

public class BootReceiver extends BroadcastReceiver {

    private static final SharedPrefsUtil sSharedPrefsUtil = new SharedPrefsUtil();

    @Override
    public void onReceive(@NonNull Context context, Intent intent) {
        // The condition reads the instance from getInstance, while the log line reads this class's
        // own static instance.
        if (SharedPrefsUtil.getInstance().isMainSwitchOn()) {
            LogUtil.logHelper("Response", String.valueOf(sSharedPrefsUtil.isMainSwitchOn()));
            // Uses an explicit component intent; the service makes itself foreground in its
            // onCreate.
            context.startService(new Intent(context, ChangeService.class));
        }
    }
}
