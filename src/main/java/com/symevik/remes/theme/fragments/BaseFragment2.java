package com.symevik.remes.theme.fragments;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类：主题切换时由所在页面调用 notifyByThemeChanged()。
 */
public abstract class BaseFragment2 extends Fragment {

    /**
     * 主题切换后重新设置控件的颜色与图片
     */
    public abstract void notifyByThemeChanged();
}
