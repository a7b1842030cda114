/*
 * Shows one group's details screen, keyed by the "group_id" extra. It loads four things with
 * separate POST requests: the group's details, its members, the two newest comments, and its
 * deceased-person entries ("故人"). Each success callback writes into shared fields and lists that
 * the RecyclerView and ViewPager adapters display. The loaded groupDetailData decides which edit
 * arrows and labels show, and it gates the edit, exit and navigation handlers. Child screens are
 * opened with startActivityForResult, and onActivityResult reloads the matching section based on
 * the result code they return.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.ExitDialog;
import com.symevik.remes.interfaces.OnExitListener;
import com.symevik.remes.interfaces.OnInviteClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupCustomPagerAdapter;
import com.symevik.remes.ui.friend.adapter.GroupPeopleAdapter;
import com.symevik.remes.ui.friend.bean.GroupCommentBean;
import com.symevik.remes.ui.friend.bean.GroupDetailBean;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.adapter.CommentAdapter;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组详情
 */
public class GroupDetailActivity extends BaseActivity {
    private TextView text_exit_group, text_group_people_number, text_group_name;
    private TextView text_group_notice, text_group_desc,text_galaxy_info;
    private ImageView image_group_name, image_group_notice, image_group_desc;
    /**
     * Both values come from the launching Intent in initView; group_id is sent with every request,
     * and a non-empty refresh_flag switches member loading to repeated polling.
     */
    private String group_id, refresh_flag;
    /**
     * Stays null until getGroupDetail succeeds, so handlers that read it either return early or
     * check for null first.
     */
    private GroupDetailBean.GroupDetailData groupDetailData;
    private RecyclerView recycler_group_people, recycler_comment;
    /**
     * Backing list shared with GroupPeopleAdapter; peopleListOption refills it in place so the
     * adapter keeps the same list reference.
     */
    private List<GroupPeopleBean.GroupPeopleData> itemList = new ArrayList<>();
    /**
     * Backing list shared with CommentAdapter and cleared and refilled by getCommentList.
     */
    private List<GalaxyDetailBean.CommentData> commentList = new ArrayList<>();
    private GroupPeopleAdapter adapter;
    /**
     * Last successful member response, kept so groupTwoCode can pass it to the QR code screen.
     */
    private GroupPeopleBean groupPeopleBean;
    private CommentAdapter commentAdapter;
    Handler mHandler = new Handler();
    private ViewPager star_viewpager;
    /**
     * Polls the member list: each run fetches members and then reposts itself 3000 ms later, so it
     * repeats until onDestroy removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            getGroupPeople();
            mHandler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be set before TopBarUtils and initView look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * Reads the Intent extras, binds views, attaches both adapters to their empty lists, then
     * starts all four loads, so the lists exist before any response arrives.
     */
    public void initView() {
        group_id=getIntent().getStringExtra("group_id");
        refresh_flag=getIntent().getStringExtra("refresh_flag");
        text_exit_group = (TextView) findViewById(R.id.text_exit_group);
        image_group_name = (ImageView) findViewById(R.id.image_group_name);
        image_group_notice = (ImageView) findViewById(R.id.image_group_notice);
        image_group_desc = (ImageView) findViewById(R.id.image_group_desc);
        text_group_notice = (TextView) findViewById(R.id.text_group_notice);
        text_group_people_number = (TextView) findViewById(R.id.text_group_people_number);
        text_group_name = (TextView) findViewById(R.id.text_group_name);
        text_group_desc = (TextView) findViewById(R.id.text_group_desc);
        text_galaxy_info = (TextView) findViewById(R.id.text_galaxy_info);
        star_viewpager = (ViewPager) findViewById(R.id.star_viewpager);
        recycler_group_people = (RecyclerView) findViewById(R.id.recycler_group_people);
        setRecyclerView(recycler_group_people, itemList);
        recycler_comment = (RecyclerView) findViewById(R.id.recycler_comment);
        setCommentRecyclerView(recycler_comment, commentList);
        // Without a refresh_flag the members load once; with one, refreshRunnable starts right
        // away and keeps reloading them every 3 seconds.
        if (TextUtils.isEmpty(refresh_flag)) {
            getGroupPeople();
        } else {
            mHandler.post(refreshRunnable);
        }
        getGroupDetail();
        getCommentList();
        getGroupStar();

    }

