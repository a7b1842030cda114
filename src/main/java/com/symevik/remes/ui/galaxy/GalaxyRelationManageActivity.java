/*
 * Shows the people linked to one memorial, identified by star_id. For the owner role it also lets
 * the user review pending link requests, remove linked people and invite people from their own
 * family list. initView reads role_type and star_id from the Intent, attaches three RecyclerViews
 * to the activity's lists, and then starts the fetches. Each fetch clears its list, refills it
 * from a POST response and notifies the adapter. Every change the user makes (delete, invite,
 * reviewed request) refreshes the linked list by calling getRelationList again. showInvite depends
 * on relationList already being loaded, because it marks friends who are already linked by
 * comparing ids against it.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.galaxy.adapter.GalaxyRelationApplyAdapter;
import com.symevik.remes.ui.galaxy.adapter.GalaxyRelationListAdapter;
import com.symevik.remes.ui.galaxy.adapter.InviteFamilyFriendTitleAdapter;
import com.symevik.remes.ui.galaxy.bean.GalaxyRelationApplyBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyRelationBean;
import com.symevik.remes.utils.LetterComparator;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 故人亲友管理
 * role_type "1"（馆主）：关系申请列表（点开审核）、亲友列表（左滑删除）、从亲友中邀请；
 * role_type "2"（亲友）：只看亲友列表。
 * 返回时 setResult(2000)，纪念馆详情据此刷新。
 */
public class GalaxyRelationManageActivity extends BaseActivity {

    private static final String HOST = "http://api.service.example/api";

    private String role_type;
    private String star_id;
    /**
     * Derived once in initView. Only role_type "1" counts as owner; any other value, or a missing
     * extra, gives a non-owner view.
     */
    private boolean isOwner;

    private LinearLayout layout_apply;
    private TextView text_apply_num;
    private TextView text_relation_num;
    private LinearLayout layout_no_data;
    private TextView text_invite;
    private LinearLayout layout_invite;

