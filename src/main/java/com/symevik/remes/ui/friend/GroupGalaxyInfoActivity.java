/*
 * Shows the people remembered in one group, loaded from the server by group id, and lets users
 * whose identity is "2" or "3" add or remove entries. initView reads the intent extras, wires the
 * pull-to-refresh layout, builds the adapter over the shared itemList and starts the first load.
 * Every later reload goes through getMoreStar, which refills that same list in place so the
 * adapter keeps seeing it: after a pull, after a successful delete, or after returning from the
 * add screen. Tapping a row opens its detail screen, and deleting first asks for confirmation,
 * then posts the delete and reloads.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupStarAdapter2;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupGalaxyInfoActivity extends BaseActivity {

    /**
     * Group id taken from the launching intent; it is sent with every list and delete request and
     * passed on to the add screen.
     */
    private String group_id;
    /**
     * Role string from the intent, compared with equals in initView, so the launching intent is
     * expected to supply it; "2" or "3" enable row deletion and the add entry.
     */
    private String identity;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_galaxy;
    /**
     * Backing list handed to the adapter. It is cleared and refilled, never replaced, because the
     * adapter and the click listeners hold this same instance.
     */
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();
    private GroupStarAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_galaxy_info);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        group_id = getIntent().getStringExtra("group_id");
        identity = getIntent().getStringExtra("identity");
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without the blocking progress dialog; the spinner is
                // stopped in the success branch of getMoreStar or on a network error.
                getMoreStar(false);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The push-to-load-more gesture ends its loading state at once; nothing more is
                // fetched.
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_galaxy = (RecyclerView) findViewById(R.id.recycler_galaxy);
        // The adapter flag and the add layout's visibility both follow identity: "2" or "3" give
        // true and a visible add entry, any other value gives false and hides it.
        if (identity.equals("2") || identity.equals("3")) {
            setRecyclerView(recycler_galaxy, itemList, true);
            findViewById(R.id.layout_add_group_galaxy).setVisibility(View.VISIBLE);
        } else {
            setRecyclerView(recycler_galaxy, itemList, false);
            findViewById(R.id.layout_add_group_galaxy).setVisibility(View.GONE);
        }
        // The initial load shows the blocking progress dialog, unlike pull-to-refresh.
        getMoreStar(true);
    }

    /**
     * Builds a vertical list and the adapter over the given list, forwarding flag to
     * GroupStarAdapter2 unchanged. The item and delete listeners index that list by position, so
     * it must be the same instance getMoreStar refills.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyBean.GalaxyData> itemList, boolean flag) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupStarAdapter2(this, itemList, flag);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(GroupGalaxyInfoActivity.this, StarDetailActivity.class);
                intent.putExtra("star_id", itemList.get(position).id);
                startActivity(intent);
            }
        });
        adapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(final int position) {
                // The row's data is captured now, so the dialog and the later delete keep this
                // entry even if the list reloads before confirmation.
                showDeleteDialog(itemList.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showDeleteDialog(final GalaxyBean.GalaxyData galaxyData) {
        final DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(this, "确认取消悼念「" + galaxyData.name + "」吗？", R.style.dialog);
        // Touching outside does not close the dialog; confirming dismisses it before the delete
        // request is sent.
        deleteNoticeDialog.setCanceledOnTouchOutside(false);
        deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteNoticeDialog.dismiss();
                deleteStar(galaxyData.id);
            }
        });
        deleteNoticeDialog.show();
    }

    /**
     * 删除群内悼念的人
     */
    private void deleteStar(String star_id) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("star_id", star_id);
        requestHelper.sendPOSTRequest("https://app-server.example/api/contact/group/star/delete", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    if (((BaseBean)response) != null) {
                        // Only code "200" counts as success. Any other code toasts the server
                        // message, and network errors are ignored, leaving the list as it was.
                        if (((BaseBean)response).code.equals("200")) {
                            ToastUtils.showText(GroupGalaxyInfoActivity.this, "故人已删除");
                            // Reloads from the server instead of removing the row locally, so the
                            // list reflects the server's state after the delete.
                            getMoreStar(false);
                        } else {
                            ToastUtils.showText(GroupGalaxyInfoActivity.this, ((BaseBean)response).msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * Opens the add screen for this group with request code 1000; onActivityResult reloads the
     * list when it comes back.
     */
    public void add(View view){
        Intent intent = new Intent(this, GroupAddGalaxyActivity.class);
        intent.putExtra("group_id", group_id);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload depends only on a result code of 1000, not on requestCode, so any screen
        // finishing with that result triggers it, with the progress dialog shown.
        if(resultCode == 1000) {
            getMoreStar(true);
        }
    }

    /**
     * 获取群内悼念的人列表
     */
    private void getMoreStar(boolean isShowDialog) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        // Posts only group_id. isShowDialog is true for the first load and after adding, and false
        // after a pull or a delete.
        requestHelper.sendPOSTRequest("https://app-server.example/api/contact/group/star/getList", GalaxyBean.class, params, isShowDialog, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    if (((GalaxyBean)response) != null) {
                        if (((GalaxyBean)response).code.equals("200")) {
                            itemList.clear();
                            // The whole list is replaced by the response data, so entries removed
                            // on the server disappear here.
                            itemList.addAll(((GalaxyBean)response).data);
                            adapter.notifyDataSetChanged();
                            // This ends the pull-to-refresh spinner on a "200" response; onError
                            // ends it on network errors, other codes leave it running.
                            refreshLayout.setRefreshing(false);
                            // An empty result hides the refresh layout and shows the no-data view;
                            // a later non-empty load swaps them back.
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-"200" code shows the server message and the no-data view,
                            // while itemList keeps its previous contents.
                            ToastUtils.showText(GroupGalaxyInfoActivity.this, ((GalaxyBean)response).msg);
                            findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network failure the current list and view visibility stay as they were.
                refreshLayout.setRefreshing(false);
                ToastUtils.showText(GroupGalaxyInfoActivity.this, "网络请求失败");
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // The null check covers a theme change that arrives before setRecyclerView has created the
        // adapter.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
