/*
 * Checks the protected-apps screen against the app database. It installs fake packages and opens
 * the screen through MainActivity. Taps on rows move apps between the stored list and the
 * protected grid. Each change is checked in the adapters and in DBHandlerUtil. Reopening the
 * screen proves both lists are reloaded from storage. The same database and activity are reused
 * across the steps of a test, so every assertion sees the state left by the taps before it.
 */
package com.quaveria.processguru.fragment;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.entity.Applications;
import com.quaveria.processguru.util.DBHandlerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quaveria.processguru.TestApps.install;
import static com.quaveria.processguru.TestApps.openRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtectedAppsFragmentTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Reads the same database the fragment writes, so counts taken here show what each tap stored.
     */
    private final DBHandlerUtil mDatabase = new DBHandlerUtil(mApp);
    private MainActivity mActivity;

    /**
     * The first call builds the activity. Later calls press back and idle the main looper for a
     * second so the back navigation completes. The row is then opened again, giving a fresh
     * fragment that must reload its lists.
     */
    private ProtectedAppsFragment open() {
        if (mActivity == null) {
            mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } else {
            mActivity.onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        return (ProtectedAppsFragment) openRow(mActivity, R.id.protected_apps_row);
    }

    /**
     * Reads each adapter item as a PackageInfo and takes its nonLocalizedLabel. A view with no
     * adapter yields an empty list rather than failing.
     */
    private static List<String> labels(AdapterView<?> view) {
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            labels.add(((PackageInfo) adapter.getItem(i)).applicationInfo.nonLocalizedLabel.toString());
        }
        return labels;
    }

    private static List<String> names(List<Applications> rows) {
        List<String> names = new ArrayList<>();
        for (Applications row : rows) {
            names.add(row.getApplicationPackageName());
        }
        return names;
    }

    /**
     * Builds a real row view for the position so the click listener receives the same view a user
     * tap would give; the row id passed is 0.
     */
    private static void tap(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
    }

    @Test
    public void tapsMoveAppsBetweenListAndGridAndBothComeBackFromTheDatabase() {
        install("com.example.charlie", "Charlie", 0);
        install("com.example.alpha", "alpha", 0);
        install("com.example.bravo", "Bravo", 0);
        // A system-flagged package, used to show that system apps are never listed or stored.
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        ProtectedAppsFragment fragment = open();
        AdapterView<?> list = fragment.getView().findViewById(android.R.id.list);
        AdapterView<?> grid = fragment.getView().findViewById(R.id.excluded_gridview);

        // Non-system apps other than this one, sorted by label whatever the case.
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie"), labels(list));
        // Only the three non-system apps are stored; the system one is not.
        assertEquals(3, mDatabase.getApplicationsCount());

        // In the label order alpha, Bravo, Charlie, position 1 is Bravo.
        tap(list, 1);

        assertEquals(Arrays.asList("alpha", "Charlie"), labels(list));
        assertEquals(Arrays.asList("Bravo"), labels(grid));
        assertEquals(Arrays.asList("com.example.bravo"), names(mDatabase.getAllExcludedApplications()));
        // The protected app leaves the stored applications, so the count drops from 3 to 2 while
        // it sits in the excluded set.
        assertEquals(2, mDatabase.getApplicationsCount());

        // A fresh fragment shows the same split, so both lists come from the database rather than
        // from memory.
        fragment = open();
        list = fragment.getView().findViewById(android.R.id.list);
        grid = fragment.getView().findViewById(R.id.excluded_gridview);
        assertEquals(Arrays.asList("alpha", "Charlie"), labels(list));
        assertEquals(Arrays.asList("Bravo"), labels(grid));

        // Tapping the only grid cell returns Bravo to the list, where it sorts back between alpha
        // and Charlie. Both database counts return to their starting values.
        tap(grid, 0);
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie"), labels(list));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, mDatabase.getExcludedApplicationsCount());
        assertEquals(3, mDatabase.getApplicationsCount());
    }

    @Test
    public void atMostFifteenAppsAreProtected() {
        // Installs seventeen apps, App 10 to App 26. All the numbers have two digits, so label
        // order matches numeric order.
        for (int i = 10; i < 27; i++) {
            install("com.example.app" + i, "App " + i, 0);
        }
        ProtectedAppsFragment fragment = open();
        AdapterView<?> list = fragment.getView().findViewById(android.R.id.list);
        // Each tap protects the head of the list, so fifteen taps protect App 10 through App 24
        // without any warning toast.
        for (int i = 0; i < 15; i++) {
            tap(list, 0);
        }
        assertEquals(0, ShadowToast.shownToastCount());

        // The sixteenth tap goes over the limit and is refused with a toast.
        tap(list, 0);

        assertEquals(mApp.getString(R.string.protected_app_limit), ShadowToast.getTextOfLatestToast());
        // The refused app, App 25, stays in the list beside App 26, and the excluded count stays
        // at 15.
        assertEquals(Arrays.asList("App 25", "App 26"), labels(list));
        assertEquals(15, mDatabase.getExcludedApplicationsCount());
    }

    @Test
    public void anUninstalledAppDropsOutOfTheStoredList() {
        install("com.example.alpha", "alpha", 0);
        install("com.example.bravo", "Bravo", 0);
        // The first open stores both installed apps before one of them is removed.
        open();

        // Removing the package from the shadow package manager before reopening tests that stored
        // rows for uninstalled apps are dropped.
        shadowOf(mApp.getPackageManager()).deletePackage("com.example.alpha");
        ProtectedAppsFragment fragment = open();

        assertEquals(Arrays.asList("Bravo"), labels(fragment.getView().findViewById(android.R.id.list)));
        assertEquals(Arrays.asList("com.example.bravo"), names(mDatabase.getAllApplications()));
        // With no protected apps, the excluded section's label is hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.excluded_text).getVisibility());
    }
}
