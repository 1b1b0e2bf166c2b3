/*
 * Feeds a ViewPager through FragmentPagerAdapter with a fixed count of two pages; behavior passes
 * straight to the superclass.
 */
package com.calnozo.call.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The two pages of the dial pad screen.
 */
public class TwoPagerAdapter extends FragmentPagerAdapter {

    public TwoPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        // The count is fixed and does not depend on any data.
        return 2;
    }
}
