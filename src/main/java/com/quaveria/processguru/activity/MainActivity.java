package com.quaveria.processguru.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.quaveria.processguru.R;
import com.quaveria.processguru.fragment.HomeFragment;
import com.quaveria.processguru.fragment.ServiceSettingsFragment;
import com.quaveria.processguru.util.SharedPrefsUtil;

/**
 * Holds the toolbar with the main switch and the fragment screens, home first.
 */
public class MainActivity extends BaseLicenseActivity {

    private static MainActivity sMainActivity;

    private final SharedPrefsUtil mSharedPrefsUtil = new SharedPrefsUtil();

    public static MainActivity getInstance() {
        return sMainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sMainActivity = this;

        setContentView(R.layout.main_activity);

        // Shows the saved state; a change turns the whole service on or off and re-syncs an open
        // service settings screen.
        SwitchCompat mainSwitch = findViewById(R.id.mainSwitch);
        mainSwitch.setChecked(mSharedPrefsUtil.isMainSwitchOn());
        mainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    masterSwitchOn();
                } else {
                    masterSwitchOff();
                }
                if (ServiceSettingsFragment.getInstance() != null) {
                    ServiceSettingsFragment.getInstance().setUI();
                }
            }
        });

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, HomeFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (sMainActivity == this) {
            sMainActivity = null;
        }
    }

    /**
     * Shows the fragment in place of the current one, on the back stack.
     */
    public void addFragmentOnTop(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).addToBackStack(null).commit();
    }
}
