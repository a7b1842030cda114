/*
 * Hosts two list pages, MyMovingGalaxyListFragment and MyCreateGalaxyListFragment, in a ViewPager
 * tied to a TabLayout, plus a build button that opens a popup with search and create entries.
 * Creating is allowed only for a logged-in user with identity status "1"; otherwise the user is
 * routed to login or to identity verification. onResume recolors the tab text for the current
 * theme, and reset forwards to the page that is showing.
 */
package com.symevik.remes.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.symevik.remes.R;
import com.symevik.remes.adapter.TabHallPageAdapter;
import com.symevik.remes.dialog.ExitDialog;
import com.symevik.remes.interfaces.OnExitListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.galaxy.fragment.MyCreateGalaxyListFragment;
import com.symevik.remes.ui.galaxy.fragment.MyMovingGalaxyListFragment;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.search.GalaxySearchActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class MemorialHallFragment extends BaseFragment2 implements View.OnClickListener {

    private View fragmentView;

    /**
     * Two titles, matching the two entries of fragmentList by index.
     */
    private String[] titles={"我的追忆","我的创建"};
    private ViewPager mViewPager;
    private TabHallPageAdapter pagerAdapter;
    private TabLayout indicator;

    private PopupWindow addPopupWindow;

    private List<Fragment> fragmentList=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_memorial_hall, container, false);
        initView();

        return fragmentView;
    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initView(){

        // The build button both opens the add popup and serves as its anchor.
        fragmentView.findViewById(R.id.layout_build_galaxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGalaxy();
            }
        });


        mViewPager = (ViewPager) fragmentView.findViewById(R.id.view_pager_hall);
        indicator= (TabLayout) fragmentView.findViewById(R.id.indicator_hall);

        initPagerAdapter();


    }

    private void initPagerAdapter(){

        // Clearing first keeps the list at exactly two entries if the view is created again, so
        // indexes 0 and 1 still match the titles and the casts in reset.
        fragmentList.clear();
        fragmentList.add(new MyMovingGalaxyListFragment());
        fragmentList.add(new MyCreateGalaxyListFragment());

        // The child fragment manager ties the pages to this fragment's lifecycle.
        pagerAdapter =new TabHallPageAdapter(getChildFragmentManager(),titles,fragmentList);

        // 预加载2个页面
        mViewPager.setOffscreenPageLimit(2);
        // With two pages and a limit of 2, both pages stay alive while swiping.
        mViewPager.setAdapter(pagerAdapter);

        indicator.setTabMode(TabLayout.MODE_FIXED);
        // 将ViewPager与TableLayout 绑定在一起
        indicator.setupWithViewPager(mViewPager);

    }

    /**
     * 添加银河
     */
    private void addGalaxy() {
        View addView = fragmentView.findViewById(R.id.layout_build_galaxy);

        showAddGalaxyPop(addView);

    }

    public void reset(){

        if(indicator!=null){
            if(indicator.getSelectedTabPosition()==0){

                // Tab 0 holds the MyMovingGalaxyListFragment page, and the else branch treats the
                // other position as the creation list.
                MyMovingGalaxyListFragment fragment=(MyMovingGalaxyListFragment)fragmentList.get(indicator.getSelectedTabPosition());
                fragment.reset_all();
            }else{
                MyCreateGalaxyListFragment fragment=(MyCreateGalaxyListFragment)fragmentList.get(indicator.getSelectedTabPosition());
                fragment.reset_all();
            }

        }
    }


    private void showAddGalaxyPop(View parentView) {
        // Ignores taps while the popup is already open.
        if (addPopupWindow != null && addPopupWindow.isShowing()) {
            return;
        }
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_add_galaxy, null);

        addPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addPopupWindow.setFocusable(true);
        addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        addPopupWindow.showAsDropDown(parentView,0,0,Gravity.RIGHT);

        setAddButtonListeners(view);

    }

    private void setAddButtonListeners(RelativeLayout view) {


        LinearLayout ll_add_galaxy = view.findViewById(R.id.layout_add_galaxy);
        LinearLayout ll_create_galaxy = view.findViewById(R.id.layout_create_galaxy);
        LinearLayout ll_add_galaxy_bg = view.findViewById(R.id.layout_add_galaxy_bg);

        // Theme tags 0 and 1 choose the default or warm background; other tags keep the layout's
        // own.
        if (SPHelper.getThemeTag()==0){
            ll_add_galaxy_bg.setBackgroundResource(R.mipmap.add_galaxy_bg);
        }else if (SPHelper.getThemeTag()==1){
            ll_add_galaxy_bg.setBackgroundResource(R.mipmap.add_galaxy_bg_warm);
        }

        ll_add_galaxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes before the galaxy search opens with searchType "1".
                addPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), GalaxySearchActivity.class);
                intent.putExtra("searchType","1");
                startActivity(intent);

            }
        });

        ll_create_galaxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes first. A non-empty user id plus identity status "1" opens
                // galaxy creation, a missing status shows the verification dialog, and no id leads
                // to login.
                addPopupWindow.dismiss();

                if (!TextUtils.isEmpty(SPHelper.getUid())) {


                    if (SPHelper.getIdentityStatus().equals("1")) {
                        Intent intent = new Intent(getActivity(), GalaxyBuildActivity.class);
                        startActivity(intent);
                    } else {

                        showIdentityDialog();
                    }

                } else {
                    LoginUtils.skipToLogin(getActivity());
                }

            }
        });

    }


    private void showIdentityDialog() {
        // Confirming opens identity verification, and touches outside the dialog do not close it.
        ExitDialog dialog = new ExitDialog(getActivity(), "抱歉，您还未实名认证，暂不能创建纪念馆", R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnExitListener(new OnExitListener() {
            @Override
            public void onExit() {

                Intent intent = new Intent(getActivity(), NameVerifyActivity.class);
                startActivity(intent);

            }
        });
        dialog.show();
        dialog.setExitText("去认证");
    }

    @Override
    public void onResume() {
        super.onResume();


        // Unselected tab text takes the theme's muted color, while selected text is opaque white
        // in both themes. Other tags, or a tab strip not yet created, leave the colors unchanged.
        if (indicator !=null){
            if (SPHelper.getThemeTag()==0){
                indicator.setTabTextColors(0xff8f929b, 0xffffffff);

            }else if (SPHelper.getThemeTag()==1){

                indicator.setTabTextColors(0xffd6c7b6, 0xffffffff);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


}
