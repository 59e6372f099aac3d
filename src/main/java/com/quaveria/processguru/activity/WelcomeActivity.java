/*
 * Runs a swipeable intro before the main screen, and goes straight to MainActivity once the
 * tutorial is stored as complete. A ViewPager page-change listener ties the current page to the
 * background colour, the dot indicators and which of the next and finish buttons is visible.
 * mPageNumber holds the page shared by that listener and the next button. Finishing stores
 * completion, turns the main switch on (in the pro build only when the stored licensing value
 * matches a fixed string) and opens MainActivity.
 */
package com.quaveria.processguru.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaveria.processguru.BuildConfig;
import com.quaveria.processguru.R;
import com.quaveria.processguru.activity.base.BaseActivity;
import com.quaveria.processguru.adapter.WelcomePagerAdapter;
import com.quaveria.processguru.util.SharedPrefsUtil;
import com.quaveria.processguru.util.UIUtil;

public class WelcomeActivity extends BaseActivity {

    /**
     * Current page index; starts at 0, is set by onPageSelected on every page change and is
     * advanced by the next button.
     */
    private int mPageNumber = 0;
    private LinearLayout mIndicatorLayout;
    private ViewPager mViewPager;
    /**
     * Three dots for pages 1 to 3; page 0 has no dot of its own, as updateIndicators shows.
     */
    private ImageView[] mIndicatorImages;
    private ImageButton mNextButton;
    private Button mFinishButton;
    private final SharedPrefsUtil mSharedPrefsUtil = new SharedPrefsUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);

        // finish() does not return from onCreate, so the rest of the setup below still runs before
        // the activity closes.
        if(mSharedPrefsUtil.getTutorialComplete()) {

            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        // From Lollipop on, the layout is drawn under the status bar, which is tinted a
        // translucent black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }

        WelcomePagerAdapter pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        mNextButton = findViewById(R.id.intro_btn_next);

        // On Lollipop and below the chevron icon is tinted white in code.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            mNextButton.setImageDrawable(UIUtil.iconTint(ContextCompat.getDrawable(this,
                    R.drawable.ic_chevron_right_24dp), Color.WHITE));
        }

        mFinishButton = findViewById(R.id.intro_btn_finish);
        mIndicatorLayout = findViewById(R.id.indicator_layout);

        mIndicatorImages = new ImageView[]{
                findViewById(R.id.intro_indicator_0),
                findViewById(R.id.intro_indicator_1),
                findViewById(R.id.intro_indicator_2)
        };

        mViewPager = findViewById(R.id.container);

        if (mViewPager != null) {
            mViewPager.setAdapter(pagerAdapter);
        }

        if (mViewPager != null) {
            mViewPager.setCurrentItem(mPageNumber);
        }

        updateIndicators(mPageNumber);

        final int welcomePageColor1   =   ContextCompat.getColor(this, R.color.cyan);
        final int welcomePageColor2   =   ContextCompat.getColor(this, R.color.pink);
        final int welcomePageColor3   =   ContextCompat.getColor(this, R.color.green);
        final int welcomePageColor4   =   ContextCompat.getColor(this, R.color.deep_purple);

        final int[] colorList = new int[]{welcomePageColor1, welcomePageColor2, welcomePageColor3, welcomePageColor4};

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the current page's colour toward the next one by the scroll fraction;
                // e.g. position 1 with offset 0.5 gives the colour halfway between pink and green.
                // At position 3 the index is not advanced, since colorList only has indices 0 to
                // 3, so the last page blends with itself.
                int colorUpdate = (Integer) argbEvaluator.evaluate(positionOffset, colorList[position], colorList[position == 3 ? position : position + 1]);
                mViewPager.setBackgroundColor(colorUpdate);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPageNumber in step with swipes, so the next button continues from the
                // page actually shown.
                mPageNumber = position;
                updateIndicators(mPageNumber);

                switch (position){
                    case 0:
                        mViewPager.setBackgroundColor(welcomePageColor1);
                        break;
                    case 1:
                        mViewPager.setBackgroundColor(welcomePageColor2);
                        break;
                    case 2:
                        mViewPager.setBackgroundColor(welcomePageColor3);
                        break;
                    case 3:
                        mViewPager.setBackgroundColor(welcomePageColor4);
                        break;
                }

                // Page 0 hides the dots; on the last page (3) the finish button replaces the next
                // button.
                mIndicatorLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                mNextButton.setVisibility(position == 3 ? View.GONE : View.VISIBLE);
                mFinishButton.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button is hidden on page 3, so increments stop there; onPageSelected
                // then rewrites mPageNumber to the same value.
                mPageNumber++;
                mViewPager.setCurrentItem(mPageNumber, true);
            }
        });

        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion is saved before anything else, so the next launch goes straight to
                // MainActivity whether or not the main switch is turned on below.
                mSharedPrefsUtil.saveTutorialComplete(true);
                if (BuildConfig.PRO) {
                    // In the pro build the main switch is only turned on when the stored licensing
                    // value equals this fixed string; otherwise it keeps its stored state.
                    if (mSharedPrefsUtil.getLicensing().equals("LICENSE_KEY_PLACEHOLDER")) {
                        mSharedPrefsUtil.saveMainSwitchState(true);
                        masterSwitchOn();
                    }
                } else {
                    mSharedPrefsUtil.saveMainSwitchState(true);
                    masterSwitchOn();
                }
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Highlights the dot at selectedPage - 1 and clears the rest: page 0 highlights none, page 1
     * lights dot 0, page 3 lights dot 2.
     */
    private void updateIndicators(int selectedPage) {

        for (int i = 0; i < mIndicatorImages.length; i++) {
            mIndicatorImages[i].setBackgroundResource(i == selectedPage - 1 ?
                    R.drawable.indicator_selected
                    : R.drawable.indicator_unselected
            );
        }
    }
}
