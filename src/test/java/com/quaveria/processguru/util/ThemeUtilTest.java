/*
 * Checks that the saved theme choice applies to both MainActivity and WelcomeActivity, by
 * comparing each theme's primary colour with a colour resource. It then checks that changing the
 * theme relaunches MainActivity with the clear-top flag, and that the relaunched screen uses the
 * new colour.
 */
package com.quaveria.processguru.util;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;

import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.MainActivity;
import com.quaveria.processguru.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilTest {

    /**
     * Resolves colorPrimary through the activity's theme. With resolveRefs true, data holds the
     * final colour value rather than a reference.
     */
    private static int primaryColour(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void savedThemeAppliesToEveryScreenAndChangeToThemeRelaunchesInTheNewOne() {
        // Saved before either activity is built, so both apply it as they are created.
        new SharedPrefsUtil().saveThemeChoice("holo_theme");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        int holo = activity.getResources().getColor(R.color.grey_dark);
        assertEquals(holo, primaryColour(activity));
        assertEquals(holo, primaryColour(welcome));

        // The change is checked only through the intent it starts and the colour of the activity
        // built from that intent.
        ThemeUtil.changeToTheme(activity, 2);

        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals(activity.getResources().getColor(R.color.purple), primaryColour(relaunched));
    }
}
