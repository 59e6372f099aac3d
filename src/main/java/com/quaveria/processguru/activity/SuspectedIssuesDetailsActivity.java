/*
 * Shows details of one app package held by the application object: its label, package name,
 * version name, target SDK level, and first install and last update times. A floating button opens
 * the system app-details settings screen for that package. The toolbar title comes from the
 * launching intent's "Title" extra, and the up arrow behaves like Back.
 */
package com.quaveria.processguru.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveria.processguru.App;
import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suspects details such as
 * package name, installation date and version.
 */
public class SuspectedIssuesDetailsActivity extends BaseActivity {

    /**
     * Title shown in the action bar: the "Title" extra, this app's own package name when that
     * extra is absent, or empty when the intent carries no extras at all.
     */
    private String mApplicationInfoActivityTitle;
    /**
     * Package whose details are shown, read from the application object in onCreate; the button's
     * click listener reads this field when it is pressed.
     */
    private PackageInfo mPackageInfo;

    /**
     * Builds an intent for the system settings screen of one package, with data of the form
     * "package:" plus the name, e.g. "package:com.example.app"; NEW_TASK lets the screen start as
     * its own task.
     */
    private static Intent newAppDetailsIntent(final String pkgName) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + pkgName));
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suspected_issues_details_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getExtras() returns null when the intent has no extras, so the chained call throws, and
        // the catch turns that case into an empty title.
        try {
            mApplicationInfoActivityTitle = getIntent().getExtras().getString("Title", getPackageName());
        } catch (Exception e) {
            mApplicationInfoActivityTitle = "";
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mApplicationInfoActivityTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final FloatingActionButton appDetailsButton = findViewById(R.id.appDetailsButton);
        final TextView appName = findViewById(R.id.appName);
        final TextView packageName = findViewById(R.id.packageName);
        final TextView appVersion = findViewById(R.id.appVersion);
        final TextView sdkVersion = findViewById(R.id.sdkVersion);
        final TextView installDate = findViewById(R.id.installDate);
        final TextView lastModified = findViewById(R.id.lastModified);

        // When the application object holds no package this is null, so no click listener is set
        // and every text view keeps its layout contents.
        mPackageInfo = ((App) getApplicationContext()).getPackageInfo();

        if (mPackageInfo != null) {
            if (appDetailsButton != null) {
                appDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = newAppDetailsIntent(mPackageInfo.packageName);

                        if(intent != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(SuspectedIssuesDetailsActivity.this, R.string.application_info_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            if (appName != null) {
                // The label is resolved through the package manager from the ApplicationInfo, so
                // the installed app's display name is shown rather than its package name.
                appName.setText(getPackageManager().getApplicationLabel(mPackageInfo.applicationInfo));
            }

            if (packageName != null) {
                packageName.setText(mPackageInfo.packageName);
            }

            if (appVersion != null) {
                appVersion.setText(mPackageInfo.versionName);
            }

            if (sdkVersion != null) {
                sdkVersion.setText(String.valueOf(mPackageInfo.applicationInfo.targetSdkVersion));
            }

            if (installDate != null) {
                // firstInstallTime and lastUpdateTime are milliseconds since the epoch, turned
                // into text by formatDate.
                installDate.setText(formatDate(mPackageInfo.firstInstallTime));
            }

            if (lastModified != null) {
                lastModified.setText(formatDate(mPackageInfo.lastUpdateTime));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and is handled like Back; every
        // other item goes to the superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    //Formatted date string display
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long date) {
        // Formats to the minute in the default time zone; a new formatter is made on each call.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date resultDate = new Date(date);
        return df.format(resultDate);
    }
}
