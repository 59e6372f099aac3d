/*
 * Walks WelcomeActivity's four-page tutorial with Robolectric. It checks each page's title, the
 * dot indicators, the next and finish buttons, and the pager's background colour. It also checks
 * what finishing and a later launch do to the saved preferences, to ChangeService and to the move
 * to MainActivity.
 */
package com.quaveria.processguru.activity;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quaveria.processguru.R;
import com.quaveria.processguru.service.ChangeService;
import com.quaveria.processguru.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quaveria.processguru.TestApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Title string ids by 0-based page position, matching sections 1 to 4 made by the pager
     * adapter.
     */
    private static final int[] TITLES = {R.string.welcome_page, R.string.welcome_services_page,
            R.string.welcome_protected_page, R.string.welcome_suspects_page};

    @Test
    public void fourPagesThenFinishTurnsTheServiceOnAndOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        View next = activity.findViewById(R.id.intro_btn_next);
        View finish = activity.findViewById(R.id.intro_btn_finish);
        View[] dots = {activity.findViewById(R.id.intro_indicator_0),
                activity.findViewById(R.id.intro_indicator_1), activity.findViewById(R.id.intro_indicator_2)};

        // Page 0 is showing when the activity opens; each later page is reached by tapping next
        // and letting the main thread settle.
        for (int page = 0; page < 4; page++) {
            if (page > 0) {
                next.performClick();
                idle();
            }
            assertEquals(page, pager.getCurrentItem());
            // FragmentPagerAdapter tags each page fragment with the pager's view id and the page
            // position, so this finds the fragment for the current page.
            TextView title = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.container + ":" + page).getView()
                    .findViewById(R.id.section_label);
            assertEquals(activity.getString(TITLES[page]), title.getText().toString());
            // The indicator row is hidden on the welcome page and shown on the three pages after
            // it.
            assertEquals(page == 0 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.indicator_layout).getVisibility());
            for (int dot = 0; dot < 3; dot++) {
                // Three dots serve pages 1 to 3, so page p selects dot p - 1; on page 0 that is
                // -1, and every dot stays unselected.
                int expected = dot == page - 1 ? R.drawable.indicator_selected : R.drawable.indicator_unselected;
                assertEquals(expected, shadowOf(dots[dot].getBackground()).getCreatedFromResId());
            }
            // Only the last page, position 3, swaps the next button for finish.
            assertEquals(page == 3 ? View.GONE : View.VISIBLE, next.getVisibility());
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, finish.getVisibility());
        }
        // Walking through the pages alone must not end the activity.
        assertFalse(activity.isFinishing());

        // Finish saves the tutorial as done, turns on the main switch and the four lite protocols,
        // starts ChangeService, opens MainActivity and ends this activity.
        finish.performClick();

        SharedPrefsUtil prefs = new SharedPrefsUtil();
        assertTrue(prefs.getTutorialComplete());
        assertTrue(prefs.isMainSwitchOn());
        assertTrue(prefs.isProtocolWifiSwitchOn() && prefs.isProtocolBluetoothSwitchOn());
        assertTrue(prefs.isProtocol1SwitchOn() && prefs.isProtocol2SwitchOn());
        // The lite build leaves the pro protocols alone.
        assertFalse(prefs.isProtocol3SwitchOn() || prefs.isProtocol4SwitchOn() || prefs.isProtocol5SwitchOn());
        assertEquals(ChangeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageColoursFollowTheSelectedPage() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.intro_btn_next).performClick();
        idle();

        ViewPager pager = activity.findViewById(R.id.container);
        // After one tap on next the pager is on page 1, whose background is pink; page 3's
        // background is deep purple.
        assertEquals(activity.getResources().getColor(R.color.pink), ((ColorDrawable) pager.getBackground()).getColor());
        pager.setCurrentItem(3);
        idle();
        assertEquals(activity.getResources().getColor(R.color.deep_purple), ((ColorDrawable) pager.getBackground()).getColor());
    }

    @Test
    public void laterLaunchesGoStraightToHome() {
        Application app = RuntimeEnvironment.getApplication();
        // A saved tutorial flag makes creation skip the pages entirely.
        new SharedPrefsUtil().saveTutorialComplete(true);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Nothing else is turned on by a later launch.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
