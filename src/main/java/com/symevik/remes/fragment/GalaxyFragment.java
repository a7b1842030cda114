/*
 * Shows a header with search and scan entries above a three-page ViewPager tied to a TabLayout,
 * and fades in a compact option bar as the app bar collapses. The page fragments sit in
 * fragmentList at fixed indexes. getRefreshLayout, reset_all and the share forwards cast entries
 * by those indexes, so they rely on initPagerAdapter having filled the list during onCreateView.
 * Pull-to-refresh on the visible page's list is turned on only while the app bar is fully
 * expanded. The public showGuide starts a chain of two guide popups anchored to the tab strip.
 */
package com.symevik.remes.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.adapter.TabGalaxyPageAdapter;
import com.symevik.remes.dialog.ExitDialog;
import com.symevik.remes.interfaces.OnExitListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.friend.CustomCaptureActivity;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.galaxy.fragment.MyCreateGalaxyListFragment;
import com.symevik.remes.ui.garden.AddGardenActivity;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.search.GalaxySearchActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GalaxyFragment extends BaseFragment2 implements View.OnClickListener {

    private View fragmentView;
    /**
     * Tab titles, where position i names page i of fragmentList; getTabView reads them by that
     * position.
     */
    private String[] titles={"银河","花园","纪念"};
    private ViewPager mViewPager;
    private TabGalaxyPageAdapter pagerAdapter;
    private TabLayout indicator;
    /**
     * Kept so that a second tap while the popup is open is ignored, and so that the popup's own
     * buttons can dismiss it.
     */
    private PopupWindow addPopupWindow;

    /**
     * Filled in initPagerAdapter in the order GalaxyLeftFragment, GardenFragment,
     * MyCreateGalaxyListFragment, and every cast in this class assumes exactly that order.
     */
    private List<Fragment> fragmentList=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_galaxy, container, false);

        // initView needs fragmentView assigned first, because every view lookup goes through it.
        initView();

        return fragmentView;
    }

    @Override
    public void notifyByThemeChanged() {

    }

    private void initView(){

        // The search bar and its compact copy open the same search screen, and the two scan
        // entries below likewise share scan().
        fragmentView.findViewById(R.id.layout_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search();
                    }
                }
        );

        fragmentView.findViewById(R.id.rl_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search();
                    }
                }
        );

        fragmentView.findViewById(R.id.layout_scan).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scan();
                    }
                }
        );

        fragmentView.findViewById(R.id.layout_scan2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scan();
                    }
                }
        );


        AppBarLayout appBarLayout = fragmentView.findViewById(R.id.appbar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                // Turns the offset into the share of the app bar still expanded: the offset runs
                // from 0 when fully expanded down to minus the total scroll range when collapsed.
                // With a range of 200 and an offset of -150, x is 50/200 = 0.25.
                float x = (i + appBarLayout.getTotalScrollRange()) / (float)appBarLayout.getTotalScrollRange();
                // The option bar appears once the app bar is at least half collapsed, with alpha
                // equal to the collapsed share. In the example, 1 - 0.25 = 0.75, so it shows at
                // 75% opacity, while an offset of -50 gives x = 0.75 and hides it.
                if(1-x>=0.5){

                    fragmentView.findViewById(R.id.layout_home_option).setVisibility(View.VISIBLE);
                    fragmentView.findViewById(R.id.layout_home_option).setAlpha(1-x);

                }else{
                    fragmentView.findViewById(R.id.layout_home_option).setVisibility(View.GONE);
                }

                // Pull-to-refresh is enabled only when x is exactly 1, meaning offset 0 and a
                // fully expanded bar, and disabled on any partial collapse. The list is null when
                // no tab is selected, so each branch checks for it.
                XRecyclerView refreshLayout = getRefreshLayout();
                if(x==1.0){
                    if (refreshLayout != null) {
                        refreshLayout.setPullRefreshEnabled(true);
                    }
                }else {
                    if (refreshLayout != null) {
                        refreshLayout.setPullRefreshEnabled(false);
                    }

                }

            }
        });

        // 获得ViewPager
        mViewPager = fragmentView.findViewById(R.id.view_pager_galaxy);
        indicator= fragmentView.findViewById(R.id.indicator_galaxy);

        // Must run after mViewPager and indicator are looked up, since it configures both.
        initPagerAdapter();


    }

    public void showGuide(){
        // Anchors the first guide popup to the tab strip; dismissing that popup opens the second
        // one.
        showGuidePop(indicator);
    }

    /**
     * Picks the list of whichever page the tab strip has selected. Returns null before the tab
     * strip exists or when no tab is selected, where the position is -1.
     */
    public XRecyclerView getRefreshLayout(){
        if(indicator!=null){
            if(indicator.getSelectedTabPosition()==0){
                GalaxyLeftFragment fragment = (GalaxyLeftFragment) fragmentList.get(0);
                return fragment.recycler_galaxy;
            }else if(indicator.getSelectedTabPosition()==1){
                GardenFragment fragment = (GardenFragment) fragmentList.get(1);
                return fragment.recycler_garden;
            }else if(indicator.getSelectedTabPosition()==2){
                MyCreateGalaxyListFragment fragment = (MyCreateGalaxyListFragment) fragmentList.get(2);
                return fragment.recycler_story;
            }
            return null;
        }else{
            return null;
        }
    }


    private void search(){
        Intent intent = new Intent(getActivity(), GalaxySearchActivity.class);
        intent.putExtra("searchType","1");
        startActivity(intent);
    }

    private void scan(){

        // requestEach emits one Permission result for the single camera request. The scanner opens
        // with flag 2 only when access is granted, and a denial does nothing.
        new RxPermissions(this)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            Intent intent = new Intent(getActivity(), CustomCaptureActivity.class);
                            intent.putExtra("flag", 2);
                            startActivity(intent);
                        }
                    }
                });
    }

    private void initPagerAdapter(){
        fragmentList.add(new GalaxyLeftFragment());
        fragmentList.add(new GardenFragment());
        fragmentList.add(new MyCreateGalaxyListFragment());

        pagerAdapter =new TabGalaxyPageAdapter(getActivity().getSupportFragmentManager(),titles,fragmentList);

        // 预加载limit个数
        mViewPager.setOffscreenPageLimit(2);
        // With an offscreen limit of 2 and only three pages, none of the pages is torn down while
        // swiping between them.
        mViewPager.setAdapter(pagerAdapter);

        // Fixed mode spreads the three tabs evenly across the strip instead of letting it scroll.
        indicator.setTabMode(TabLayout.MODE_FIXED);
        // 将ViewPager与TableLayout 绑定在一起
        indicator.setupWithViewPager(mViewPager);

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom title views can
        // only be attached after that call.
        for(int i=0;i<indicator.getTabCount();i++){
            TabLayout.Tab tab = indicator.getTabAt(i);
            if(tab!=null){
                tab.setCustomView(this.getTabView(i));
            }
        }

        // Registered after setupWithViewPager. Selection restyles the custom title to 20sp bold
        // white, and deselection returns it to 17sp, not bold, in partly transparent white (alpha
        // 0xd8). Styling applies only when the custom view's root is itself a TextView.
        indicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Keeps the pager in step when a tab is tapped.
                mViewPager.setCurrentItem(tab.getPosition());

                View customView = tab.getCustomView();
                if( customView != null && customView instanceof TextView ) {

                    ((TextView) customView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    ((TextView) customView).setTextColor(Color.WHITE);
                    ((TextView) customView).getPaint().setFakeBoldText(true);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if( customView != null && customView instanceof TextView ) {

                    ((TextView) customView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    ((TextView) customView).setTextColor(0xd8ffffff);
                    ((TextView) customView).getPaint().setFakeBoldText(false);

                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab 0 was already selected before the listener was added, so it never received the
        // selected styling. Stepping to pages 1 and 2 and then back to 0 fires the select and
        // unselect callbacks for each tab, leaving tab 0 styled as selected and the other two as
        // unselected.
        mViewPager.setCurrentItem(1);
        mViewPager.setCurrentItem(2);
        mViewPager.setCurrentItem(0);

    }

    /**
     * 给Tab设置自定义View
     */
    private View getTabView(int position) {
        // position must lie between 0 and 2, the bounds of titles.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.tab_custom_view, null);
        TextView tv = (TextView) v.findViewById(R.id.text_tab_item);
        tv.setText(titles[position]);
        return v;
    }

    /**
     * Forwards the reset to the page fragment of the selected tab. Nothing happens before the view
     * exists or when no tab is selected.
     */
    public void reset_all(){
        if(indicator!=null){
            if(indicator.getSelectedTabPosition()==0){
                GalaxyLeftFragment fragment = (GalaxyLeftFragment) fragmentList.get(0);
                fragment.reset_all();
            }else if(indicator.getSelectedTabPosition()==1){
                GardenFragment fragment = (GardenFragment) fragmentList.get(1);
                fragment.reset_all();
            }else if(indicator.getSelectedTabPosition()==2){
                MyCreateGalaxyListFragment fragment = (MyCreateGalaxyListFragment) fragmentList.get(2);
                fragment.reset_all();
            }
        }
    }

    /**
     * Always targets the garden page at index 1, whichever tab is showing, and hands the intent to
     * its doShareQq. resetGardenWb below does the same through doShareWb.
     */
    public void resetGardenQq(Intent view){
        GardenFragment fragment = (GardenFragment) fragmentList.get(1);
        fragment.doShareQq(view);
    }

    public void resetGardenWb(Intent view){
        GardenFragment fragment = (GardenFragment) fragmentList.get(1);
        fragment.doShareWb(view);
    }

    /**
     *  添加银河、花园
     */
    private void addGalaxy() {
        View addView = fragmentView.findViewById(R.id.layout_add_galaxy);

        showAddGalaxyPop(addView);
    }

    private void showAddGalaxyPop(View parentView) {

        // Returns early while the popup is still showing, so repeated taps never stack windows.
        if (addPopupWindow != null && addPopupWindow.isShowing()) {
            return;
        }


        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_add_garden, null);

        addPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addPopupWindow.setFocusable(true);
        // A non-null background combined with focus lets the popup close on an outside touch or
        // the back key.
        addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        addPopupWindow.showAsDropDown(parentView, 0, 0, Gravity.RIGHT);

        // Listeners are bound after the window is shown, on the same inflated view the window
        // displays.
        setAddButtonListeners(view);

    }

    private void setAddButtonListeners(RelativeLayout view) {


        LinearLayout ll_qr_code = view.findViewById(R.id.layout_scan);
        LinearLayout ll_create_galaxy = view.findViewById(R.id.layout_create_galaxy);
        LinearLayout ll_create_garden = view.findViewById(R.id.layout_create_garden);
        LinearLayout ll_add_galaxy_bg = view.findViewById(R.id.layout_add_galaxy_bg);

        // Theme tags 0 and 1 pick the default and warm backgrounds; any other tag keeps the
        // layout's own background.
        if (SPHelper.getThemeTag()==0){
            ll_add_galaxy_bg.setBackgroundResource(R.mipmap.add_friend_bg);
        }else if (SPHelper.getThemeTag()==1){
            ll_add_galaxy_bg.setBackgroundResource(R.mipmap.add_friend_bg_warm);
        }

        ll_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is dismissed only when camera access is granted, so a denial leaves it
                // open.
                new RxPermissions(GalaxyFragment.this)
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) {
                                if (permission.granted) {
                                    addPopupWindow.dismiss();
                                    Intent intent = new Intent(getActivity(), CustomCaptureActivity.class);
                                    intent.putExtra("flag", 2);
                                    startActivity(intent);
                                }
                            }
                        });

            }
        });

        ll_create_galaxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes before the checks, so it is gone whichever branch follows. A
                // non-empty stored user id counts as logged in, and creating also needs identity
                // status "1". Otherwise the verification dialog is shown, and with no id the user
                // is sent to log in.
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


        ll_create_garden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the same login and identity gate as galaxy creation, but leads to the
                // garden creation screen.
                addPopupWindow.dismiss();

                if (!TextUtils.isEmpty(SPHelper.getUid())) {


                    if (SPHelper.getIdentityStatus().equals("1")) {

                        Intent intent = new Intent(getActivity(), AddGardenActivity.class);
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
        // Confirming opens the identity verification screen, and the dialog ignores touches
        // outside it.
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

        // Re-read on every resume, so a theme tag changed on another screen takes effect on
        // return; tags other than 0 or 1 leave the background unchanged.
        if (SPHelper.getThemeTag()==0){
            fragmentView.findViewById(R.id.layout_galaxy).setBackgroundResource(R.mipmap.galaxy_bg);

        }else if (SPHelper.getThemeTag()==1){
            fragmentView.findViewById(R.id.layout_galaxy).setBackgroundResource(R.mipmap.galaxy_bg_warm);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }

    /**
     * The second guide step is opened from this popup's dismiss listener, so the two always appear
     * in order.
     */
    private PopupWindow guidePopupWindow;
    public void showGuidePop(View v) {
        if (guidePopupWindow != null && guidePopupWindow.isShowing()) {
            return;
        }
        RelativeLayout popLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_guide_main, null);

        guidePopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopupWindow.setFocusable(true);
        guidePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        guidePopupWindow.showAsDropDown(v, 0, 0, Gravity.RIGHT);

        setGuideButtonListeners(popLayout);
        // Fires however the popup closes, whether through its tap target, an outside touch or the
        // back key, so the second guide follows the first in every case.
        guidePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showGuidePop2(indicator);
            }
        });


    }

    private  void setGuideButtonListeners(RelativeLayout popLayout) {
        FrameLayout layout_pop = popLayout.findViewById(R.id.layout_pop);
        // Tapping the layout_pop frame closes the first guide, which in turn opens the second.
        layout_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopupWindow.dismiss();
            }

        });

    }

    private PopupWindow guidePopupWindow2;
    /**
     * Built like the first guide but with no dismiss listener, so the chain ends here.
     */
    public void showGuidePop2(View v) {
        if (guidePopupWindow2 != null && guidePopupWindow2.isShowing()) {
            return;
        }
        RelativeLayout popLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_guide_main2, null);

        guidePopupWindow2 = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopupWindow2.setFocusable(true);
        guidePopupWindow2.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        guidePopupWindow2.showAsDropDown(v, 0, 0, Gravity.RIGHT);

        setGuideButtonListeners2(popLayout);


    }

    private  void setGuideButtonListeners2(RelativeLayout popLayout) {
        FrameLayout layout_pop = popLayout.findViewById(R.id.layout_pop);
        layout_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopupWindow2.dismiss();
            }

        });

    }


}
