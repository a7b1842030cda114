/*
 * Applies the style chosen by the saved theme tag to each page before it is created, and keeps a
 * static list of pages that are alive. Switching themes saves the new tag, then either hands off
 * to the application object or walks every live page itself: it resets the page's theme, calls its
 * notifyByThemeChanged, then recursively notifies its fragments and their child fragments.
 */
package com.symevik.remes.theme.activities;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.fragments.BaseFragment;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：创建时套用当前主题标识对应的主题；记录存活的页面，
 * 切换主题时通知每个页面（及其中的 BaseFragment / BaseFragment2）重新着色。
 */
public abstract class BaseActivity extends AppCompatActivity {

    //存活的页面
    private static final List<BaseActivity> sActivities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and every layout inflated
        // afterwards use the saved tag's style.
        setTheme(MarioResourceHelper.getThemeStyle(SPHelper.getThemeTag()));
        super.onCreate(savedInstanceState);
        sActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the page here keeps the static list from holding destroyed pages.
        sActivities.remove(this);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /**
     * 主题切换后重新设置本页面控件的颜色与图片
     */
    public abstract void notifyByThemeChanged();

    /**
     * 保存新的主题标识，并通知所有页面
     */
    public void switchCurrentThemeTag(int themeTag) {
        SPHelper.setThemeTag(themeTag);
        Application app = getApplication();
        if (app instanceof RemesApp) {
            ((RemesApp) app).notifyByThemeChanged();
        } else {
            notifyAllThemeChanged();
        }
    }

    /**
     * 通知每个存活的页面及其 Fragment 主题已切换
     */
    public static void notifyAllThemeChanged() {
        int style = MarioResourceHelper.getThemeStyle(SPHelper.getThemeTag());
        // Iterates over a copy so that a page created or destroyed during notification does not
        // break the loop.
        for (BaseActivity activity : new ArrayList<>(sActivities)) {
            // 之后加载的布局也按新主题解析属性
            activity.setTheme(style);
            activity.notifyByThemeChanged();
            notifyFragments(activity.getSupportFragmentManager().getFragments());
        }
    }

    private static void notifyFragments(List<Fragment> fragments) {
        if (fragments == null) {
            return;
        }
        // Children are visited even when a fragment has no view or is neither base type; only a
        // BaseFragment or BaseFragment2 whose view exists is told to recolor.
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment.getView() != null) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).notifyByThemeChanged();
                } else if (fragment instanceof BaseFragment2) {
                    ((BaseFragment2) fragment).notifyByThemeChanged();
                }
            }
            notifyFragments(fragment.getChildFragmentManager().getFragments());
        }
    }
}
