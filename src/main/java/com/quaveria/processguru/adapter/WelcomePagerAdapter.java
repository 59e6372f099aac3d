/*
 * Supplies the welcome pager with a fixed set of four pages, each a new WelcomeFragment made from
 * the page's position.
 */
package com.quaveria.processguru.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaveria.processguru.fragment.WelcomeFragment;

/**
 * The four welcome pages. Positions are 0-based and sections 1-based.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {

    public WelcomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 becomes section 1 and position 3 becomes section 4.
        return WelcomeFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
