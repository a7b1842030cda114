/*
 * A FragmentPagerAdapter that keeps the two caller-supplied collections by reference and looks
 * pages up purely by index.
 */
package com.symevik.remes.ui.friend.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 群直播间的两页（直播间、留言板）：按位置返回调用方传入的 Fragment，标题取自 titles 数组。
 * 两者顺序必须一致。
 */
public class GroupFlamePageAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<Fragment> fragmentList;

    public GroupFlamePageAdapter(FragmentManager fm, String[] titles, List<Fragment> fragmentList) {
        super(fm);
        this.titles = titles;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws for an index outside the fragment list; the pager only asks for indices below
        // getCount.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles array or a position past its end yields a null title instead of an
        // exception, so a shorter titles array is tolerated.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return null;
    }
}
