/*
 * Hosts three fragment pages (a galaxy list, a story page and a garden page) in a ViewPager linked
 * to a TabLayout, with titles in the same order as fragmentList. onResume picks the tab text
 * colours from the stored theme tag. Activity results end up calling share() on the garden page.
 */
package com.symevik.remes.ui.functions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.fragment.MovingGardenFragment;
import com.symevik.remes.ui.functions.fragment.MovingStoryFragment;
import com.symevik.remes.ui.galaxy.fragment.MyMovingGalaxyListFragment;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.FragmentSwitchUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMovingNewActivity extends BaseActivity {
    private TabLayout indicator;
    private ViewPager mViewPager;
    private TabPageAdapter pagerAdapter;
    /**
     * Titles pair with fragmentList by index, so both must keep the same order and the same length
     * of three.
     */
    private String[] titles = {"纪念馆","专题","花园"};
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moving_new);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (TabLayout) findViewById(R.id.indicator);
        initPagerAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (indicator != null) {
            // theme tag 0 is the default theme, 1 the warm theme
            if (SPHelper.getThemeTag() == 0){
                // The first colour is for unselected tabs and the second for the selected one; a
                // theme tag other than 0 or 1 leaves the colours unchanged.
                indicator.setTabTextColors(0xff8f929b, 0xffffffff);
            }else if (SPHelper.getThemeTag() == 1){
                indicator.setTabTextColors(0xffd6c7b6, 0xffffffff);
            }

        }
    }

    private void initPagerAdapter() {
        fragmentList.add(MyMovingGalaxyListFragment.newInstance());
        fragmentList.add(MovingStoryFragment.newInstance());
        fragmentList.add(MovingGardenFragment.newInstance());
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);

        // The adapter is built only after the restore step, so the pager and doShare work on the
        // same fragment objects.
        pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // With three pages, a limit of 2 keeps both neighbours of any page alive, so switching
        // tabs never recreates a page.
        mViewPager.setOffscreenPageLimit(2);//ViewPager的缓存功能
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        indicator.setupWithViewPager(mViewPager);
    }

    public void back(View view){
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10103 shares only on RESULT_OK; every other request code shares whatever
        // its result, so any other result delivered here reaches the garden page.
        if (requestCode == 10103) {
            if (resultCode == Activity.RESULT_OK) {
                doShare();
            }
        } else {
            doShare();
        }
    }

    private void doShare(){
        // Index 2 is the garden page, matching the third title; the cast throws if the order of
        // fragmentList changes.
        MovingGardenFragment movingGardenFragment0 = (MovingGardenFragment) fragmentList.get(2);
        movingGardenFragment0.share();
    }
}
