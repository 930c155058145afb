/*
 * Serves a fixed list of fragments to a pager, with a parallel list of tab titles matched by
 * index.
 */
package com.privalio.qingteng.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class DefineFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are kept by reference, not copied, so later changes to the caller's lists show
     * through here.
     */
    private List<String> titles;
    private List<Fragment> fragments;

    public DefineFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    /**
     * The page count comes from titles, not fragments. fragments therefore needs at least as many
     * entries as titles, or getItem throws for the extra positions.
     */
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
