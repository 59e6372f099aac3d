/*
 * Orders packages alphabetically by their visible application label, ignoring letter case.
 */
package com.quaveria.processguru.comparator;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaveria.processguru.App;

import java.util.Comparator;

public class ApplicationListComparator implements Comparator<PackageInfo> {

    @Override
    public int compare(PackageInfo packageInfo1, PackageInfo packageInfo2) {
        PackageManager packageManager = App.getInstance().getPackageManager();
        String packageInfo1Name = packageInfo1.applicationInfo.loadLabel(packageManager).toString();
        String packageInfo2Name = packageInfo2.applicationInfo.loadLabel(packageManager).toString();
        // Both labels are loaded again on each comparison; for example, "maps" against "Mail"
        // compares 'p' with 'i' after "ma" and returns a positive number.
        return packageInfo1Name.compareToIgnoreCase(packageInfo2Name);
    }
}
