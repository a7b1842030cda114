package com.symevik.remes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the two-tab bars (memorial hall, personal center, help index): one fragment per title, in the same order.
 */
public class TabHallPageAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<Fragment> fragmentList;

    /**
     * fragmentList decides the page count; titles only label the pages, matched by index.
     */
    public TabHallPageAdapter(FragmentManager fm, String[] titles, List<Fragment> fragmentList) {
        super(fm);
        this.titles = titles;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // later list edits don't replace pages already created.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages beyond the titles array get an empty label instead of failing.
        return titles != null && position < titles.length ? titles[position] : "";
    }
}
