/*
 * Hosts two tabbed pages, 银河 and 专题, each a fragment in a ViewPager linked to a TabLayout. An
 * options button opens a bottom popup with cancel, clear and batch-delete choices. Clear and
 * delete act on whichever tab is selected by calling clear or batchDelete on the matching fragment
 * in fragmentList, and clear first asks for confirmation through DeleteNoticeDialog. Tab text
 * colours are set again from the stored theme tag on each resume.
 */
package com.symevik.remes.ui.functions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.fragment.FootGalaxyFragment;
import com.symevik.remes.ui.functions.fragment.FootStoryFragment;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.FragmentSwitchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹
 */

public class MyFootActivity extends BaseActivity {
    private TabLayout indicator; // 指示器
    private ViewPager mViewPager; // FragmentPager

    /**
     * The order must match fragmentList: tab 0 is the galaxy fragment and tab 1 the story
     * fragment, which batchDelete and clearMyFoot rely on.
     */
    private String[] titles = {"银河", "专题"}; // 字符串数组
    private TabPageAdapter pagerAdapter; // 分页适配器
    /**
     * Entries 0 and 1 are cast to FootGalaxyFragment and FootStoryFragment when deleting or
     * clearing.
     */
    private List<Fragment> fragmentList = new ArrayList<>(); // Fragment列表
    /**
     * Kept as a field so a second tap while the popup is showing is ignored.
     */
    private PopupWindow popupWindow; // 选择界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_foot);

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
        // Unselected text takes the theme colour and selected text white; theme tags other than 0
        // and 1 leave the colours unchanged.
        if (indicator != null) {
            if (SPHelper.getThemeTag() == 0) {
                // 默认主题
                indicator.setTabTextColors(0xFF8F929B, Color.WHITE);
            } else if (SPHelper.getThemeTag() == 1) {
                // 暖暖
                indicator.setTabTextColors(0xFFD6C7B6, Color.WHITE);
            }
        }
    }

    /**
     * 分页适配器
     */
    private void initPagerAdapter() {
        fragmentList.add(FootGalaxyFragment.newInstance()); // 银河脚印
        fragmentList.add(FootStoryFragment.newInstance()); // 专题脚印
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);

        // Created only after fragmentList has gone through useRestoredPages, so the adapter
        // receives the list in its final state.
        pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // With only two pages, a limit of 2 keeps both fragments attached while the other tab is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        // Builds the tabs from the adapter's titles and keeps tab selection and page position in
        // step.
        indicator.setupWithViewPager(mViewPager);
    }

    /**
     * 点击事件
     */
    public void back(View view) {
        finish();
    }

    /**
     * Anchors the popup to the activity's background view.
     */
    public void option(View view) {
        showFootOptionWindow(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 显示删除类型popuWindow
     */
    private void showFootOptionWindow(View targetView) {
        // Returns early so that a second tap cannot stack another popup or dim the window twice.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_foot_option, null);

        // Full screen width, with height taken from the popup layout.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole window to 0.4 alpha while the popup is up; onDismiss sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp); // 半透明效果

        popupWindow.setFocusable(true);
        // A background drawable together with setFocusable(true) lets a touch outside or the back
        // key dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // The target's screen top is passed as a negative y offset; a top of 72 px gives an offset
        // of -72.
        int targetViewLocation = location[1];
        popupWindow.showAtLocation(targetView, Gravity.BOTTOM | Gravity.LEFT, 0, -targetViewLocation);

        // Each button dismisses the popup first, which also restores the window alpha through
        // onDismiss.
        setButtonListeners(contentView);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity; the dim flag added earlier stays on the window.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_clear = (TextView) layout.findViewById(R.id.text_clear);
        TextView text_delete = (TextView) layout.findViewById(R.id.text_delete);
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        text_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                clearMyFoot();
            }
        });

        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                batchDelete();
            }
        });
    }

    /**
     * 批量删除
     */
    private void batchDelete() {
        // Position 0 means the galaxy tab, and any other position is treated as the story tab.
        int currPosition = indicator.getSelectedTabPosition();
        if (currPosition == 0) {
            // 选中银河选项, 批量删除银河脚印
            batchDeleteGalaxyFoot();
        } else {
            // 选中专题选项, 批量删除专题脚印
            batchDeleteStoryFoot();
        }
    }

    /**
     * 批量删除银河脚印
     */
    private void batchDeleteGalaxyFoot() {
        ((FootGalaxyFragment) fragmentList.get(0)).batchDelete();
    }

    /**
     * 批量删除专题脚印
     */
    private void batchDeleteStoryFoot() {
        ((FootStoryFragment) fragmentList.get(1)).batchDelete();
    }

    /**
     * 显示提示框
     */
    private void clearMyFoot() {
        // Final so the confirm callback acts on the tab that was selected when the dialog opened.
        final int currPosition = indicator.getSelectedTabPosition();
        String title;
        if (currPosition == 0) {
            title = "确认清空所有银河足迹吗？";
        } else {
            title = "确认清空所有专题文章足迹吗？";
        }
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, title, R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                if (currPosition == 0) {
                    // 选中银河选项, 清空银河脚印
                    clearGalaxyFoot();
                } else {
                    // 选中专题选项, 清空专题脚印
                    clearStoryFoot();
                }
            }
        });
        // Touching outside does not close the dialog; the user must choose one of its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The confirm button's text is set after show is called.
        String deleteText = "清空";
        dialog.setDeleteText(deleteText);
    }

    /**
     * 清空银河脚印
     */
    private void clearGalaxyFoot() {
        ((FootGalaxyFragment) fragmentList.get(0)).clear();
    }

    /**
     * 清空专题脚印
     */
    private void clearStoryFoot() {
        ((FootStoryFragment) fragmentList.get(1)).clear();
    }

    @Override
    public void notifyByThemeChanged() {
        Context context = getContext();
        // Re-applies the themed background to the root view; tab colours are only refreshed in
        // onResume.
        MarioResourceHelper.getInstance(context).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
