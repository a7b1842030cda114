/*
 * Shows a group's header (name, notice, member count and a combined avatar) above a list of flame
 * messages that the host activity feeds in through addFlameData. onCreateView inflates the layout,
 * and initView wires the click targets, attaches the list to a RecyclerView, then sends two POST
 * requests whose callbacks fill the header views. The host must be a GroupFlameActivity, because
 * getActivity() is cast to it and its group_id, refresh_flag and action methods are used
 * throughout. The send, galaxy and share clicks forward to that activity. The option click opens a
 * bottom popup whose entries start an invite screen or, after a delay, the same send action.
 */
package com.symevik.remes.ui.friend.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.friend.GroupDetailNewActivity;
import com.symevik.remes.ui.friend.GroupFlameActivity;
import com.symevik.remes.ui.friend.InvitePeopleActivity;
import com.symevik.remes.ui.friend.adapter.GroupFlameAdapter;
import com.symevik.remes.ui.friend.bean.FlameBean;
import com.symevik.remes.ui.friend.bean.GroupDetailBean;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupFlameFragment extends BaseFragment2 implements View.OnClickListener{
    private View fragmentView;
    private ImageView image_group_avatar;
    private TextView text_group_name;
    private TextView text_group_number;
    private LinearLayout layout_notice;
    private TextView text_notice_content;
    private PopupWindow popupWindow;
    private RecyclerView recycler_flame;
    private GroupFlameAdapter adapter;
    /**
     * Starts true to match the expanded notice; noticeClick flips it after every toggle.
     */
    private boolean isShowNotice = true;
    /**
     * Shared with the adapter as the same list object, so changes made in addFlameData show up
     * after notifyDataSetChanged without re-binding.
     */
    private List<FlameBean> itemList = new ArrayList<>();
    private GroupPeopleBean groupPeopleBean;
    private GroupFlameActivity groupFlameActivity;
    /**
     * Filled by the group-detail callback and left null until that response succeeds with code
     * "200".
     */
    private GroupDetailBean.GroupDetailData groupDetailData;

    public static GroupFlameFragment newInstance(){
        GroupFlameFragment groupFlameFragment = new GroupFlameFragment();
        return groupFlameFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_group_flame,container,false);
        initView();
        return fragmentView;
    }

    private void initView(){
        // The cast fails with a ClassCastException if the fragment is placed in any other
        // activity, and every later use of group_id depends on it.
        groupFlameActivity = (GroupFlameActivity) getActivity();
        image_group_avatar = fragmentView.findViewById(R.id.image_group_avatar);
        text_group_name = fragmentView.findViewById(R.id.text_group_name);
        text_group_number = fragmentView.findViewById(R.id.text_group_number);
        layout_notice = fragmentView.findViewById(R.id.layout_notice);
        text_notice_content = fragmentView.findViewById(R.id.text_notice_content);

        fragmentView.findViewById(R.id.layout_back).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_option).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_notice_top).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_skip_to_detail).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_send_message).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_galaxy).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_share).setOnClickListener(this);

        recycler_flame = fragmentView.findViewById(R.id.recycler_flame);
        // The adapter is created here, before any network call, so addFlameData can notify it as
        // soon as the view exists.
        setRecyclerView(recycler_flame,itemList);

        // Both requests go out together and fill different header views, so the order in which
        // they return does not matter.
        getGroupDetail();
        getGroupPeople();
    }

    /**
     * Items whose content is null or empty are ignored, which also skips the scroll.
     */
    public void addFlameData(FlameBean bean){
        if (!TextUtils.isEmpty(bean.content)){
            // keep at most 20 items, dropping the oldest
            if (itemList.size() < 20) {
                itemList.add(bean);
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }else if (itemList.size() == 20){
                itemList.add(bean);
                itemList.remove(0);
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
            // Scrolls to the last index so the newest message is visible; recycler_flame is null
            // until onCreateView has run.
            if (recycler_flame != null) {
                recycler_flame.scrollToPosition(itemList.size() - 1);
            }
        }
    }

    private void setRecyclerView(RecyclerView recyclerView,List<FlameBean> list){
        // Fixed size plus disabled nested scrolling lets the list scroll on its own rather than
        // through a parent scroll container.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupFlameAdapter(getActivity(),list);
        recyclerView.setAdapter(adapter);
    }

    private void getGroupDetail(){
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String,String> map = new HashMap<>();
        // The group id comes from the host activity, so initView must have set groupFlameActivity
        // before this call.
        map.put("group_id",groupFlameActivity.group_id);
        helper.sendPOSTRequest("http://service.example/api/contact/getGroupDetail",GroupDetailBean.class,map,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null){
                    GroupDetailBean groupDetailBean = (GroupDetailBean) response;
                    if (groupDetailBean != null){
                        // Only code "200" updates the views; any other code shows the server's msg
                        // as a toast, and a network error is silently ignored.
                        if (groupDetailBean.code.equals("200")){
                            GroupDetailBean.GroupDetailData data = groupDetailBean.data;
                            groupDetailData = data;
                            // An empty or missing name or notice falls back to fixed placeholder
                            // text, so the header never shows a blank label.
                            if (!TextUtils.isEmpty(data.name)) {
                                text_group_name.setText(data.name);
                            }else {
                                text_group_name.setText("群组");
                            }
                            if (!TextUtils.isEmpty(data.notice)){
                                text_notice_content.setText(data.notice);
                            }else {
                                text_notice_content.setText("暂无群公告");
                            }
                        }else {
                            ToastUtils.showText(getActivity(),groupDetailBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void getGroupPeople(){
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String,String> map = new HashMap<>();
        map.put("group_id",groupFlameActivity.group_id);
        // Asks for the first page with a limit of 1000, so the count shown is the size of whatever
        // list the server returns.
        map.put("offset","1");
        map.put("limit","1000");
        helper.sendPOSTRequest("http://service.example/api/contact/getGroupUser",GroupPeopleBean.class,map,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null){
                    GroupPeopleBean peopleBean = (GroupPeopleBean) response;
                    if (peopleBean != null){
                        if (peopleBean.code.equals("200")){
                            // Kept on the field only when the response has code "200"; a failed
                            // response leaves any earlier value in place.
                            groupPeopleBean = peopleBean;
                            List<GroupPeopleBean.GroupPeopleData> list = peopleBean.data;
                            text_group_number.setText(list.size()+" 人");
                            // The URLs feed a combined avatar drawn from at most four members.
                            String[] urls = getUrls(list);
                            loadDingBitmap(urls,image_group_avatar);
                        }else {
                            ToastUtils.showText(getActivity(),peopleBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Picks avatar URLs in list order. Sizes 1 to 3 use every member. Any other size uses the
     * first four, so a group of 7 yields members 0 to 3.
     */
    private String[] getUrls(List<GroupPeopleBean.GroupPeopleData> list){
        String[] array = null;
        if (list.size() == 1){
            array = new String[] {
                    list.get(0).avatr
            };
        }else if (list.size() == 2){
            array = new String[] {
                    list.get(0).avatr,
                    list.get(1).avatr
            };
        }else if (list.size() == 3){
            array = new String[] {
                    list.get(0).avatr,
                    list.get(1).avatr,
                    list.get(2).avatr
            };
        }else {
            array = new String[] {
                    list.get(0).avatr,
                    list.get(1).avatr,
                    list.get(2).avatr,
                    list.get(3).avatr
            };
        }
        return array;
    }

    /**
     * Builds one square bitmap of 65 dp, converted to pixels, from the given URLs using the
     * Ding-style grid layout. The result is set on the image view in onComplete, so the avatar
     * stays empty until every image has been combined.
     */
    private void loadDingBitmap(String[] list, final ImageView imageView) {
        CombineBitmap.init(getActivity())
                .setLayoutManager(new DingLayoutManager())
                .setSize(DensityUtil.dip2px(getActivity(),65))
                .setGap(list.length)
                .setUrls(list)
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                })
                .build();
    }

    @Override
    public void onClick(View v) {
        // Each id here was registered in initView. A view id with no matching case does nothing.
        switch (v.getId()){
            case R.id.layout_back:
                back();
                break;
            case R.id.layout_option:
                option();
                break;
            case R.id.layout_notice_top:
                noticeClick();
                break;
            case R.id.layout_skip_to_detail:
                skipToGroupDetail();
                break;
            case R.id.layout_send_message:
                doSend();
                break;
            case R.id.layout_galaxy:
                galaxyOption();
                break;
            case R.id.layout_share:
                share();
                break;
        }
    }

    private void share(){
        groupFlameActivity.doShare();
    }

    private void galaxyOption(){
        groupFlameActivity.doGalaxyOption();
    }

    private void doSend(){
        groupFlameActivity.doSend();
    }

    private void skipToGroupDetail(){
        Intent intent = new Intent(getActivity(), GroupDetailNewActivity.class);
        // Passes the host's refresh flag and group id so the detail screen opens on the same
        // group. Request code 1000 routes its result to onActivityResult.
        intent.putExtra("refresh_flag",groupFlameActivity.refresh_flag);
        intent.putExtra("group_id",groupFlameActivity.group_id);
        startActivityForResult(intent,1000);
    }

    /**
     * Toggles between a collapsed 32 dp bar with the notice text hidden and an expanded 85 dp bar
     * with the text shown.
     */
    private void noticeClick(){
        if (isShowNotice){
            layout_notice.getLayoutParams().height = DensityUtil.dip2px(getActivity(),32);
            text_notice_content.setVisibility(View.GONE);
        }else {
            layout_notice.getLayoutParams().height = DensityUtil.dip2px(getActivity(),85);
            text_notice_content.setVisibility(View.VISIBLE);
        }
        isShowNotice = !isShowNotice;
    }

    private void back(){
        getActivity().finish();
    }

    private void option(){
        // The popup is anchored to the fragment's background view, not to the option button
        // itself.
        showSharePop(fragmentView.findViewById(R.id.custom_id_app_background));
    }

    private void showSharePop(View v){
        // Returns early while a popup is already showing, so repeated taps never stack a second
        // window.
        if (popupWindow != null && popupWindow.isShowing()){
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_detail_menu_small,null);
        popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A non-null background together with focusable is what lets an Android PopupWindow close
        // on an outside touch or the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Placed with bottom-left gravity; the vertical offset is the negated on-screen top of the
        // anchor view.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        // Listeners are bound after showing, on the same layout instance the popup holds, so they
        // apply to the visible menu.
        setButtonListeners(layout);
    }

    private void setButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_invite = (TextView) layout.findViewById(R.id.text_invite);
        // Relabels the shared menu layout's invite entry, and hides the two entries this screen
        // does not use.
        text_invite.setText("邀请亲友");
        LinearLayout layout_jubao = (LinearLayout) layout.findViewById(R.id.layout_jubao);
        layout_jubao.setVisibility(View.GONE);
        LinearLayout layout_moving = (LinearLayout) layout.findViewById(R.id.layout_moving);
        layout_moving.setVisibility(View.GONE);
        LinearLayout layout_add_friend = (LinearLayout) layout.findViewById(R.id.layout_add_friend);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_add_friend.getLayoutParams();
        // Removes the left margin of the invite entry, shifting it to the start of its row now
        // that the entries around it are hidden.
        params.leftMargin = 0;
        LinearLayout layout_comment = (LinearLayout) layout.findViewById(R.id.layout_comment);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        layout_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(), InvitePeopleActivity.class);
                intent.putExtra("group_id",groupFlameActivity.group_id);
                // Request code 2000 also reaches onActivityResult, where only the result code is
                // checked.
                startActivityForResult(intent,2000);
            }
        });

        layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The send action runs half a second after the popup is dismissed. The Handler is
                // built on the click thread, so the Runnable runs on the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSend();
                    }
                },500);
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns result code 1000 closes the host activity, whichever
        // request code it was started with.
        if (resultCode == 1000){
            getActivity().finish();
        }
    }
}
