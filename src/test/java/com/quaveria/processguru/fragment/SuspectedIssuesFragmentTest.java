/*
 * Checks the suspected-issues screen, which lists apps that can start at boot. Three packages are
 * installed: a user app holding the boot permission, a user app without it, and a system app
 * holding it. The test shows that only user apps holding the permission are listed and that a
 * refresh picks up a newly installed one. Clicking an entry stores its PackageInfo on the App
 * object and starts the details activity. The details screen is then built from that intent and
 * checked for its fields, its settings button and its home item.
 */
package com.quaveria.processguru.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.quaveria.processguru.App;
import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.activity.SuspectedIssuesDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.quaveria.processguru.TestApps.install;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuspectedIssuesFragmentTest {

    /**
     * Reads a TextView's text by id.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsBootStartingAppsAndOpensTheirDetails() {
        Application app = RuntimeEnvironment.getApplication();
        // Holds the boot permission plus an extra custom permission.
        PackageInfo booter = install("com.example.booter", "Booter", 0, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                "com.example.booter.permission.RECEIVE_BOOT_COMPLETED");
        install("com.example.quiet", "Quiet", 0, Manifest.permission.INTERNET);
        // Has the boot permission but is a system app, so it stays off the list; the count is
        // therefore 1.
        install("com.android.system", "System", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SuspectedIssuesFragment fragment = (SuspectedIssuesFragment) openRow(activity, R.id.suspected_issues_row);
        ListView list = fragment.getListView();
        assertEquals(1, list.getAdapter().getCount());

        install("com.example.later", "Later", 0, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // Refreshing reloads the list, so the later app joins it.
        fragment.onRefresh();
        assertEquals(2, list.getAdapter().getCount());

        // The order of the two entries is not fixed by the test, so the booter's position is
        // looked up.
        int position = "com.example.booter".equals(((PackageInfo) list.getAdapter().getItem(0)).packageName) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        assertEquals(booter.packageName, ((App) app).getPackageInfo().packageName);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuspectedIssuesDetailsActivity.class.getName(), details.getComponent().getClassName());

        SuspectedIssuesDetailsActivity detailsActivity = Robolectric.buildActivity(SuspectedIssuesDetailsActivity.class, details)
                .setup().get();
        // The dates are formatted with the same pattern and default time zone, so the check does
        // not depend on where the test runs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("Booter", detailsActivity.getSupportActionBar().getTitle().toString());
        assertEquals("Booter", text(detailsActivity, R.id.appName));
        assertEquals("com.example.booter", text(detailsActivity, R.id.packageName));
        assertEquals("2.1", text(detailsActivity, R.id.appVersion));
        assertEquals("30", text(detailsActivity, R.id.sdkVersion));
        assertEquals(format.format(new Date(1500000000000L)), text(detailsActivity, R.id.installDate));
        assertEquals(format.format(new Date(1600000000000L)), text(detailsActivity, R.id.lastModified));

        // The button opens the system's application details settings for this package's URI.
        detailsActivity.findViewById(R.id.appDetailsButton).performClick();
        Intent settings = shadowOf(detailsActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.booter", settings.getDataString());

        // Selecting the home item finishes the details activity.
        detailsActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detailsActivity.isFinishing());
    }
}
