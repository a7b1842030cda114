/*
 * Lazy-loading fragment base: initView builds the view, initEvent runs once the host activity is
 * created, and onLazyLoad runs once per view lifetime, at the first moment the view exists, the
 * visible hint is true and the fragment is not hidden.
 */
package com.symevik.remes.theme.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载 Fragment 基类：initView 创建视图，initEvent 设置事件，
 * 第一次对用户可见（ViewPager 当前页或未隐藏）时调用一次 onLazyLoad。
 */
public abstract class BaseFragment extends Fragment {

    //视图是否已创建
    private boolean isViewCreated = false;
    //是否已懒加载
    private boolean isLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        initEvent();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can arrive before the view exists; tryLazyLoad then does nothing and the load
        // waits. Example: an offscreen pager page has a false hint, so onActivityCreated skips
        // loading; when swiped to, it gets true here and loads once.
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图重建后重新懒加载
        isViewCreated = false;
        isLoaded = false;
    }

    private void tryLazyLoad() {
        if (isViewCreated && !isLoaded && getUserVisibleHint() && !isHidden()) {
            // The flag is set before onLazyLoad runs, so a visibility callback triggered from
            // inside it cannot load a second time.
            isLoaded = true;
            onLazyLoad();
        }
    }

    /**
     * 创建视图
     */
    public abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * 设置事件
     */
    public abstract void initEvent();

    /**
     * 第一次可见时加载数据
     */
    public abstract void onLazyLoad();

    /**
     * 主题切换后重新设置控件的颜色与图片
     */
    public abstract void notifyByThemeChanged();
}
