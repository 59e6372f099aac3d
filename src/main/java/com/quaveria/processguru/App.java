package com.quaveria.processguru;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * The application object: holds the two preference files and hands the tapped package from the
 * suspected issues list to its details screen.
 */
public class App extends Application {

    private static App sApp;

    private PackageInfo mPackageInfo;

    public static App getInstance() {
        return sApp;
    }

    /**
     * Set as soon as the context is attached, before any receiver or activity is made, since their
     * static preference holders read it when their class loads.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        sApp = this;
    }

    /**
     * General preferences: theme, radio state, licensing and tutorial.
     */
    public static SharedPreferences getPrefs() {
        return sApp.getSharedPreferences("general_prefs", MODE_PRIVATE);
    }

    /**
     * Settings preferences: the main switch and the protocol switches.
     */
    public static SharedPreferences getSettingsPrefs() {
        return sApp.getSharedPreferences("settings_prefs", MODE_PRIVATE);
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }
}
