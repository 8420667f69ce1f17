/*
 * Supplies a ViewPager with a fixed list of fragments through FragmentStatePagerAdapter: one page
 * per list entry, in list order. saveState returns null, so the pager keeps no saved fragment
 * states.
 */
package com.jalbevex.appvideo.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    List<Fragment> fragments = new ArrayList<>();
    public FragmentAdapter(FragmentManager fm
            , List<Fragment> items) {
        super(fm);
        // The caller's list is used by reference; getCount and getItem read it directly.
        fragments = items;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public Parcelable saveState() {
        return null;
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
