/*
 * Switches bottom-navigation pages inside one container: the selected fragment is shown and all
 * others are hidden in a single transaction, and each fragment is added to the container the first
 * time it is selected. The fragment list and container id are fixed at construction, and positions
 * index into that list. useRestoredPages is a separate static helper. After the activity is
 * recreated, it swaps freshly created page instances for the ones the FragmentManager restored,
 * matching them by class.
 */
package com.symevik.remes.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * 底部导航切换 Fragment：每个 Fragment 只添加一次，切换时显示选中的、隐藏其余的
 */
public class FragmentSwitchUtils {

    private FragmentManager mFragmentManager;
    private List<FragmentSwitchBean> mFragments;
    private int mContainerId;

    public FragmentSwitchUtils(FragmentActivity activity, List<FragmentSwitchBean> fragments, int containerId) {
        this.mFragmentManager = activity.getSupportFragmentManager();
        this.mFragments = fragments;
        this.mContainerId = containerId;
    }

    public void switchFragment(int position) {
        // Out-of-range positions are ignored, and nothing is committed.
        if (position < 0 || position >= mFragments.size()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            FragmentSwitchBean bean = mFragments.get(i);
            Fragment fragment = bean.getFragment();
            if (i == position) {
                // Fragments are added lazily; a fragment that is already added is only shown, so
                // its view and state survive switching.
                if (!fragment.isAdded()) {
                    transaction.add(mContainerId, fragment, bean.getTag());
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets a switch go through even after the activity has saved its
        // state. Executing pending transactions right away makes isAdded true before the next
        // call, so a quick second switch does not add the same fragment twice.
        transaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * 一个可切换的 Fragment 及其 tag
     */
    public static class FragmentSwitchBean {
        private Fragment fragment;
        private String tag;

        public FragmentSwitchBean(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * 页面重建后 ViewPager 显示的是 FragmentManager 恢复的 Fragment：用它们替换列表中同类的新实例
     */
    public static void useRestoredPages(FragmentManager manager, List<Fragment> pages) {
        // Matching is by exact class, so every list entry of that class is replaced; if several
        // restored fragments share a class, the last one in the manager's list wins.
        for (Fragment restored : manager.getFragments()) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getClass() == restored.getClass()) {
                    pages.set(i, restored);
                }
            }
        }
    }
}
