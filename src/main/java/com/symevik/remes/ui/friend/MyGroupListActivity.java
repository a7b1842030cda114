/*
 * Shows two group lists on one screen: a horizontal strip of the user's groups and a vertical list
 * of hot groups, both fetched again from the server on every resume. Each list is created once in
 * initView and handed to its adapter, so later loads clear and refill that same list object and
 * then notify the adapter. Tapping one of the user's groups opens GroupFlameActivity with its id.
 * Tapping a hot group does the same only if the user is already a member; otherwise a confirmation
 * dialog appears, and a successful join request opens the group. Response code "200" is success,
 * "600" on the list loads sends the user to log in again, and any other code shows the server's
 * message.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupAdapter;
import com.symevik.remes.ui.friend.adapter.GroupHotAdapter;
import com.symevik.remes.ui.friend.bean.GroupBean;
import com.symevik.remes.ui.friend.bean.GroupHotBean;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGroupListActivity extends BaseActivity {
    private LinearLayout layout_my_group;
    private RecyclerView recycler_group;
    /**
     * Backing list for the horizontal adapter; it must be changed in place, because reassigning
     * the field would leave the adapter showing the old list.
     */
    private List<GroupBean.GroupData> itemList = new ArrayList<>();
    private GroupAdapter adapter;
    private RecyclerView recycler_group_hot;
    /**
     * Backing list for the hot-group adapter; like itemList it is only cleared and refilled, never
     * replaced.
     */
    private List<GroupHotBean.GroupHotData> hotList = new ArrayList<>();
    private GroupHotAdapter hotAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_list);
        TopBarUtils.initStatusBar(this);
        // initView creates both adapters here, before onResume starts the loads whose callbacks
        // call notifyDataSetChanged on them.
        initView();
    }

    public void initView() {
        layout_my_group = findViewById(R.id.layout_my_group);
        layout_my_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGroup();
            }
        });
        recycler_group = findViewById(R.id.recycler_group);
        setRecyclerView(recycler_group, itemList);
        recycler_group_hot = findViewById(R.id.recycler_group_hot);
        setHotRecyclerView(recycler_group_hot, hotList);
    }

    /**
     * The itemList parameter shadows the field; this method is given hotList, so the click
     * listener below indexes into the hot groups.
     */
    private void setHotRecyclerView(RecyclerView recyclerView, List<GroupHotBean.GroupHotData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        hotAdapter = new GroupHotAdapter(this, itemList);
        hotAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // For example, if the row at position 2 has is_member true, the group opens at
                // once; if it is false, the join dialog is shown for that row's id instead.
                if(itemList.get(position).is_member){
                    Intent intent = new Intent(MyGroupListActivity.this, GroupFlameActivity.class);
                    intent.putExtra("group_id", itemList.get(position).id);
                    startActivity(intent);
                }else{
                    addGroupNotice(itemList.get(position).id);
                }
            }
        });
        recyclerView.setAdapter(hotAdapter);
    }

    /**
     * group_id is final so the dialog callback can capture it; the join request is sent only when
     * the dialog's delete-labelled button is pressed.
     */
    public void addGroupNotice(final String group_id) {
        CancelNoticeDialog dialogCancel = new CancelNoticeDialog(this, "确认加入该群组吗？", R.style.dialog);
        dialogCancel.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                doAddGroup(group_id);
            }
        });
        dialogCancel.setCanceledOnTouchOutside(false);
        dialogCancel.show();
        // Relabels that button with the join text so it reads as a join action rather than a
        // delete.
        dialogCancel.setDeleteContent("加入");
    }

    /**
     * Posts group_id to the join endpoint. On code "200" it confirms with a toast and opens the
     * group using the captured id; any other code, including "600", only toasts the message.
     */
    private void doAddGroup(String group_id) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        requestHelper.sendPOSTRequest("https://api.app.example/api/contact/addGroup", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean data = (BaseBean) response;
                    if (data != null) {
                        if (data.code.equals("200")) {
                            ToastUtils.showText(MyGroupListActivity.this, "已加入群组");
                            Intent intent = new Intent(MyGroupListActivity.this, GroupFlameActivity.class);
                            intent.putExtra("group_id", group_id);
                            startActivity(intent);
                        } else {
                            ToastUtils.showText(MyGroupListActivity.this, data.msg);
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
     * Builds the horizontal strip of the user's own groups. Every item opens its group directly,
     * with no membership check, because all of these groups are the user's own.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GroupBean.GroupData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MyGroupListActivity.this, GroupFlameActivity.class);
                intent.putExtra("group_id", itemList.get(position).id);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the user's groups with offset "1" and limit "1000" in a single call, so at most one
     * page is loaded and nothing more is fetched later.
     */
    private void getGroupList() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "1");
        params.put("limit", "1000");
        requestHelper.sendPOSTRequest("https://api.app.example/api/contact/getGroupList", GroupBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupBean data = (GroupBean) response;
                    if (data != null) {
                        if (data.code.equals("200")) {
                            List<GroupBean.GroupData> list = data.data;
                            // Clearing and then adding keeps the same list instance that the
                            // adapter holds, so notifyDataSetChanged redraws the new contents.
                            itemList.clear();
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else if (data.code.equals("600")) {
                            // "600" is handled here and in getHotGroupList by sending the user
                            // back to log in.
                            LoginUtils.loginAgain(MyGroupListActivity.this);
                        } else {
                            ToastUtils.showText(MyGroupListActivity.this, data.msg);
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
     * Opens MyGroupActivity with the extra "flag" set to 0.
     */
    private void myGroup(){
        Intent intent = new Intent(MyGroupListActivity.this, MyGroupActivity.class);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate refreshes both lists whenever the user comes
        // back, for example after creating or joining a group.
        getGroupList();
        getHotGroupList();
    }

    public void back(View view) {
        finish();
    }

    public void addGroup(View view) {
        // Opens the group-creation screen; the new group appears once onResume reloads the list.
        Intent intent = new Intent(MyGroupListActivity.this, CreateGroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void notifyByThemeChanged() {
        // Applies themed backgrounds again from attributes, to the app background and to the
        // divider view.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.view_line), R.attr.custom_attr_star_detail_mini_title_bg);
    }

    /**
     * Loads the hot groups with a GET request that has no parameters. Its code handling matches
     * getGroupList, but it fills hotList and notifies hotAdapter.
     */
    private void getHotGroupList() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        requestHelper.sendGETRequest("https://api.app.example/api/contact/hotGroup", GroupHotBean.class, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupHotBean data = (GroupHotBean) response;
                    if (data != null) {
                        if (data.code.equals("200")) {
                            List<GroupHotBean.GroupHotData> list = data.data;
                            hotList.clear();
                            hotList.addAll(list);
                            hotAdapter.notifyDataSetChanged();
                        } else if (data.code.equals("600")) {
                            LoginUtils.loginAgain(MyGroupListActivity.this);
                        } else {
                            ToastUtils.showText(MyGroupListActivity.this, data.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
}
