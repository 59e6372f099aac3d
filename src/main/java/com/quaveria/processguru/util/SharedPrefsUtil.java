/*
 * Wraps the app's two SharedPreferences stores behind typed getters and setters. The main and
 * protocol switches go to the settings store. Theme, saved radio states, Bluetooth flags, the
 * licensing string and tutorial progress go to the general store. getInstance hands out one lazily
 * created object, and both stores are read from App when an instance is constructed. Every setter
 * writes through apply(), so later getters see a value at once while it reaches disk
 * asynchronously.
 */
package com.quaveria.processguru.util;

import android.content.SharedPreferences;

import com.quaveria.processguru.App;

public class SharedPrefsUtil {
    /**
     * Created on the first getInstance call. The constructor is not private, so other instances
     * can exist, such as the one ThemeUtil creates, and they read the same stores.
     */
    private static SharedPrefsUtil sSharedPrefsUtilInstance;
    /**
     * Captured at construction, so App's preference stores must be ready before the first instance
     * is made.
     */
    private final SharedPreferences mSharedPreferences = App.getPrefs();
    private final SharedPreferences mSharedSettingsPreferences = App.getSettingsPrefs();

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized SharedPrefsUtil getInstance() {
        if (sSharedPrefsUtilInstance == null) {
            sSharedPrefsUtilInstance = new SharedPrefsUtil();
        }
        return sSharedPrefsUtilInstance;
    }

    public void saveMainSwitchState(boolean enabled) {
        // Key strings must match between each save and read pair; renaming one leaves earlier
        // values unreachable, and the getter falls back to its default.
        mSharedSettingsPreferences.edit().putBoolean("main_switch_on", enabled).apply();
    }

    public boolean isMainSwitchOn() {
        // Every switch reads as off until it has been saved once.
        return mSharedSettingsPreferences.getBoolean("main_switch_on", false);
    }

    public void saveProtocol1SwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocol1_switch_on", enabled).apply();
    }

    public boolean isProtocol1SwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocol1_switch_on", false);
    }

    public void saveProtocol2SwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocol2_switch_on", enabled).apply();
    }

    public boolean isProtocol2SwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocol2_switch_on", false);
    }

    public void saveProtocol3SwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocol3_switch_on", enabled).apply();
    }

    public boolean isProtocol3SwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocol3_switch_on", false);
    }

    public void saveProtocol4SwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocol4_switch_on", enabled).apply();
    }

    public boolean isProtocol4SwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocol4_switch_on", false);
    }

    public void saveProtocol5SwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocol5_switch_on", enabled).apply();
    }

    public boolean isProtocol5SwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocol5_switch_on", false);
    }

    public void saveProtocolWifiSwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocolWifi_switch_on", enabled).apply();
    }

    public boolean isProtocolWifiSwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocolWifi_switch_on", false);
    }

    public void saveProtocolBluetoothSwitchState(boolean enabled) {
        mSharedSettingsPreferences.edit().putBoolean("protocolBluetooth_switch_on", enabled).apply();
    }

    public boolean isProtocolBluetoothSwitchOn() {
        return mSharedSettingsPreferences.getBoolean("protocolBluetooth_switch_on", false);
    }

    public void saveThemeChoice(String theme) {
        mSharedPreferences.edit().putString("theme_choice", theme).apply();
    }

    public String getThemeChoice() {
        // The default string is one of the names ThemeUtil.onActivityCreateSetTheme matches, so a
        // fresh install gets the default style.
        return mSharedPreferences.getString("theme_choice", "default_theme");
    }

    public void saveWifiState(boolean enable) {
        mSharedPreferences.edit().putBoolean("wifi_state_on", enable).apply();
    }

    public boolean isWifiStateOn() {
        return mSharedPreferences.getBoolean("wifi_state_on", false);
    }

    public void saveBluetoothState(boolean enable) {
        mSharedPreferences.edit().putBoolean("bluetooth_state_on", enable).apply();
    }

    public boolean isBluetoothStateOn() {
        return mSharedPreferences.getBoolean("bluetooth_state_on", false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException; the same
     * holds for saveBluetoothReset and saveTutorialComplete.
     */
    public void saveBluetoothPaired(Boolean isPaired) {
        mSharedPreferences.edit().putBoolean("bluetooth_paired", isPaired).apply();
    }

    public Boolean isBluetoothPaired() {
        return mSharedPreferences.getBoolean("bluetooth_paired", false);
    }

    public void saveBluetoothReset(Boolean isReset) {
        // Set to true by BluetoothUtil.resetBluetooth just before it turns the adapter off.
        mSharedPreferences.edit().putBoolean("bluetooth_reset", isReset).apply();
    }

    public Boolean wasBluetoothReset() { return mSharedPreferences.getBoolean("bluetooth_reset", false); }

    public void saveLicensing(String loml) { mSharedPreferences.edit().putString("loml", loml).apply(); }

    /**
     * Returns the fixed default string until saveLicensing has stored a value.
     */
    public String getLicensing() { return mSharedPreferences.getString("loml", "0000000000000"); }

    public Boolean getTutorialComplete() { return mSharedPreferences.getBoolean("tutorial_complete", false); }

    public void saveTutorialComplete(Boolean complete) { mSharedPreferences.edit().putBoolean("tutorial_complete", complete).apply(); }
}
