package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.interfaces.OnAddFriendClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.ApplyFriendAdapter;
import com.symevik.remes.ui.friend.bean.FriendApplyListBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApplyListActivity extends BaseActivity {

    private RecyclerView recycler_apply_friend;

    private List<FriendApplyListBean.FriendApplyData> itemList = new ArrayList<>();
    private ApplyFriendAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_list);

        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * 初始化界面
     */
    public void initView() {

        recycler_apply_friend = (RecyclerView) findViewById(R.id.recycler_apply_friend);
        setRecyclerView(recycler_apply_friend, itemList);
        getApplyFriendList();
    }

    private void setRecyclerView(final RecyclerView recyclerView, final List<FriendApplyListBean.FriendApplyData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new ApplyFriendAdapter(FriendApplyListActivity.this, itemList);
        adapter.setOnAddFriendClickListener(new OnAddFriendClickListener() {
            @Override
            public void onAddFriendClick(int position) {
                agreeAdd(position);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击项跳转到申请详情页面
                Intent intent = new Intent(FriendApplyListActivity.this, FriendApplyDetailActivity.class);
                intent.putExtra("friendApplyData", (Serializable) itemList.get(position));
                startActivityForResult(intent, 1000);
            }
        });

        adapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(int position) {
                //删除项
                deleteFriendApply(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void deleteFriendApply(int position) {
        final FriendApplyListBean.FriendApplyData itemData = itemList.get(position);

        String message = "确认删除「" + itemData.user_name + "」的亲友申请吗？";
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(FriendApplyListActivity.this, message, R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteApply(itemData.id);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void deleteApply(String id) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            params.put("apply_id", id);
            params.put("empty", "1");
        } else {
            params.put("empty", "2");
        }
        helper.sendPOSTRequest("http://api.app.example/api/contact/deleteFamilyApply", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                if (jsonObject != null) {
                    BaseBean deleteBean = (BaseBean) jsonObject;
                    if (deleteBean != null) {
                        if (deleteBean.code.equals("200")) {
                            getApplyFriendList();
                        } else {
                            ToastUtils.showText(FriendApplyListActivity.this, deleteBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * 清空亲友申请列表
     */
    public void clear(View view) {
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(FriendApplyListActivity.this, "确认清空亲友申请列表吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteApply("");
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteText("清空");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1000) {
            getApplyFriendList();
        }
    }

    /**
     * 同意添加
     */
    private void agreeAdd(int position) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("apply_id", itemList.get(position).id);
        params.put("apply_status", "2");
        helper.sendPOSTRequest("http://api.app.example/api/contact/operateFamilyApply", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                if (jsonObject != null) {
                    BaseBean applyBean = (BaseBean) jsonObject;
                    if (applyBean != null) {
                        if (applyBean.code.equals("200")) {
                            getApplyFriendList();
                        } else {
                            ToastUtils.showText(FriendApplyListActivity.this, applyBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }


    /**
     * 返回键
     */
    public void back(View view) {
        finish();
    }


    private void getApplyFriendList() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "1");
        params.put("limit", "1000");
        helper.sendPOSTRequest("http://api.app.example/api/contact/familyApplyList", FriendApplyListBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                if (jsonObject != null) {
                    FriendApplyListBean mFriendApplyListBean = (FriendApplyListBean) jsonObject;
                    if (mFriendApplyListBean != null) {
                        if (mFriendApplyListBean.code.equals("200")) {
                            List<FriendApplyListBean.FriendApplyData> dataList = mFriendApplyListBean.data;
                            itemList.clear();
                            itemList.addAll(dataList);
                            adapter.notifyDataSetChanged();

                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_clear).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_clear).setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(FriendApplyListActivity.this, mFriendApplyListBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }


    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mResourceHelper = MarioResourceHelper.getInstance(getContext());
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }

}
