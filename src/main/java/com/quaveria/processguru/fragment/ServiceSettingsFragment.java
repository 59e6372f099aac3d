/*
 * Shows whether the protection service is active and lets the user turn four protocols (Wifi,
 * Bluetooth, 1 and 2) on or off, storing each choice through SharedPrefsUtil. onCreateView binds
 * the views, calls setUI() to copy the stored states into the switches, and then attaches
 * listeners that write each later toggle back to preferences. Every protocol card opens an info
 * dialog, and cards 3 to 5 have no switch. Turning Bluetooth on may also call
 * BluetoothUtil.resetBluetooth(). The fragment whose view was created last is kept in a static
 * field, so other code can reach it through getInstance() and re-run setUI().
 */
package com.quaveria.processguru.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.base.BaseActivity;
import com.quaveria.processguru.util.BluetoothUtil;
import com.quaveria.processguru.util.LogUtil;
import com.quaveria.processguru.util.SharedPrefsUtil;

/**
 * Fragment for UI that shows main service protector settings.
 */
public class ServiceSettingsFragment extends Fragment {

    /**
     * These switch fields stay null until onCreateView binds them, and both setUI() and the
     * listeners read them, so neither may run before the view is inflated.
     */
    private SwitchCompat mProtocolBluetoothSwitch;
    private SwitchCompat mProtocolWifiSwitch;

    private SwitchCompat mProtocol1Switch;
    private SwitchCompat mProtocol2Switch;

    /**
     * Holds the main service status text, which setUI() sets from isMainSwitchOn() alone.
     */
    private TextView mMainSwitchStatus;

    /**
     * Assigned only in onCreateView and never cleared in this class, so it holds the instance
     * whose view was created most recently, or null if no view has been created yet.
     */
    private static ServiceSettingsFragment sServiceSettingsFragmentInstance;

    /**
     * Instance of the shared preferences util.
     */
    private final SharedPrefsUtil mSharedPrefsUtil = new SharedPrefsUtil();

    /**
     * Creates a new instance of ServiceSettingsFragment.
     */
    public static ServiceSettingsFragment newInstance() {
        // The Bundle stays empty, because this fragment never reads its arguments.
        final Bundle args = new Bundle();
        final ServiceSettingsFragment fragment = new ServiceSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns instance of this fragment.
     */
    public static ServiceSettingsFragment getInstance() {
        // Returns null until some instance has run onCreateView. With several instances, the last
        // one to create its view is returned.
        return sServiceSettingsFragmentInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The static reference is set on every view creation, so a recreated fragment replaces the
        // older one that getInstance() returned.
        sServiceSettingsFragmentInstance = this;
        final View rootView = inflater.inflate(R.layout.service_settings_fragment,
                container, false);

        final CardView protocolWifiCard = rootView.findViewById(R.id.protocolWifiCard);
        final CardView protocolBluetoothCard = rootView.findViewById(R.id.protocolBluetoothCard);

        // Cards 1 to 5 only show info dialogs. Of the numbered protocols, just 1 and 2 have
        // switches in this layout.
        final CardView protocol1Card = rootView.findViewById(R.id.protocol1Card);
        final CardView protocol2Card = rootView.findViewById(R.id.protocol2Card);
        final CardView protocol3Card = rootView.findViewById(R.id.protocol3Card);
        final CardView protocol4Card = rootView.findViewById(R.id.protocol4Card);
        final CardView protocol5Card = rootView.findViewById(R.id.protocol5Card);

        mProtocolWifiSwitch = rootView.findViewById(R.id.protocolWifiSwitch);
        mProtocolBluetoothSwitch = rootView.findViewById(R.id.protocolBluetoothSwitch);

        mMainSwitchStatus = rootView.findViewById(R.id.mainSwitchStatus);

        mProtocol1Switch = rootView.findViewById(R.id.protocol1Switch);
        mProtocol2Switch = rootView.findViewById(R.id.protocol2Switch);

        // Just a code for premimum service
        LinearLayout serviceUIProHolder = rootView.findViewById(R.id.serviceUIpro);
        FloatingActionButton goProButton = rootView.findViewById(R.id.goProButton);

        // This runs before any OnCheckedChangeListener is attached, so the first setChecked calls
        // do not write the states back to preferences and cannot start the Bluetooth reset check.
        setUI();

        //Click listeners for protocol cards
        protocolWifiCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Each card builds a new dialog on every click, with a shared title, the card's
                // own summary string and an OK button. That button has a null listener, so it only
                // dismisses the dialog.
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocolWifi_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });

