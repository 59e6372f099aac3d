/*
 * Starts ChangeService after the system reports that this app's own package was replaced, provided
 * the saved main switch is on.
 */
package com.quaveria.processguru.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.LogUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;

public class UpdateReceiver extends BroadcastReceiver {

    private static final SharedPrefsUtil sSharedPrefsUtil = new SharedPrefsUtil();

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Logged for every broadcast received, before any filtering.
        LogUtil.logHelper("Response", "RECEIVE_UPDATE_COMPLETED");
        // All three conditions must hold. For ACTION_PACKAGE_REPLACED the data string has the form
        // "package:<name>", so an update of this app gives "package:com.quaveria.processguru",
        // which contains the package name.
        if (intent.getAction().equals (Intent.ACTION_PACKAGE_REPLACED)
                && intent.getDataString ().contains (context.getPackageName ())
                && SharedPrefsUtil.getInstance().isMainSwitchOn()) {
            LogUtil.logHelper("Response", String.valueOf(sSharedPrefsUtil.isMainSwitchOn()));
            context.startService(new Intent(context, ChangeService.class));
        }
    }
}
