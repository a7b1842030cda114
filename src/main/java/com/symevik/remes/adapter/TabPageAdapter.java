/*
 * Backs a tab bar's ViewPager: page i is element i of the given fragment list and its label is
 * titles[i]; both the list and the array are kept by reference rather than copied.
 */
package com.symevik.remes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab bar: one fragment per title, in the same order.
 */
public class TabPageAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<Fragment> fragmentList;

    public TabPageAdapter(FragmentManager fm, String[] titles, List<Fragment> fragmentList) {
        super(fm);
        this.titles = titles;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, two titles with three fragments label the third page with an empty string
        // instead of throwing.
        return titles != null && position < titles.length ? titles[position] : "";
    }
}