        //Click listeners for protocol cards
        protocolBluetoothCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocolBluetooth_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });

        //Click listeners for protocol cards
        protocol1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocol1_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });
        //Click listeners for protocol cards
        protocol2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocol2_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });
        //Click listeners for protocol cards
        protocol3Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cards 3 to 5 explain protocols that have no switch or stored state in this
                // fragment.
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocol3_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });
        //Click listeners for protocol cards
        protocol4Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocol4_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });
        //Click listeners for protocol cards
        protocol5Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.more_info_title)
                        .setMessage(R.string.protocol5_summary)
                        .setNegativeButton(android.R.string.ok, null)
                        .create();

                aboutDialog.show();
            }
        });


        //Listeners for switches that turn on and off single protocol service
        //Wifi protocol
        mProtocolWifiSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The stored value always matches the switch's new checked state, so
                        // preferences follow every toggle, including toggles caused by a later
                        // setUI() call.
                        if (isChecked) {
                            mSharedPrefsUtil.saveProtocolWifiSwitchState(true);
                        } else {
                            mSharedPrefsUtil.saveProtocolWifiSwitchState(false);
                        }
                    }
                });

        //Bluetooth protocol
        mProtocolBluetoothSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // The new state is saved before the reset check, so it is stored even
                            // when no reset takes place.
                            mSharedPrefsUtil.saveProtocolBluetoothSwitchState(true);
                            // This logs the reset flag as read before any reset happens on this
                            // toggle.
                            LogUtil.logHelper("Bluetooth", String.valueOf(mSharedPrefsUtil.wasBluetoothReset()));
                            // A reset happens only when Bluetooth is currently on and the stored
                            // reset flag is false. For example, with Bluetooth off, nothing is
                            // reset and no toast is shown, but the switch stays on and its state
                            // stays saved.
                            if (BluetoothUtil.getBluetoothState()&&!mSharedPrefsUtil.wasBluetoothReset()){//check if bluetooth is on and was not reset yet
                                BluetoothUtil.resetBluetooth();
                                // The toast uses getActivity(), so it needs the fragment to be
                                // attached when the switch turns on.
                                Toast.makeText(getActivity(), R.string.checking_blutooth, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Turning Bluetooth off only stores the state, and no BluetoothUtil
                            // call is made on this path.
                            mSharedPrefsUtil.saveProtocolBluetoothSwitchState(false);

                        }
                    }
                });

        //Listeners for switches that turn on and off single protocol service
        //Protocol 1
        mProtocol1Switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mSharedPrefsUtil.saveProtocol1SwitchState(true);
                        } else {
                            mSharedPrefsUtil.saveProtocol1SwitchState(false);
                        }
                    }
                });

        //Protocol 2
        mProtocol2Switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            mSharedPrefsUtil.saveProtocol2SwitchState(true);
                        } else {
                            mSharedPrefsUtil.saveProtocol2SwitchState(false);
                        }
                    }
                });

        // Just a code for premimum service
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the static BaseActivity instance and passes it the string
                // "GoPro". It depends on that instance already being set when the button is
                // pressed.
                BaseActivity.getInstance().showDialogFragment("GoPro");
            }
        });

        // The premium section is drawn at 60% opacity. Nothing here disables its child views.
        serviceUIProHolder.setAlpha(0.6f);

        // Returns the root view for this fragment.
        return rootView;
    }

    /**
     * Sync UI with preference file;
     */
    public void setUI() {

        // Main switch
        if (mSharedPrefsUtil.isMainSwitchOn()) {
            // The main switch also decides whether a protocol stored as off can be turned on here.
            mMainSwitchStatus.setText(R.string.main_service_status_active);
        } else {
            // setUI() dereferences the views bound in onCreateView, so it may only be called after
            // they are set. The status text depends on the main switch alone, never on the
            // protocol switches.
            mMainSwitchStatus.setText(R.string.main_service_status_inactive);
        }//end main swtich

        // Single protocol- Wifi
        if (mSharedPrefsUtil.isProtocolWifiSwitchOn()) {
            // A protocol stored as on is shown checked and enabled. One stored as off is shown
            // unchecked, and enabled while the main switch is on, so the user can turn it back on
            // from this screen. When setUI() is called after onCreateView, any switch whose state
            // actually changes fires its listener. For Bluetooth, going from off to on can then
            // reach the reset check.
            mProtocolWifiSwitch.setChecked(true);
            mProtocolWifiSwitch.setEnabled(true);
        } else {
            mProtocolWifiSwitch.setChecked(false);
            // Example: Wifi stored off with the main switch off gives an unchecked, disabled
            // switch, while Wifi stored on with the main switch off still gives a checked, enabled
            // one.
            mProtocolWifiSwitch.setEnabled(mSharedPrefsUtil.isMainSwitchOn());
        }//end Wifi

        // Single protocol- Bluetooth
        if (mSharedPrefsUtil.isProtocolBluetoothSwitchOn()) {
            // Bluetooth follows the same rule as Wifi, so a stored-on switch stays enabled
            // whatever the main switch says.
            mProtocolBluetoothSwitch.setChecked(true);
            mProtocolBluetoothSwitch.setEnabled(true);
        } else {
            mProtocolBluetoothSwitch.setChecked(false);
            mProtocolBluetoothSwitch.setEnabled(mSharedPrefsUtil.isMainSwitchOn());
        }//end Bluetooth

        // Single protocol- 1
        if (mSharedPrefsUtil.isProtocol1SwitchOn()) {
            // Protocol 1 follows the same rule: it is checked and enabled when stored on, and
            // enabled only with the main switch when stored off.
            mProtocol1Switch.setChecked(true);
            mProtocol1Switch.setEnabled(true);
        } else {
            mProtocol1Switch.setChecked(false);
            mProtocol1Switch.setEnabled(mSharedPrefsUtil.isMainSwitchOn());
        }//end protocol 1

        // Single protocol- 2
        if (mSharedPrefsUtil.isProtocol2SwitchOn()) {
            // Protocol 2 follows the same rule: it is checked and enabled when stored on, and
            // enabled only with the main switch when stored off.
            mProtocol2Switch.setChecked(true);
            mProtocol2Switch.setEnabled(true);
        } else {
            mProtocol2Switch.setChecked(false);
            mProtocol2Switch.setEnabled(mSharedPrefsUtil.isMainSwitchOn());
        }//end protocol 2
        // This logs only after the status text and all four switches have been updated.
        LogUtil.logHelper("SET", "UI");
    }
}
