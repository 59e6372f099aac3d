/*
 * Holds helpers shared by the Robolectric tests. install builds a minimal PackageInfo and
 * registers it with the shadow package manager, giving each app its own uid. idle drains queued
 * main-thread work. openRow needs idle so that the fragment transaction started by a row tap has
 * run before it looks up the current screen fragment.
 */
package com.quaveria.processguru;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quaveria.processguru.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test input: apps installed on Robolectric's package manager; the main thread run until idle; a
 * home row tapped; the dialog that BaseActivity.showDialogFragment put up.
 */
public final class TestApps {

    /**
     * Grows by one for each install, so each test app installed in a run gets a distinct uid;
     * because the field is static, it is not reset between tests.
     */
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

    public static Fragment openRow(MainActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * Returns null when no dialog is showing under that tag, and callers use this to tell that a
     * dialog was skipped.
     */
    public static DialogFragment mainDialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN_DIALOG");
    }
}
