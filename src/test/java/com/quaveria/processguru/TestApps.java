package com.quaveria.processguru;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test input: apps installed on Robolectric's package manager, and the main thread run until idle.
 */
public final class TestApps {

    private static int sNextUid = 10100;

    public static PackageInfo install(String packageName, String label, int flags, String... permissions) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "2.1";
        packageInfo.firstInstallTime = 1500000000000L;
        packageInfo.lastUpdateTime = 1600000000000L;
        packageInfo.requestedPermissions = permissions;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        packageInfo.applicationInfo.targetSdkVersion = 30;
        packageInfo.applicationInfo.uid = sNextUid++;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        return packageInfo;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