    /**
     * These three lists are handed to their adapters when the adapters are built and are then only
     * changed in place. Assigning a new list object to a field would leave its adapter showing the
     * old one.
     */
    private List<GalaxyRelationApplyBean.RelationData> applyList = new ArrayList<>();
    private GalaxyRelationApplyAdapter applyAdapter;
    private List<GalaxyRelationBean.RelationData> relationList = new ArrayList<>();
    private GalaxyRelationListAdapter relationAdapter;
    /**
     * Friends grouped by first letter, filled by showInvite. The selections the user makes here
     * are read back by doInvite.
     */
    private List<FriendBean.FriendTitleBean> friendTitleList = new ArrayList<>();
    private InviteFamilyFriendTitleAdapter inviteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_relation_manage);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        role_type = getIntent().getStringExtra("role_type");
        star_id = getIntent().getStringExtra("star_id");
        // Calling equals on the literal means a null role_type yields false instead of throwing.
        isOwner = "1".equals(role_type);

        layout_apply = (LinearLayout) findViewById(R.id.layout_apply);
        text_apply_num = (TextView) findViewById(R.id.text_apply_num);
        text_relation_num = (TextView) findViewById(R.id.text_relation_num);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        ((TextView) findViewById(R.id.text_no_data)).setText("暂无故人亲友");
        text_invite = (TextView) findViewById(R.id.text_invite);
        text_invite.setText("邀请亲友");
        layout_invite = (LinearLayout) findViewById(R.id.layout_invite);
        // The invite panel starts hidden. Only showInvite opens it; the cancel button, the back
        // key and a successful invite close it.
        layout_invite.setVisibility(View.GONE);

        RecyclerView recycler_apply = (RecyclerView) findViewById(R.id.recycler_apply);
        RecyclerView recycler_relation = (RecyclerView) findViewById(R.id.recycler_relation);
        RecyclerView recycler_invite = (RecyclerView) findViewById(R.id.recycler_invite);
        // The adapters must exist before any fetch is sent, because the response callbacks call
        // notifyDataSetChanged on them. setRelationRecyclerView must also run after isOwner is
        // set, because it passes isOwner to the adapter.
        setApplyRecyclerView(recycler_apply);
        setRelationRecyclerView(recycler_relation);
        setInviteRecyclerView(recycler_invite);

        text_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvite();
            }
        });
        TextView text_invite_confirm = (TextView) findViewById(R.id.text_invite_confirm);
        text_invite_confirm.setText("确定邀请");
        text_invite_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doInvite();
            }
        });
        TextView text_invite_cancel = (TextView) findViewById(R.id.text_invite_cancel);
        text_invite_cancel.setText("取消");
        text_invite_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_invite.setVisibility(View.GONE);
            }
        });

        // Owners additionally load pending requests and see the invite button. Non-owners have
        // both hidden. Both roles load the linked list.
        if (isOwner) {
            text_invite.setVisibility(View.VISIBLE);
            getApplyList();
        } else {
            layout_apply.setVisibility(View.GONE);
            text_invite.setVisibility(View.GONE);
        }
        getRelationList();
    }

    private void setApplyRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so this list does not run its own nested scroll with an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        applyAdapter = new GalaxyRelationApplyAdapter(this, applyList);
        applyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the current list, which can happen if a click arrives
                // just as the list is being refilled.
                if (position < 0 || position >= applyList.size()) {
                    return;
                }
                // 申请详情（同意/拒绝），返回 1000 后刷新
                Intent intent = new Intent(GalaxyRelationManageActivity.this, RelationApplyDetailActivity.class);
                intent.putExtra("relationData", applyList.get(position));
                // The refresh after review is driven by result code 1000 in onActivityResult, not
                // by this request code.
                startActivityForResult(intent, 1000);
            }
        });
        recyclerView.setAdapter(applyAdapter);
    }

    private void setRelationRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // 只有馆主可以左滑删除
        relationAdapter = new GalaxyRelationListAdapter(this, relationList, isOwner);
        relationAdapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(int position) {
                // Closes an open swipe menu first so the row does not stay open behind the confirm
                // dialog. The bounds check then guards against a stale position.
                if (relationAdapter.menuIsOpen()) {
                    relationAdapter.closeMenu();
                }
                if (position >= 0 && position < relationList.size()) {
                    deleteRelation(relationList.get(position));
                }
            }
        });
        recyclerView.setAdapter(relationAdapter);
    }

    private void setInviteRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        inviteAdapter = new InviteFamilyFriendTitleAdapter(this, friendTitleList);
        inviteAdapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {
            @Override
            public void onItemClick(int titlePosition, int itemPosition) {
                // titlePosition selects the letter group and itemPosition selects the friend
                // inside it. The tap only flips the flag; nothing is sent until doInvite.
                FriendBean.FriendData friendData = friendTitleList.get(titlePosition).friendList.get(itemPosition);
                friendData.isSelected = !friendData.isSelected;
                inviteAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(inviteAdapter);
    }

    /**
     * 关系申请列表（只显示待审核的）
     */
    private void getApplyList() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        params.put("offset", "1");
        // Both list requests ask for the first page with a limit of "1000", so the whole list
        // normally arrives in a single response.
        params.put("limit", "1000");
        helper.sendPOSTRequest(HOST + "/galaxy/getApplyList", GalaxyRelationApplyBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyRelationApplyBean bean = (GalaxyRelationApplyBean) response;
                    // "200" is success, "600" sends the user to log in again, and any other code
                    // shows the server's msg.
                    if (bean.code.equals("200")) {
                        applyList.clear();
                        if (bean.data != null) {
                            for (GalaxyRelationApplyBean.RelationData data : bean.data) {
                                // Keeps only entries whose status is empty or "1". For statuses
                                // null, "1" and "2", the first two are kept.
                                if (TextUtils.isEmpty(data.status) || data.status.equals("1")) {
                                    applyList.add(data);
                                }
                            }
                        }
                        applyAdapter.notifyDataSetChanged();
                        // Hides the whole request block when nothing is pending. Otherwise the
                        // header shows the count, for example "关系申请（3）" for three entries.
                        if (applyList.size() == 0) {
                            layout_apply.setVisibility(View.GONE);
                        } else {
                            layout_apply.setVisibility(View.VISIBLE);
                            text_apply_num.setText("关系申请（" + applyList.size() + "）");
                        }
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(GalaxyRelationManageActivity.this);
                    } else {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, bean.msg);
                    }
                }
            }

            // Errors are ignored, so the list keeps whatever it last showed.
            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 故人亲友列表
     */
    private void getRelationList() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        params.put("offset", "1");
        params.put("limit", "1000");
        helper.sendPOSTRequest(HOST + "/galaxy/getMoreFamily", GalaxyRelationBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyRelationBean bean = (GalaxyRelationBean) response;
                    if (bean.code.equals("200")) {
                        // The list is replaced wholesale on every successful load. The count
                        // header and the empty-state view are both derived from the refilled size,
                        // for example "故人亲友（0）" together with the no-data layout.
                        relationList.clear();
                        if (bean.data != null) {
                            relationList.addAll(bean.data);
                        }
                        relationAdapter.notifyDataSetChanged();
                        text_relation_num.setText("故人亲友（" + relationList.size() + "）");
                        layout_no_data.setVisibility(relationList.size() == 0 ? View.VISIBLE : View.GONE);
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(GalaxyRelationManageActivity.this);
                    } else {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 删除亲友
     */
    private void deleteRelation(final GalaxyRelationBean.RelationData data) {
        // The logged-in user cannot remove themselves. The check runs before any dialog is shown.
        if (data.id != null && data.id.equals(SPHelper.getLoginUserId())) {
            ToastUtils.showText(this, "不能删除自己");
            return;
        }
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, "确认删除故人亲友「" + data.name + "」吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                doDeleteRelation(data.id);
            }
        });
        // Touching outside the dialog does not dismiss it. The request is sent only from the
        // delete callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void doDeleteRelation(String userId) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        params.put("user_id", userId);
        helper.sendPOSTRequest(HOST + "/galaxy/deleteFamily", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, "已删除");
                        // Reloads from the server instead of removing the row locally, so the
                        // count and the empty state reflect what the server now holds.
                        getRelationList();
                    } else {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 打开邀请面板：我的亲友（已是故人亲友的不能选）
     */
    private void showInvite() {
        // The panel is shown before the response arrives, so until then it still shows the
        // previous grouping, or nothing on first open.
        layout_invite.setVisibility(View.VISIBLE);
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "1");
        params.put("limit", "1000");
        helper.sendPOSTRequest(HOST + "/contact/getFamilyList", FriendBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FriendBean bean = (FriendBean) response;
                    if (bean.code.equals("200")) {
                        // A null data field is treated as an empty list, which leads to the
                        // "暂无亲友可邀请" toast below.
                        List<FriendBean.FriendData> list = bean.data != null ? bean.data : new ArrayList<FriendBean.FriendData>();
                        for (FriendBean.FriendData friendData : list) {
                            // is_family becomes "1" for a friend whose id is already in
                            // relationList and "2" otherwise. This is only correct if
                            // getRelationList has already finished.
                            friendData.is_family = isInRelation(friendData.id) ? "1" : "2";
                            // Selections are cleared on every open, so choices from an earlier,
                            // cancelled invite are not resent.
                            friendData.isSelected = false;
                            // The first letter of the name is the key used both for sorting and
                            // for grouping into sections.
                            friendData.index = FirstLetterUtil.getFirstLetter(friendData.name);
                        }
                        // Sorting has to happen before grouping, because parseFriendList creates
                        // sections in the order their letters first appear.
                        Collections.sort(list, new LetterComparator());
                        friendTitleList.clear();
                        friendTitleList.addAll(parseFriendList(list));
                        inviteAdapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            ToastUtils.showText(GalaxyRelationManageActivity.this, "暂无亲友可邀请");
                        }
                    } else {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Linear scan of the linked list; entries with a null id never match.
     */
    private boolean isInRelation(String userId) {
        for (GalaxyRelationBean.RelationData data : relationList) {
            if (data.id != null && data.id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups friends that share an index into one title entry, keeping the order in which each
     * index first appears. Sorted indexes A, A, B give two sections: A with two friends and B with
     * one. Finding a section is a linear search over the sections built so far.
     */
    private List<FriendBean.FriendTitleBean> parseFriendList(List<FriendBean.FriendData> list) {
        List<FriendBean.FriendTitleBean> titleList = new ArrayList<>();
        for (FriendBean.FriendData friendData : list) {
            FriendBean.FriendTitleBean found = null;
            for (FriendBean.FriendTitleBean titleBean : titleList) {
                if (titleBean.title.equals(friendData.index)) {
                    found = titleBean;
                    break;
                }
            }
            if (found == null) {
                found = new FriendBean.FriendTitleBean();
                found.title = friendData.index;
                found.friendList = new ArrayList<>();
                titleList.add(found);
            }
            found.friendList.add(friendData);
        }
        return titleList;
    }

    /**
     * 邀请选中的亲友成为故人亲友
     */
    private void doInvite() {
        // Walks every section and collects the id of each selected friend.
        JSONArray userIds = new JSONArray();
        for (FriendBean.FriendTitleBean titleBean : friendTitleList) {
            for (FriendBean.FriendData friendData : titleBean.friendList) {
                if (friendData.isSelected) {
                    userIds.put(friendData.id);
                }
            }
        }
        // With no selection the method shows a toast and sends no request.
        if (userIds.length() == 0) {
            ToastUtils.showText(this, "请选择至少一个亲友");
            return;
        }
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        // user_ids is sent as a JSON array string, for example ["7","9"] for two selected friends.
        params.put("user_ids", userIds.toString());
        helper.sendPOSTRequest(HOST + "/galaxy/createFamily", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, "邀请成功");
                        // On success the panel closes and the linked list reloads. The selection
                        // flags stay set until the next showInvite resets them.
                        layout_invite.setVisibility(View.GONE);
                        getRelationList();
                    } else {
                        ToastUtils.showText(GalaxyRelationManageActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on result code 1000 from the request-detail page, whatever the request code
        // was.
        if (resultCode == 1000) {
            // 审核后刷新申请和亲友列表
            getApplyList();
            getRelationList();
        }
    }

    public void back(View view) {
        setResult(2000);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacting only when the repeat count is 0 means holding the key down acts once. The first
        // press closes the invite panel if it is open; otherwise it sets result 2000 and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (layout_invite.getVisibility() == View.VISIBLE) {
                layout_invite.setVisibility(View.GONE);
                return true;
            }
            setResult(2000);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies themed backgrounds and text colours to the views, then asks each adapter to
        // re-theme its rows. The null checks cover a theme change arriving before initView has
        // built the adapters.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr((LinearLayout) findViewById(R.id.layout_invite), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr((TextView) findViewById(R.id.text_invite_confirm), R.attr.custom_attr_button_confirm);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_apply_num), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_relation_num), R.attr.custom_attr_galaxy_sub_text_color);
        if (applyAdapter != null) {
            applyAdapter.notifyByThemeChanged();
        }
        if (relationAdapter != null) {
            relationAdapter.notifyByThemeChanged();
        }
    }
}
