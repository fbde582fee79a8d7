/*
 * Feeds a ViewPager from a list of fragments given by the caller: page i is element i, and the
 * page count is the list's size.
 */
package com.tv165.film.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page a fragment of the list. The one-argument FragmentPagerAdapter constructor keeps
 * setUserVisibleHint delivery, which FragmentDownload relies on.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept, not copied, so later changes to it reach getItem and getCount.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
