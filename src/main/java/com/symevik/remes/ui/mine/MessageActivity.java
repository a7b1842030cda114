/*
 * Hosts two tabs, a dynamic feed and a notice list, in a ViewPager linked to a TabLayout. initView
 * reads the flag extra, builds the adapter with the two fragments, and moves to the second tab
 * when flag is "2". onResume picks the tab text colours from the saved theme tag each time the
 * screen comes back. notifyByThemeChanged resets the background.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.fragment.DynamicFragment;
import com.symevik.remes.ui.mine.fragment.MessageFragment;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageActivity
 * Class Declare:消息中心
 */
public class MessageActivity extends BaseActivity {
    /**
     * Titles pair by index with fragmentList: index 0 goes with DynamicFragment and index 1 with
     * MessageFragment.
     */
    private String[] titles = {"动态", "通知"};
    private ViewPager mViewPager;
    private TabLayout indicator;
    private List<Fragment> fragmentList = new ArrayList<>();
    private TabPageAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // A missing extra gives null, which the isEmpty check handles before equals is called.
        flag = getIntent().getStringExtra("flag");
        mViewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        initPagerAdapter();

        // This has to run after initPagerAdapter, because setCurrentItem needs an adapter that
        // already holds both pages.
        if (!TextUtils.isEmpty(flag) && flag.equals("2")) {
            mViewPager.setCurrentItem(1);
        }
    }

    /***
     * 根据当前主题设置标签文字颜色
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (indicator != null) {
            // Only theme tags 0 and 1 set colours, and any other tag keeps the current ones. The
            // first colour is for normal tabs and the second, white, is for the selected tab.
            if (SPHelper.getThemeTag() == 0) {
                indicator.setTabTextColors(0xFF8F929B, 0xFFFFFFFF);
            } else if (SPHelper.getThemeTag() == 1) {
                indicator.setTabTextColors(0xFFD6C7B6, 0xFFFFFFFF);
            }
        }
    }

    private String flag;

    private void initPagerAdapter() {
        fragmentList.add(DynamicFragment.newInstance());
        fragmentList.add(MessageFragment.newInstance());
        pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // A limit of 2 keeps both fragments alive while switching tabs, so neither is rebuilt.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab and page
        // selection in sync.
        indicator.setupWithViewPager(mViewPager);
    }


    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mThemeResHelper = MarioResourceHelper.getInstance(getContext());
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
