/*
 * Shows two remark pages, a garden fragment and a memory fragment, as tabs over a ViewPager. The
 * toolbar's option button runs a batch delete on whichever page is selected. onCreate builds the
 * layout, and initPagerAdapter fills fragmentList, hands it to the adapter and links the TabLayout
 * to the pager. onResume recolours the tab text for the current theme. fragmentList is shared by
 * the adapter and the two batch-delete helpers, which read it by fixed index.
 */
package com.symevik.remes.ui.functions;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.fragment.RemarkGardenFragment;
import com.symevik.remes.ui.functions.fragment.RemarkMemoryFragment;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.FragmentSwitchUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MyRemarkNewActivity extends BaseActivity {

    private ViewPager mViewPager;

    private TabLayout indicator;

    private TabPageAdapter pagerAdapter;

    /**
     * Tab labels, one for each entry in fragmentList and in the same order.
     */
    private String[] titles = {"花园", "回忆录"};

    /**
     * Pages handed to the adapter; the batch-delete helpers cast by index, so index 0 must stay
     * the garden fragment and index 1 the memory fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_remark_new);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        mViewPager        = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.indicator);
        // Must run after both views are found, because the adapter setup dereferences mViewPager
        // and indicator.
        initPagerAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (indicator != null) {
            // Only theme tags 0 and 1 change the colours; any other tag leaves the tabs as they
            // were. The first argument is the unselected text colour and the second the selected
            // one.
            if (SPHelper.getThemeTag() == 0) {
                //Gray
                indicator.setTabTextColors(0xff8f929b, 0xffffffff);
            } else if (SPHelper.getThemeTag() == 1) {
                indicator.setTabTextColors(0xffd6c7b6, 0xffffffff);
            }
        }
    }

    private void initPagerAdapter() {
        fragmentList.add(RemarkGardenFragment.newInstance());
        fragmentList.add(RemarkMemoryFragment.newInstance());
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);
        pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // A limit of 2 covers both pages, so neither fragment is torn down when the user swipes to
        // the other.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        // Builds the tabs from the pager's adapter and keeps the tab selection and the current
        // page in step both ways.
        indicator.setupWithViewPager(mViewPager);
    }

    public void back(View view) {
        this.finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mMarioHelper = MarioResourceHelper.getInstance(this.getContext());
        mMarioHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }


    public void doOption(View view) {
        int position = indicator.getSelectedTabPosition();
        // Position 0 deletes on the garden page; every other position, including -1 when no tab is
        // selected, goes to the memory page.
        if(position == 0){
            batchDeleteGalaxyFoot();
        }else {
            batchDeleteStoryFoot();
        }
    }

    /**
     * 批量删除闪记
     */
    private void batchDeleteGalaxyFoot() {
        RemarkGardenFragment gardenFragment = (RemarkGardenFragment) fragmentList.get(0);
        gardenFragment.batchDelete();
    }

    /**
     * 批量删除回忆录
     */
    private void batchDeleteStoryFoot() {
        RemarkMemoryFragment memoryFragment = (RemarkMemoryFragment) fragmentList.get(1);
        memoryFragment.batchDelete();
    }
}