    /**
     * Comment list uses a vertical linear layout with its own nested scrolling turned off, so it
     * scrolls with the enclosing screen.
     */
    private void setCommentRecyclerView(RecyclerView recycler_comment, List<GalaxyDetailBean.CommentData> commentList) {
        recycler_comment.setHasFixedSize(true);
        recycler_comment.setLayoutManager(new LinearLayoutManager(this));
        recycler_comment.setNestedScrollingEnabled(false);
        commentAdapter = new CommentAdapter(this, commentList);
        recycler_comment.setAdapter(commentAdapter);

    }

    /**
     * Sets up the member grid with five columns and spacing based on screen width, and routes the
     * invite tile's click to InvitePeopleActivity.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GroupPeopleBean.GroupPeopleData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, OrientationHelper.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);
        // Space left over after five 50dp avatars and two 18dp side margins; for example, on a
        // 1080 px screen where dip2px gives 150 and 54, this is 1080 - 750 - 108 = 222.
        int width = SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * 5 - DensityUtil.dip2px(GroupDetailActivity.this, 18) * 2;
        // The leftover is split into six equal gaps, one on each side of the five columns: 222 / 6
        // = 37 px in the example above.
        int padding = width / 6;//计算间距
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5, padding, true));
        adapter = new GroupPeopleAdapter(GroupDetailActivity.this, itemList);
        // Request code 2000 matters only through the result code; onActivityResult reloads members
        // when the invite screen returns result 2000.
        adapter.setOnInviteClickListener(new OnInviteClickListener() {
            @Override
            public void onInviteClick(int position) {
                Intent intent = new Intent(GroupDetailActivity.this, InvitePeopleActivity.class);
                intent.putExtra("group_id", group_id);
                startActivityForResult(intent, 2000);
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * 获取群组详情
     */
    private void getGroupDetail() {
        // Fetches the group's name, notice, memorial text and identity, stores them in
        // groupDetailData, and updates labels and edit arrows to match.
        GsonRequestHelper requestHelper = new GsonRequestHelper(GroupDetailActivity.this);
        Map<String, String> maps = new HashMap<>();
        maps.put("group_id", group_id);
        String url = "http://backend.example/api/contact/getGroupDetail";
        requestHelper.sendPOSTRequest(url, GroupDetailBean.class, maps, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupDetailBean groupDetailBean = (GroupDetailBean) response;
                    if (groupDetailBean != null) {
                        // Only code "200" counts as success; any other code shows the server's msg
                        // as a toast and leaves the old state as it is.
                        if (groupDetailBean.code.equals("200")) {
                            GroupDetailBean.GroupDetailData data = groupDetailBean.data;
                            groupDetailData = data;
                            text_group_notice.setText(data.notice);
                            text_group_name.setText(data.name);
                            // An empty memorial text falls back to the placeholder "暂无悼念词" (no
                            // memorial text yet).
                            if (!TextUtils.isEmpty(data.remembrance)) {
                                text_group_desc.setText(data.remembrance);
                            } else {
                                text_group_desc.setText("暂无悼念词");
                            }
                            // Identity "1" hides the three edit arrows and shows the plain "exit
                            // group" and "view more" labels; any other identity shows the arrows
                            // and the "delete and exit" and "add deceased" labels.
                            if (data.identity.equals("1")) {
                                image_group_name.setVisibility(View.INVISIBLE);
                                image_group_notice.setVisibility(View.INVISIBLE);
                                image_group_desc.setVisibility(View.INVISIBLE);
                                text_exit_group.setText("退出群组");
                                text_galaxy_info.setText("查看更多");
                            } else {
                                image_group_name.setVisibility(View.VISIBLE);
                                image_group_notice.setVisibility(View.VISIBLE);
                                image_group_desc.setVisibility(View.VISIBLE);
                                text_exit_group.setText("删除并退出群组");
                                text_galaxy_info.setText("添加故人");
                            }
                        } else {
                            ToastUtils.showText(GroupDetailActivity.this, groupDetailBean.msg);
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
     * 获取群组成员
     */
    private void getGroupPeople() {
        // Fetches up to 1000 members starting at offset 1, updates the count label and rebuilds
        // the grid. It is called on start, by the polling runnable and after a 2000 result.
        GsonRequestHelper requestHelper = new GsonRequestHelper(GroupDetailActivity.this);
        Map<String, String> maps = new HashMap<>();
        maps.put("group_id", group_id);
        maps.put("offset", "1");
        maps.put("limit", "1000");
        String url = "http://backend.example/api/contact/getGroupUser";
        requestHelper.sendPOSTRequest(url, GroupPeopleBean.class, maps, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    final GroupPeopleBean groupPeopleBean1 = (GroupPeopleBean) response;
                    if (groupPeopleBean1 != null) {
                        if (groupPeopleBean1.code.equals("200")) {
                            groupPeopleBean = groupPeopleBean1;
                            List<GroupPeopleBean.GroupPeopleData> groupPeopleList = groupPeopleBean1.data;
                            // The count shows the full number returned, for example "( 25 )", even
                            // though the grid shows at most nine members.
                            text_group_people_number.setText("( " + groupPeopleList.size() + " )");
                            peopleListOption(groupPeopleList);
                        } else {
                            ToastUtils.showText(GroupDetailActivity.this, groupPeopleBean1.msg);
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
     * 获取最新两条评论
     */
    private void getCommentList() {
        // Fetches at most two comments (offset 1, limit 2) for the preview, replaces commentList
        // with them, and toggles the "no comment" text against the list.
        GsonRequestHelper requestHelper = new GsonRequestHelper(GroupDetailActivity.this);
        Map<String, String> maps = new HashMap<>();
        maps.put("group_id", group_id);
        maps.put("offset", "1");
        maps.put("limit", "2");
        String url = "http://backend.example/api/contact/getGroupCommet";
        requestHelper.sendPOSTRequest(url, GroupCommentBean.class, maps, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    final GroupCommentBean commentBean = (GroupCommentBean) response;
                    if (commentBean != null) {
                        if (commentBean.code.equals("200")) {
                            List<GalaxyDetailBean.CommentData> data = commentBean.data;
                            commentList.clear();
                            commentList.addAll(data);
                            commentAdapter.notifyDataSetChanged();

                            // With zero comments, the list is hidden and the "no comment" label is
                            // shown in its place; otherwise the reverse.
                            if (commentList.size() == 0) {
                                findViewById(R.id.text_no_comment).setVisibility(View.VISIBLE);
                                recycler_comment.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.text_no_comment).setVisibility(View.GONE);
                                recycler_comment.setVisibility(View.VISIBLE);
                            }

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
     * Builds the grid contents: up to nine members followed by one extra "邀请" (invite) tile. For
     * example, 4 members give 5 tiles and 25 members give 10, using the first 9.
     */
    private void peopleListOption(List<GroupPeopleBean.GroupPeopleData> groupPeopleList) {
        itemList.clear();
        // Fewer than ten members all fit beside the invite tile; ten or more are cut to the first
        // nine, so the grid never has more than ten tiles.
        if (groupPeopleList.size() < 10) {
            itemList.addAll(groupPeopleList);
            GroupPeopleBean.GroupPeopleData data = new GroupPeopleBean.GroupPeopleData();
            // The invite icon follows the theme tag: 0 picks the default icon, 1 the warm variant,
            // and any other tag leaves res unset.
            if (SPHelper.getThemeTag() == 0) {
                data.res = R.mipmap.friend_add_group_icon;
            } else if (SPHelper.getThemeTag() == 1) {
                data.res = R.mipmap.friend_add_group_icon_warm;
            }
            data.name = "邀请";
            itemList.add(data);
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < 9; i++) {
                GroupPeopleBean.GroupPeopleData data = groupPeopleList.get(i);
                itemList.add(data);
            }
            GroupPeopleBean.GroupPeopleData data = new GroupPeopleBean.GroupPeopleData();
            if (SPHelper.getThemeTag() == 0) {
                data.res = R.mipmap.friend_add_group_icon;
            } else if (SPHelper.getThemeTag() == 1) {
                data.res = R.mipmap.friend_add_group_icon_warm;
            }
            data.name = "邀请";
            itemList.add(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so the handler stops reposting refreshRunnable after the screen
        // is gone.
        mHandler.removeCallbacks(refreshRunnable);
    }

    public void back(View view) {
        finish();
    }

    /**
     * 全部群组成员
     */
    public void skipToAllGroupPeople(View view) {
        // Does nothing until the group details have loaded, since the id and identity passed on
        // come from them.
        if (groupDetailData == null) {
            return;
        }
        Intent intent = new Intent(this, GroupAllPeopleActivity.class);
        intent.putExtra("group_id", groupDetailData.id);
        intent.putExtra("identity", groupDetailData.identity);
        startActivityForResult(intent, 2000);
    }

    /**
     * 退出群聊
     * @param view
     */
    public void exitGroup(View view) {
        // Builds a confirmation message from the identity and group name, shows an ExitDialog, and
        // calls doExitGroup only when the dialog's exit listener fires.
        if (groupDetailData == null) {
            return;
        }
        String message = null;
        // Identity "1" asks to exit; any other identity asks to exit and delete. Each falls back
        // to a nameless wording when the name is empty.
        if (groupDetailData.identity.equals("1")) {
            if (!TextUtils.isEmpty(groupDetailData.name)) {
                message = "确认退出群组「" + groupDetailData.name + "」吗？";
            } else {
                message = "确认退出该群组吗？";
            }
        } else {
            if (!TextUtils.isEmpty(groupDetailData.name)) {
                message = "确认退出并删除群组「" + groupDetailData.name + "」吗？";
            } else {
                message = "确认退出并删除该群组吗？";
            }
        }

        // Touching outside won't close the dialog, so the user has to choose one of its buttons.
        final ExitDialog dialog = new ExitDialog(GroupDetailActivity.this, message, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnExitListener(new OnExitListener() {
            @Override
            public void onExit() {
                doExitGroup();
            }
        });
        dialog.show();
    }

    private void doExitGroup() {
        // Sends the quit request for group_id; on code "200" it shows a toast matching the
        // identity and closes this screen, otherwise it shows the server message.
        GsonRequestHelper requestHelper = new GsonRequestHelper(GroupDetailActivity.this);
        Map<String, String> maps = new HashMap<>();
        maps.put("group_id", group_id);
        String url = "http://backend.example/api/contact/quitGroup";
        requestHelper.sendPOSTRequest(url, BaseBean.class, maps, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // Reads groupDetailData without a null check; this is reached only
                            // through exitGroup, which returned early when it was null.
                            if (groupDetailData.identity.equals("1")) {
                                ToastUtils.showText(GroupDetailActivity.this, "已退出群组「" + groupDetailData.name + "」");
                            } else {
                                ToastUtils.showText(GroupDetailActivity.this, "已退出并删除群组「" + groupDetailData.name + "」");
                            }
                            finish();
                        } else {
                            ToastUtils.showText(GroupDetailActivity.this, baseBean.msg);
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
     * 群二维码
     *
     * @param view
     */
    public void groupTwoCode(View view) {
        // Passes groupDetailData and groupPeopleBean as they stand, so either extra may be null if
        // its request has not succeeded yet.
        Intent intent = new Intent(this, GroupTwoCodeActivity.class);
        intent.putExtra("groupDetailData", groupDetailData);
        intent.putExtra("groupPeopleBean", groupPeopleBean);
        startActivity(intent);
    }

    /**
     * 修改群组名称
     *
     * @param view
     */
    public void modifyGroupName(View view) {
        // Only identities "2" and "3" may rename the group; for other identities, or before
        // details load, the tap is ignored.
        if (groupDetailData != null && (groupDetailData.identity.equals("2") || groupDetailData.identity.equals("3"))) {
            Intent intent = new Intent(this, ModifyGroupNameActivity.class);
            intent.putExtra("groupDetailData", groupDetailData);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the child screen returns, not on the request code: 1000
        // reloads details, 2000 reloads members, 3000 reloads comments, and any other code,
        // including a cancel, reloads nothing.
        if (resultCode == 1000) {
            getGroupDetail();
        } else if (resultCode == 2000) {
            getGroupPeople();
        } else if (resultCode == 3000) {
            getCommentList();
        }
    }

    /**
     * 修改群公告
     *
     * @param view
     */
    public void modifyGroupNotice(View view) {
        // Same identity check as renaming: only "2" and "3" may edit the notice.
        if (groupDetailData != null && (groupDetailData.identity.equals("2") || groupDetailData.identity.equals("3"))) {
            Intent intent = new Intent(this, ModifyGroupNoticeActivity.class);
            intent.putExtra("groupDetailData", groupDetailData);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * 修改群悼词
     *
     * @param view
     */
    public void modifyGroupDesc(View view) {
        // Same identity check as renaming: only "2" and "3" may edit the memorial text.
        if (groupDetailData != null && (groupDetailData.identity.equals("2") || groupDetailData.identity.equals("3"))) {
            Intent intent = new Intent(this, ModifyGroupDescActivity.class);
            intent.putExtra("groupDetailData", groupDetailData);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * 群故人信息
     *
     * @param view
     */
    public void galaxyInfo(View view) {
        // Needs loaded details for the id and identity extras. The 4000 request code has no result
        // branch unless the child returns one of the handled result codes.
        if (groupDetailData == null) {
            return;
        }
        Intent intent = new Intent(this, GroupGalaxyInfoActivity.class);
        intent.putExtra("group_id", groupDetailData.id);
        intent.putExtra("identity", groupDetailData.identity);
        startActivityForResult(intent, 4000);
    }

    /**
     *全部评论
     * @param view
     */
    public void allComments(View view) {
        // Uses the Intent's group_id, so this works before details load; a 3000 result reloads the
        // comment preview.
        Intent intent=new Intent(GroupDetailActivity.this,GroupCommentListActivity.class);
        intent.putExtra("group_id", group_id);
        startActivityForResult(intent,3000);
    }

    /**
     * 分享群组
     *
     * @param view
     */
    public void share(View view) {
        // The share menu is anchored to the screen's root background view.
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Holds the current share menu so repeat taps can tell whether it is already showing and the
     * button handlers can dismiss it.
     */
    private PopupWindow popupWindow;

    private void showSharePop(View view) {
        // Prevents stacking a second menu while one is visible.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        RelativeLayout layout =
                (RelativeLayout) getLayoutInflater().inflate(R.layout.share_detail_menu_small, null);
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity's window to 40% alpha while the menu is open; the dismiss listener
        // sets it back to full.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setFocusable(true);
        // Gives the menu a background drawable; together with setFocusable, this is the usual
        // PopupWindow setup for closing on an outside touch or back press.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Shown at the bottom-left of the window, with the anchor's on-screen y position as a
        // negative offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0,
                -location[1]);
        setButtonListeners(layout);
        // Every way of closing the menu runs this listener, so the alpha restore happens whether
        // the user cancels, taps outside or picks an option.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * Adapts the shared share-menu layout for groups: it relabels the invite text, hides the
     * report and moving entries, and wires the rest.
     */
    private void setButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_invite = (TextView) layout.findViewById(R.id.text_invite);
        text_invite.setText("邀请亲友");
        LinearLayout layout_jubao = (LinearLayout) layout.findViewById(R.id.layout_jubao);
        layout_jubao.setVisibility(View.GONE);
        LinearLayout layout_moving = (LinearLayout) layout.findViewById(R.id.layout_moving);
        layout_moving.setVisibility(View.GONE);
        LinearLayout layout_add_friend = (LinearLayout) layout.findViewById(R.id.layout_add_friend);
        LinearLayout layout_comment = (LinearLayout) layout.findViewById(R.id.layout_comment);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The invite entry opens the same screen as the grid's invite tile, with the same 2000
        // request code.
        layout_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(GroupDetailActivity.this, InvitePeopleActivity.class);
                intent.putExtra("group_id", group_id);
                startActivityForResult(intent, 2000);
            }
        });
        // Opens the comment writing screen; a 3000 result refreshes the two-comment preview.
        layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(GroupDetailActivity.this, GroupCommentActivity.class);
                intent.putExtra("group_id", group_id);
                startActivityForResult(intent, 3000);
            }
        });
        // This entry is hidden above, so in practice only its dismiss handler is wired here.
        layout_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies theme-dependent backgrounds, text colours and arrow images from the current
        // theme's attributes when the theme changes.
        MarioResourceHelper resHelper = MarioResourceHelper.getInstance(getContext());
        resHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resHelper.setBackgroundResourceByAttr(text_group_desc, R.attr.custom_attr_round_bg_4);
        resHelper.setBackgroundColorByAttr(findViewById(R.id.view_pager_bg1), R.attr.custom_attr_galaxy_info_round_bg_8);
        resHelper.setBackgroundColorByAttr(findViewById(R.id.view_pager_bg2), R.attr.custom_attr_galaxy_info_round_bg_8);


        resHelper.setTextColorByAttr(text_group_people_number, R.attr.custom_attr_galaxy_sub_text_color);
        resHelper.setTextColorByAttr((TextView) findViewById(R.id.text_more_member), R.attr.custom_attr_galaxy_sub_text_color);
        resHelper.setTextColorByAttr(text_group_name, R.attr.custom_attr_galaxy_sub_text_color);
        resHelper.setTextColorByAttr(text_galaxy_info, R.attr.custom_attr_galaxy_sub_text_color);
        resHelper.setTextColorByAttr((TextView) findViewById(R.id.text_group_all_comments), R.attr.custom_attr_galaxy_sub_text_color);

        resHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        resHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        resHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
        resHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_4), R.attr.custom_attr_galaxy_gray_arrow_res);
        resHelper.setImageResourceByAttr(image_group_name, R.attr.custom_attr_galaxy_gray_arrow_res);
        resHelper.setImageResourceByAttr(image_group_notice, R.attr.custom_attr_galaxy_gray_arrow_res);
        resHelper.setImageResourceByAttr(image_group_desc, R.attr.custom_attr_galaxy_gray_arrow_res);
    }
    /**
     * 查询群故人
     */
    private void getGroupStar() {
        // Fetches the group's deceased-person entries and hands them to setStarData; a non-200
        // code or an error is silently ignored, leaving that section as it was.
        GsonRequestHelper requestHelper = new GsonRequestHelper(GroupDetailActivity.this);
        Map<String, String> maps = new HashMap<>();
        maps.put("group_id", group_id);
        String url = "http://backend.example/api/contact/group/star/getList";

        requestHelper.sendPOSTRequest(url, GalaxyBean.class, maps, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean addFriendBean = (GalaxyBean) response;
                    if (addFriendBean != null) {
                        if (addFriendBean.code.equals("200")) {
                            List<GalaxyBean.GalaxyData> data = addFriendBean.data;
                            setStarData(data);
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
     * 处理故人页面
     *
     * @param starList
     */
    private void setStarData(final List<GalaxyBean.GalaxyData> starList) {
        // A null or empty list hides the whole section; otherwise the section is shown and a fresh
        // pager adapter is attached.
        if (starList != null && starList.size() > 0) {
            findViewById(R.id.layout_galaxy_info).setVisibility(View.VISIBLE);
            GroupCustomPagerAdapter adapter = new GroupCustomPagerAdapter(this, starList,
                    star_viewpager);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    Intent intent = new Intent(GroupDetailActivity.this, StarDetailActivity.class);
                    // The clicked position indexes into the same list given to the adapter, so pos
                    // must stay within starList.
                    intent.putExtra("star_id", starList.get(pos).id);
                    startActivity(intent);
                }
            });
            star_viewpager.setAdapter(adapter);
            // Starts on page index 1 rather than 0.
            star_viewpager.setCurrentItem(1);
        } else {
            findViewById(R.id.layout_galaxy_info).setVisibility(View.GONE);
        }
    }
}
