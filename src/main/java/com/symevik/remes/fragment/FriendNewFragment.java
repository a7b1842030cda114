/*
 * Friends tab: three entry rows open the friend, group and dynamic lists, a plus button drops down
 * an add menu, and a pager holds the dynamic and notification pages. Whenever the fragment is both
 * resumed and not hidden and a uid is stored, it re-themes the tabs and arrows, then loads the
 * unread friend-request count and, after a 200 reply, the new-dynamic count into two badges.
 * refreshData and setRedCircleGone switch a dot on the first tab label; a refresh that arrives
 * while the screen is hidden or paused is held in isNeedRefresh until the next onShown.
 */
package com.symevik.remes.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.bean.NewDynamicNumberBean;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.AddFriendActivity;
import com.symevik.remes.ui.friend.CreateGroupActivity;
import com.symevik.remes.ui.friend.JoinGroupActivity;
import com.symevik.remes.ui.friend.MyFriendDynamicActivity;
import com.symevik.remes.ui.friend.MyFriendListActivity;
import com.symevik.remes.ui.friend.MyGroupListActivity;
import com.symevik.remes.ui.friend.bean.FriendApplyNumberBean;
import com.symevik.remes.ui.mine.fragment.DynamicFragment;
import com.symevik.remes.ui.mine.fragment.MessageFragment;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 亲友（首页第 3 个标签）
 * 上方入口：我的亲友（好友申请数）、我的群组、亲友动态（新动态数）、右上角"+"（添加亲友/创建群组/加入群组）；
 * 下方 mViewPager：第 0 页"动态"（DynamicFragment），第 1 页"通知"（MessageFragment，系统消息）。
 * 有新消息时 MainActivity 调 refreshData()，"动态"标签显示红点；动态列表加载成功后 DynamicFragment 调 setRedCircleGone()。
 */
