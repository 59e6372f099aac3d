package com.quaveria.processguru.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.activity.base.BaseActivity;
import com.quaveria.processguru.util.LogUtil;

/**
 * The main fragment responsible for containing the initial
 * interface, including settings needed for
 * the app to run.
 */
public class HomeFragment extends Fragment {

    //Store the percentage of battery level left
    private TextView mBatteryPercentageTextView;

    //Store the percentage of memory in use from total RAM
    private TextView mMemoryPercentageTextView;

    //Used to draw a circular progress bar
    private ProgressBar mBatteryProgressBar;

    //Used to draw a circular progress bar
    private ProgressBar mMemoryProgressBar;

    //Retrieve fragment to determine if it is being used at the time
    private ServiceSettingsFragment mServiceSettingsFragment;

    //Retrieve fragment to determine if it is being used at the time
    private ProtectedAppsFragment mProtectedAppsFragment;

    //Retrieve fragment to determine if it is being used at the time
    private SuspectedIssuesFragment mSuspectedIssuesFragment;

    //Create new handler for use with runnable
    private final Handler mHandler = new Handler();

    /**
     * Get the battery level remaining/used to display on the static fragment
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        // ACTION_BATTERY_CHANGED is sticky, so this runs right after registration with the latest
        // level. A missing "level" extra shows as 0%.
        @Override
        public void onReceive(Context context, Intent intent) {

            //Battery level
            int level = intent.getIntExtra("level", 0);

            //Update progress bar
            mBatteryProgressBar.setProgress(level);

            //Add text to display with progress bar
            mBatteryPercentageTextView.setText(String.valueOf(level) + "%");
        }
    };

    /**
     * Automatically refresh the memory stats while the fragment is in the foreground
     */
    private final Runnable mMemoryRefreshRunnable = new Runnable() {
        // Re-posts itself, so the loop keeps running every 2000 ms until memoryRefresh removes the
        // callback.
        @Override
        public void run() {

            // Reads views and getActivity(), so it must not run while detached; onPause and
            // onDestroy remove the callback first.
            getMemoryPercentage();

            //Refresh every 2 seconds (in milliseconds)
            mHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Generate a new instance of the HomeFragment class
     *
     * @return HomeFragment instance
     */
    public static HomeFragment newInstance() {

        // Empty arguments; nothing is read back from them.
        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // memoryRefresh below only starts polling when this hint is true, so it has to be set
        // first.
        setUserVisibleHint(true);
        BaseActivity.getInstance().setActionBar("homeFragment");


        //Check if fragment is currently visible.
        LogUtil.logHelper("FRAG", String.valueOf(getUserVisibleHint()));

        // Views must be bound before getBatteryPercentage and memoryRefresh, because the sticky
        // battery broadcast and the first memory read write to them at once.
        mBatteryPercentageTextView = view.findViewById(R.id.batteryPercentageTextView);
        mBatteryProgressBar = view.findViewById(R.id.circularBatteryProgressBar);
        mMemoryPercentageTextView = view.findViewById(R.id.memoryPercentageTextView);
        mMemoryProgressBar = view.findViewById(R.id.circularMemoryProgressBar);

        //Get hardware stats and update user
        getBatteryPercentage();
        // Shows memory usage at once, then schedules the 2-second loop.
        memoryRefresh();

        LinearLayout serviceSettingsRow = view.findViewById(R.id.service_settings_row);
        LinearLayout protectedAppsRow = view.findViewById(R.id.protected_apps_row);
        LinearLayout suspectedIssuesRow = view.findViewById(R.id.suspected_issues_row);

        // Each tap pushes a new fragment instance. The action bar key matches the tag used for
        // that fragment in onActivityCreated.
        serviceSettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ServiceSettingsFragment serviceSettingsFragment = ServiceSettingsFragment.newInstance();
                MainActivity.getInstance().addFragmentOnTop(serviceSettingsFragment);
                BaseActivity.getInstance().setActionBar("serviceSettingsFragment");
            }
        });

        protectedAppsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProtectedAppsFragment protectedAppsFragment = ProtectedAppsFragment.newInstance();
                MainActivity.getInstance().addFragmentOnTop(protectedAppsFragment);
                BaseActivity.getInstance().setActionBar("protectedAppsFragment");
            }
        });

        suspectedIssuesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SuspectedIssuesFragment suspectedIssuesFragment =
                        SuspectedIssuesFragment.newInstance();
                MainActivity.getInstance().addFragmentOnTop(suspectedIssuesFragment);
                BaseActivity.getInstance().setActionBar("suspectedIssuesFragment");
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The three fragments have no container view. Each is added once under its tag; a later
        // HomeFragment, or one restored with its activity, finds them there.
        FragmentManager fm = getFragmentManager();
        mServiceSettingsFragment = (ServiceSettingsFragment) fm.findFragmentByTag("serviceSettingsFragment");
        mProtectedAppsFragment = (ProtectedAppsFragment) fm.findFragmentByTag("protectedAppsFragment");
        mSuspectedIssuesFragment = (SuspectedIssuesFragment) fm.findFragmentByTag("suspectedIssuesFragment");

        //Check if fragment exists currently
        if (mServiceSettingsFragment == null) {

            //Set current fragment if none
            mServiceSettingsFragment = new ServiceSettingsFragment();

            //Add new fragment in case it does not exist
            fm.beginTransaction().add(mServiceSettingsFragment, "serviceSettingsFragment").commit();
        }

        if (mProtectedAppsFragment == null) {

            mProtectedAppsFragment = new ProtectedAppsFragment();

            fm.beginTransaction().add(mProtectedAppsFragment, "protectedAppsFragment").commit();
        }

        if (mSuspectedIssuesFragment == null) {

            mSuspectedIssuesFragment = new SuspectedIssuesFragment();

            fm.beginTransaction().add(mSuspectedIssuesFragment, "suspectedIssuesFragment").commit();
        }

    }

    /**
     * Retrieve stats of the current battery status by utilizing the registered receiver
     * to communicate with the device
     */
    private void getBatteryPercentage() {

        // Used only to register the receiver; the sticky broadcast supplies the first value
        // without waiting for a change.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registered on the activity, so onDestroy must unregister this same final receiver
        // instance.
        getActivity().registerReceiver(mBatInfoReceiver, iFilter);
    }

    /**
     * Update the circular progress by calling the getAvailableMemoryPercentage method
     * and setting the respective values for each component.
     */
    private void getMemoryPercentage() {

        //Get available memory percent
        int percentage = (int) getAvailableMemoryPercentage();

        //Set progress as 100 - current percentage
        mMemoryProgressBar.setProgress(100 - percentage);

        //Log current percent
        LogUtil.logHelper("memorybar", String.valueOf(percentage));

        //Display as string with additional percent sign
        mMemoryPercentageTextView.setText(String.valueOf(100 - percentage) + "%");
    }

    /**
     * Determine the amount of RAM currently available from the total RAM
     *
     * @return percentage of total RAM that is available
     */
    private double getAvailableMemoryPercentage() {

        //Activity manager is used to communicate with device hardware such as getting a list of running applications
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        //Information such as available and total ram
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fills memoryInfo in place; availMem and totalMem are in bytes.
        activityManager.getMemoryInfo(memoryInfo);

        //Log current available memory in bytes
        LogUtil.logHelper("memory", String.valueOf(memoryInfo.availMem));

        //Log current total memory in bytes
        LogUtil.logHelper("memory", String.valueOf(memoryInfo.totalMem));

        //Log current percent from single calculation.
        LogUtil.logHelper("memory", String.valueOf(((double) memoryInfo.availMem / memoryInfo.totalMem) * 100));

        // The cast to double comes before the division; long division would give 0 whenever
        // availMem is below totalMem. Example: 1.5 GB free of 4 GB gives 37.5. getMemoryPercentage
        // truncates that to 37 and shows 63% used.
        return (((double) memoryInfo.availMem / memoryInfo.totalMem) * 100);
    }

    /**
     * Trigger refreshing of the memory refresh handler.
     */
    private void memoryRefresh() {

        //Only refresh memory when current fragment is showing
        if (getUserVisibleHint()) {

            //Get values right away and then run the rest as normal
            getMemoryPercentage();

            //Start the handler
            mHandler.postDelayed(mMemoryRefreshRunnable, 2000);

        } else {

            //Stop refreshing when in background
            mHandler.removeCallbacks(mMemoryRefreshRunnable);
        }

    }

    /**
     * The hint is set to false before memoryRefresh, so the call removes the pending runnable
     * instead of posting another.
     */
    @Override
    public void onPause() {
        super.onPause();

        setUserVisibleHint(false);
        memoryRefresh();
        LogUtil.logHelper("FRAG", String.valueOf(getUserVisibleHint()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hint must be true before memoryRefresh, or polling would not restart after a pause.
        setUserVisibleHint(true);
        memoryRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops polling before the receiver is released, so no pending run touches the views
        // afterwards.
        setUserVisibleHint(false);
        memoryRefresh();

        //Unregister receiver to free up unused resources
        getActivity().unregisterReceiver(mBatInfoReceiver);
    }
}
