/*
 * Base screen for the app's activities. It keeps a static reference to whichever instance was last
 * created or resumed, and applies the chosen theme and no window animation in onCreate. It also
 * gives subclasses shared helpers: keyed dialogs and toolbar titles, a network check, a
 * running-service check, and a master switch that writes every switch flag through SharedPrefsUtil
 * before starting or stopping ChangeService. Back presses with fragment back-stack entries go to
 * backToHomeFragment instead of the default. That method swaps in HomeFragment with an animation
 * and finishes the swap on a Handler after a delay; onStop cancels the delayed step and onStart
 * replays it.
 */
package com.quaveria.processguru.activity.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.quaveria.processguru.App;
import com.quaveria.processguru.BuildConfig;
import com.quaveria.processguru.R;
import com.quaveria.processguru.fragment.HomeFragment;
import com.quaveria.processguru.fragment.dialog.MainDialogFragment;
import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.LogUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;
import com.quaveria.processguru.util.ThemeUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * One slot shared by every subclass, not one per activity class.
     */
    private static BaseActivity sBaseActivity;

    /**
     * Used only by masterSwitchOn and masterSwitchOff.
     */
    private final SharedPrefsUtil mSharedPrefsUtil = new SharedPrefsUtil();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so the runnable's fragment transactions run there.
     */
    private final Handler mHandler = new Handler();
    // True from backToHomeFragment until the runnable below has run.
    private boolean mBackToHomePending;
    /**
     * Clears the flag before touching fragments so a later onStart does not post it again. It pops
     * the top back-stack transaction, which can restore the fragment that transaction replaced,
     * then replaces fragment_layout with a new HomeFragment without animation.
     */
    private final Runnable mBackToHomeRunnable = new Runnable() {
        @Override
        public void run() {
            mBackToHomePending = false;
            getSupportFragmentManager().popBackStack();
            HomeFragment homeFragment = HomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, homeFragment).commit();
        }
    };

    public static BaseActivity getInstance() {
        return sBaseActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overwritten on every onCreate and onResume, so getInstance returns the BaseActivity or
        // subclass most recently created or brought back. It is null before the first onCreate
        // and again once that activity is destroyed.
        sBaseActivity = this;

        ThemeUtil.onActivityCreateSetTheme(this);

        // Zero for both resources turns off the enter and exit animations for this activity
        // switch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen shown again once another closes, such as MainActivity after the details
        // screen, gets its action bar titles and dialogs back.
        sBaseActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A swap to the home screen that was cancelled in onStop runs now.
        if (mBackToHomePending) {
            // Posted with no delay, so it runs once onStart has returned and the queue reaches it,
            // not 650 ms later.
            mHandler.post(mBackToHomeRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Fragment transactions are refused once the activity is stopped.
        mHandler.removeCallbacks(mBackToHomeRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the slot only if no other instance has taken it. Example: A resumes, then B
        // resumes; destroying A leaves B in place.
        if (sBaseActivity == this) {
            sBaseActivity = null;
        }
    }

    /**
     * The key picks one dialog, built from a title, message, positive and negative button labels,
     * and a tag string passed to MainDialogFragment. An unmatched key shows nothing, and a null
     * key throws NullPointerException at the String switch.
     */
    public void showDialogFragment(String classType) {

        switch (classType) {
            case "Licensing":
                LogUtil.logHelper("DENIAL: ", "Licensing");
                MainDialogFragment.newInstance(getResources().getString(R.string.unlicensed_application),
                        getResources().getString(R.string.unlicensed_application_message),
                        getResources().getString(R.string.buy),
                        getResources().getString(R.string.exit),
                        "PRO")
                        .showCustom(getSupportFragmentManager());
                break;
            case "UninstallLite":
                // This dialog is shown only while the package checked by isAppInstalled is on the
                // device.
                if (isAppInstalled()) {
                    MainDialogFragment.newInstance(getResources().getString(R.string.thank_you_for_upgrading),
                            getResources().getString(R.string.thank_you_for_upgrading_message),
                            getResources().getString(R.string.yes),
                            getResources().getString(R.string.later),
                            "LITE")
                            .showCustom(getSupportFragmentManager());
                }
                break;
            case "NoGmail":
                MainDialogFragment.newInstance(getResources().getString(R.string.missing_gmail),
                        getResources().getString(R.string.missing_gmail_message),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.exit),
                        "NoGmail")
                        .showCustom(getSupportFragmentManager());
                break;
            case "GoPro":
                MainDialogFragment.newInstance(getResources().getString(R.string.go_pro_title),
                        getResources().getString(R.string.go_pro_message),
                        getResources().getString(R.string.buy),
                        getResources().getString(R.string.not_now),
                        "GoPro")
                        .showCustom(getSupportFragmentManager());
                break;
        }
    }

    /**
     * Checks each network the ConnectivityManager reports. It returns true if any entry named WIFI
     * or MOBILE, in any letter case, is connected; other types never count. Example: WIFI
     * disconnected and MOBILE connected gives true.
     */
    public boolean hasNetworkConnection() {
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    wifiConnected = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    mobileConnected = true;
                }
        }
        return wifiConnected || mobileConnected;
    }

    private boolean isAppInstalled() {
        try {
            // Throws NameNotFoundException when the package is absent, which the catch turns into
            // false.
            getPackageManager().getApplicationInfo("com.quaveria.processguru.lite", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Matches the fully qualified name of serviceClass against the class of each running service's
     * component. Integer.MAX_VALUE puts no cap on how many services are listed.
     */
    protected boolean isChangeServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns on the main, wifi, bluetooth and protocol 1 and 2 flags, and protocols 3 to 5 only
     * when BuildConfig.PRO is true, before ChangeService starts. masterSwitchOff mirrors this with
     * false and stopService.
     */
    protected void masterSwitchOn() {
        mSharedPrefsUtil.saveMainSwitchState(true);
        mSharedPrefsUtil.saveProtocolWifiSwitchState(true);
        mSharedPrefsUtil.saveProtocolBluetoothSwitchState(true);
        mSharedPrefsUtil.saveProtocol1SwitchState(true);
        mSharedPrefsUtil.saveProtocol2SwitchState(true);
        if (BuildConfig.PRO) {
            mSharedPrefsUtil.saveProtocol3SwitchState(true);
            mSharedPrefsUtil.saveProtocol4SwitchState(true);
            mSharedPrefsUtil.saveProtocol5SwitchState(true);
        }
        // The Intent is built on the App instance's context, not this activity's.
        startService(new Intent(App.getInstance(), ChangeService.class));
        LogUtil.logHelper("MainSwitch", "SWITCH ON");
    }

    protected void masterSwitchOff() {
        mSharedPrefsUtil.saveMainSwitchState(false);
        mSharedPrefsUtil.saveProtocolWifiSwitchState(false);
        mSharedPrefsUtil.saveProtocolBluetoothSwitchState(false);
        mSharedPrefsUtil.saveProtocol1SwitchState(false);
        mSharedPrefsUtil.saveProtocol2SwitchState(false);
        if (BuildConfig.PRO) {
            mSharedPrefsUtil.saveProtocol3SwitchState(false);
            mSharedPrefsUtil.saveProtocol4SwitchState(false);
            mSharedPrefsUtil.saveProtocol5SwitchState(false);
        }
        stopService(new Intent(App.getInstance(), ChangeService.class));
        LogUtil.logHelper("MainSwitch", "SWITCH OFF");
    }

    /**
     * Rebinds the toolbar with id toolbar on every call, then sets the title and up arrow for the
     * key. Only homeFragment hides the up arrow, aboutActivity sets an empty title, and an
     * unmatched key leaves the bar as it was.
     */
    public void setActionBar(String tab) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        switch (tab) {
            case "homeFragment":
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                break;
            case "serviceSettingsFragment":
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.service_tab));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case "protectedAppsFragment":
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.protected_apps_tab));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case "suspectedIssuesFragment":
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.suspected_issues_tab));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case "aboutActivity":
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            case "themeActivity":
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.theme_choices);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
        }
    }

    protected void backToHomeFragment() {
        HomeFragment homeFragment = HomeFragment.newInstance();
        // This replace is not added to the back stack, so any existing entries remain for the
        // delayed pop.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.from_left, R.anim.from_left_start).replace(R.id.fragment_layout, homeFragment).commit();
        // The pop and second replace run 650 ms after the animated replace above. Each call queues
        // another run and each run pops one entry. onStop cancels any still queued; onStart runs one.
        mBackToHomePending = true;
        mHandler.postDelayed(mBackToHomeRunnable, 650L);
    }

    @Override
    public void onBackPressed() {

        // Any entry, even one, sends the user to home instead of popping one step; only a count of
        // 0 falls back to the default back handling.
        int fragmentBackstackCount = getSupportFragmentManager().getBackStackEntryCount();

        if (fragmentBackstackCount > 0) {
            backToHomeFragment();
        } else {
            super.onBackPressed();
        }
    }
}