public class FriendNewFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Public, and null until onCreateView has run.
     */
    public ViewPager mViewPager;

    private View fragmentView;
    private TabLayout indicator;
    private TextView text_friend_apply;
    private TextView text_dynamic_num;
    private RelativeLayout layout_friend_add; // 右上角"+"
    private PopupWindow addPopupWindow;

    /**
     * titles[0] is also the base text of the red-dot label; the order must match fragmentList.
     */
    private String[] titles = {"动态", "通知"};
    private List<Fragment> fragmentList = new ArrayList<>();
    private boolean isShowRedCircle = false; // "动态"标签上的红点
    private boolean isNeedRefresh = false;   // 隐藏时收到新消息，显示时再刷新

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_friend_new, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        layout_friend_add = (RelativeLayout) fragmentView.findViewById(R.id.layout_friend_add);
        layout_friend_add.setOnClickListener(this);
        ((RelativeLayout) fragmentView.findViewById(R.id.layout_my_friend)).setOnClickListener(this);
        ((RelativeLayout) fragmentView.findViewById(R.id.layout_my_group)).setOnClickListener(this);
        ((RelativeLayout) fragmentView.findViewById(R.id.layout_friend_dynamic)).setOnClickListener(this);

        ((TextView) fragmentView.findViewById(R.id.text_my_friend)).setText("我的亲友");
        ((TextView) fragmentView.findViewById(R.id.text_my_group)).setText("我的群组");
        ((TextView) fragmentView.findViewById(R.id.text_friend_dynamic)).setText("亲友动态");

        text_friend_apply = (TextView) fragmentView.findViewById(R.id.text_friend_apply);
        // Both badges start hidden; showNumber reveals one only for a non-empty count other than
        // "0".
        text_friend_apply.setVisibility(View.GONE);
        text_dynamic_num = (TextView) fragmentView.findViewById(R.id.text_dynamic_num);
        text_dynamic_num.setVisibility(View.GONE);

        indicator = (TabLayout) fragmentView.findViewById(R.id.indicator);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.view_pager);
        // Must run after indicator and mViewPager are found, since it wires one to the other.
        initPagerAdapter();
        setArrows();
    }

    private void initPagerAdapter() {
        // The list is a field that outlives the view, so without clearing, a second onCreateView
        // would add a second pair and give four pages.
        fragmentList.clear();
        fragmentList.add(DynamicFragment.newInstance());
        fragmentList.add(MessageFragment.newInstance());
        // 子 Fragment 用 getChildFragmentManager，DynamicFragment 才能通过 getParentFragment() 找到本页
        TabPageAdapter pagerAdapter = new TabPageAdapter(getChildFragmentManager(), titles, fragmentList);
        // With two pages, a limit of 2 keeps both created, so page 0 keeps its view while the
        // notification tab is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager rebuilds the tabs from the adapter titles and drops any text set
        // earlier, which is why colours and the dot are applied again right after.
        indicator.setupWithViewPager(mViewPager);
        setTabColors();
        showTabRedCircle();
    }

    /**
     * 有新消息：显示红点并刷新动态列表（本页不可见时等显示时再刷新）
     */
    public void refreshData() {
        // The flag is set before the visibility check, so the dot shows even when the list reload
        // is deferred.
        isShowRedCircle = true;
        showTabRedCircle();
        // isHidden covers a hide() by the host, isResumed a paused or not yet resumed fragment;
        // either way onShown performs the refresh later.
        if (isHidden() || !isResumed()) {
            isNeedRefresh = true;
        } else {
            refreshDynamic();
        }
    }

    /**
     * 隐藏"动态"标签上的红点（动态列表加载成功后由 DynamicFragment 调用）
     */
    public void setRedCircleGone() {
        // 本页不可见时红点保留，等用户打开本页
        if (isHidden() || !isResumed()) {
            // Returning early keeps isShowRedCircle true, so the dot survives until the list loads
            // while the page is visible.
            return;
        }
        isShowRedCircle = false;
        showTabRedCircle();
    }

    private void refreshDynamic() {
        isNeedRefresh = false;
        // Page 0 is the DynamicFragment added in initPagerAdapter; the getView check skips the
        // reset until that page has a view.
        Fragment dynamicFragment = fragmentList.size() > 0 ? fragmentList.get(0) : null;
        if (dynamicFragment != null && dynamicFragment.getView() != null) {
            ((DynamicFragment) dynamicFragment).reset();
        }
        // The badge counts are reloaded on every refresh, whether or not the list was reset.
        getFriendApplyNumber();
    }

    private void showTabRedCircle() {
        // refreshData can come before onCreateView, when indicator is still null; then only the
        // flag is kept, and the showTabRedCircle call in initPagerAdapter draws the dot later.
        if (indicator == null || indicator.getTabCount() == 0) {
            return;
        }
        TabLayout.Tab tab = indicator.getTabAt(0);
        if (tab == null) {
            return;
        }
        if (isShowRedCircle) {
            // Example: "动态" has length 2, so the label "动态 ●" has length 4 and the span runs from
            // index 3 to 4, colouring only the dot and not the space.
            SpannableString title = new SpannableString(titles[0] + " ●");
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4E4E")), titles[0].length() + 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tab.setText(title);
        } else {
            tab.setText(titles[0]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onHiddenChanged both lead to onShown, each only when the other condition
        // also holds, so it runs each time the fragment becomes both resumed and shown.
        if (!isHidden()) {
            onShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onShown();
        }
    }

    private void onShown() {
        setTabColors();
        setArrows();
        // With a null or empty uid no counts are requested and a deferred refresh stays pending.
        if (TextUtils.isEmpty(SPHelper.getUid())) {
            return;
        }
        // refreshDynamic fetches the counts itself, so each showing requests them once.
        if (isNeedRefresh) {
            refreshDynamic();
        } else {
            getFriendApplyNumber();
        }
    }

    /**
     * 好友申请未读数，接着取亲友新动态数
     */
    private void getFriendApplyNumber() {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        helper.sendPOSTRequest("http://api.app.example/api/contact/familyApplyUnReadCount", FriendApplyNumberBean.class, new HashMap<String, String>(), false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Replies are dropped when the response is null or no view has been inflated.
                if (response == null || fragmentView == null) {
                    return;
                }
                FriendApplyNumberBean bean = (FriendApplyNumberBean) response;
                // Code "200" fills the request badge and only then requests the dynamic count, so
                // the second badge depends on the first call; "600" sends the user to log in
                // again; other codes and network errors leave both badges unchanged.
                if (bean.code.equals("200")) {
                    showNumber(text_friend_apply, bean.data != null ? bean.data.unReadCount : null);
                    getDynamicNumber();
                } else if (bean.code.equals("600")) {
                    LoginUtils.loginAgain(getActivity());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void getDynamicNumber() {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        helper.sendGETRequest("http://api.app.example/api/affection/status", NewDynamicNumberBean.class, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null || fragmentView == null) {
                    return;
                }
                NewDynamicNumberBean bean = (NewDynamicNumberBean) response;
                if (bean.code.equals("200")) {
                    showNumber(text_dynamic_num, bean.data != null ? bean.data.num : null);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void showNumber(TextView textView, String num) {
        // Examples: null, "" or "0" hide the badge; "3" shows it with the text 3; a value such as
        // "00" is shown as it is.
        if (TextUtils.isEmpty(num) || num.equals("0")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(num);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_friend_add:
                showAddFriendPop(layout_friend_add);
                break;
            case R.id.layout_my_friend:
                startActivity(new Intent(getActivity(), MyFriendListActivity.class));
                break;
            case R.id.layout_my_group:
                startActivity(new Intent(getActivity(), MyGroupListActivity.class));
                break;
            case R.id.layout_friend_dynamic:
                startActivity(new Intent(getActivity(), MyFriendDynamicActivity.class));
                break;
        }
    }

    /**
     * 添加菜单（与 FriendFragment 相同）
     */
    private void showAddFriendPop(View view) {
        // A menu that is already open is kept, so repeated taps do not stack popups.
        if (addPopupWindow != null && addPopupWindow.isShowing()) {
            return;
        }
        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_add_friend, null);
        addPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addPopupWindow.setFocusable(true);
        // A non-null background together with setFocusable(true) lets a touch outside or the back
        // key dismiss the popup, including on older platform releases.
        addPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        addPopupWindow.showAsDropDown(view, 0, 0);
        // Each menu item closes the popup before starting its activity.
        setAddButtonListeners(contentView);
    }

    private void setAddButtonListeners(RelativeLayout contentView) {
        LinearLayout addFriendLayout = (LinearLayout) contentView.findViewById(R.id.layout_add_friend);
        LinearLayout createGroupLayout = (LinearLayout) contentView.findViewById(R.id.layout_create_group);
        LinearLayout addGroupLayout = (LinearLayout) contentView.findViewById(R.id.layout_add_group);
        LinearLayout addFriendBgLayout = (LinearLayout) contentView.findViewById(R.id.layout_add_friend_bg);
        // Theme tag 1 selects the alternate menu background; any other value uses the default one.
        if (SPHelper.getThemeTag() == 1) {
            addFriendBgLayout.setBackgroundResource(R.mipmap.add_friend_bg_warm);
        } else {
            addFriendBgLayout.setBackgroundResource(R.mipmap.add_friend_bg);
        }
        addFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopupWindow.dismiss();
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
            }
        });
        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopupWindow.dismiss();
                startActivity(new Intent(getActivity(), CreateGroupActivity.class));
            }
        });
        addGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopupWindow.dismiss();
                startActivity(new Intent(getActivity(), JoinGroupActivity.class));
            }
        });
    }

    private void setTabColors() {
        if (indicator == null) {
            return;
        }
        // Tags 0 and 1 each set their own unselected colour with the same selected colour; any
        // other tag leaves the current colours unchanged.
        if (SPHelper.getThemeTag() == 0) {
            indicator.setTabTextColors(0xFF8F929B, 0xFFFFFFFF);
        } else if (SPHelper.getThemeTag() == 1) {
            indicator.setTabTextColors(0xFFD6C7B6, 0xFFFFFFFF);
        }
    }

    private void setArrows() {
        // Guards calls made before onCreateView or after detach, when there is no view to change
        // or activity to resolve theme attributes from.
        if (fragmentView == null || getActivity() == null) {
            return;
        }
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getActivity());
        helper.setImageResourceByAttr((ImageView) fragmentView.findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) fragmentView.findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) fragmentView.findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
    }

    @Override
    public void notifyByThemeChanged() {
        if (fragmentView == null || getActivity() == null) {
            return;
        }
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getActivity());
        // Besides the tab colours and arrows that onShown also sets, a theme change re-resolves
        // the page background from the current theme attribute.
        helper.setBackgroundResourceByAttr((LinearLayout) fragmentView.findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        setTabColors();
        setArrows();
    }
}
