/*
 * Picks the theme each activity applies when it is created. changeToTheme records a theme number
 * in memory and restarts the activity. During that creation, onActivityCreateSetTheme should be
 * called before any views are inflated. Numbers 1 to 3 select a style directly, and any other
 * value, including the initial 0, falls back to the theme name saved in SharedPrefsUtil.
 */
package com.quaveria.processguru.util;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.quaveria.processguru.R;

public class ThemeUtil {
    private static final SharedPrefsUtil sSharedPrefsUtil = new SharedPrefsUtil();
    private static int sTheme;

    public static void changeToTheme(AppCompatActivity activity, int theme) {
        // sTheme is static and never saved, so it returns to 0 when the process ends and the
        // stored choice applies again.
        ThemeUtil.sTheme = theme;
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void onActivityCreateSetTheme(AppCompatActivity activity) {
        switch (sTheme) {
            case 1:
                activity.setTheme(R.style.AppThemeBlueNoActionBar);
                break;
            case 2:
                activity.setTheme(R.style.AppThemePurpleNoActionBar);
                break;
            case 3:
                activity.setTheme(R.style.AppThemeHoloDarkNoActionBar);
                break;
            default:
                // A stored name outside these four cases sets no theme, leaving the activity on
                // its manifest theme.
                switch (sSharedPrefsUtil.getThemeChoice()) {
                    case "default_theme":
                        activity.setTheme(R.style.AppThemeDefaultNoActionBar);
                        break;
                    case "blue_theme":
                        activity.setTheme(R.style.AppThemeBlueNoActionBar);
                        break;
                    case "purple_theme":
                        activity.setTheme(R.style.AppThemePurpleNoActionBar);
                        break;
                    case "holo_theme":
                        activity.setTheme(R.style.AppThemeHoloDarkNoActionBar);
                        break;
                }
                break;
        }
    }
}
