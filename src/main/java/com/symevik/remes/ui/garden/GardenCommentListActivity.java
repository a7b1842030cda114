/*
 * Lists the comments on one garden, loading them page by page with pull-to-refresh and
 * push-to-load-more, and lets the user like or unlike a comment. getMoreComment appends each
 * server page to itemList, which the adapter shares, and then advances offset. reset clears the
 * list and starts again from page 1. A like tap goes through doZan, and only after the server
 * accepts it does refreshAfterZan flip the like state and count on the client. Writing a new
 * comment opens GardenCommentActivity for a result, and a result code of 1000 triggers a reset.
 */
package com.symevik.remes.ui.garden;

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
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemZanClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.garden.adapter.GardenCommentAdapter;
import com.symevik.remes.ui.garden.bean.GardenCommentListBean;
import com.symevik.remes.ui.garden.bean.GardenDetailBean;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GardenCommentListActivity extends BaseActivity {

    private RecyclerView recycler_comment;
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * Shared with the adapter by reference, so each change here must be followed by an adapter
     * notification.
     */
    private List<GardenDetailBean.GardenCommentData> itemList = new ArrayList<>();
    private GardenCommentAdapter adapter;
    /**
     * One-based page number; paired with limit 20, page 3 covers comments 41 to 60.
     */
    private int offset = 1;
    private int limit = 20;
    /**
     * Becomes true when a page returns fewer than limit comments, which stops further load-more
     * requests.
     */
    private boolean isHasLoadedAll = false;
    private String garden_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment_list);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        garden_id = getIntent().getStringExtra("garden_id");
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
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
                // A short last page already reached the end, so only the indicator is closed and a
                // toast is shown.
                if (!isHasLoadedAll) {
                    getMoreComment(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(GardenCommentListActivity.this, "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int i) {

            }

            @Override
            public void onPushEnable(boolean b) {

            }
        });

        recycler_comment = (RecyclerView) findViewById(R.id.recycler_comment);
        setRecyclerView(recycler_comment, itemList);
        // The first load shows the helper's progress indicator, while a refresh through reset
        // passes false because the swipe spinner is already visible.
        getMoreComment(true);
    }

    /**
     * Clearing and notifying before the request keeps the adapter in step with the emptied list,
     * and offset goes back to 1 so the first page is fetched again.
     */
    private void reset() {
        this.itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMoreComment(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GardenDetailBean.GardenCommentData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the RecyclerView does not pass its scroll to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GardenCommentAdapter(this, itemList);
        adapter.setOnItemZanClickListener(new OnItemZanClickListener() {
            @Override
            public void onItemZanClick(int position) {
                doZan(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The comment at position is captured when the tap happens. The response is applied to that
     * comment wherever it sits when it arrives, and is dropped if a reset in between has removed it.
     */
    private void doZan(final int position) {
        GsonRequestHelper mHelper = new GsonRequestHelper(this);
        String url = "https://app-backend.example/api/garden/createCommetPraise";
        Map<String, String> mParams = new HashMap<>();
        mParams.put("garden_id", garden_id);
        final GardenDetailBean.GardenCommentData item = itemList.get(position);
        mParams.put("commet_id", item.id);
        mHelper.sendPOSTRequest(url, BaseBean.class, mParams, false, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(Object obj) {

                if (obj != null) {
                    BaseBean mBean = (BaseBean) obj;
                    if (mBean != null) {
                        if (mBean.code.equals("200")) {
                            // indexOf finds the comment again by its current index, because a page
                            // appended in the meantime or a reset may have changed the list.
                            int current = itemList.indexOf(item);
                            if (current >= 0) {
                                refreshAfterZan(current);
                            }
                        } else {
                            ToastUtils.showText(GardenCommentListActivity.this, mBean.msg);
                        }
                    }
                }

            }
        });
    }

    public void refreshAfterZan(int position) {
        // Only "1" counts as liked; any other value is treated as not liked and becomes "1".
        if (itemList.get(position).is_praise.equals("1")) {
            itemList.get(position).is_praise = "2";
            // Example: is_praise "1" with praise_counts "5" becomes "2" with "4"; is_praise "2"
            // with "5" becomes "1" with "6". praise_counts must parse as an integer, or parseInt
            // throws.
            int count = Integer.parseInt(itemList.get(position).praise_counts);
            itemList.get(position).praise_counts = String.valueOf(count - 1);
        } else {
            itemList.get(position).is_praise = "1";
            int count = Integer.parseInt(itemList.get(position).praise_counts);
            itemList.get(position).praise_counts = String.valueOf(count + 1);
        }
        // Only the one row is rebound, not the whole list.
        adapter.notifyItemChanged(position);
    }

    public void back(View view) {
        finish();
    }

    // 获取主题下的留言
    private void getMoreComment(boolean isShowProgress) {
        // A failed request or a non-200 code leaves offset unchanged, so the next load-more asks
        // for the same page again.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);
        String url = "https://app-backend.example/api/garden/getMoreCommet";
        Map<String, String> mParams = new HashMap<>();
        mParams.put("garden_id", garden_id);
        mParams.put("offset", offset + "");
        mParams.put("limit", limit + "");
        mHelper.sendPOSTRequest(url, GardenCommentListBean.class, mParams, isShowProgress, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                ToastUtils.showText(GardenCommentListActivity.this, "网络请求失败");
            }

            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    GardenCommentListBean mBean = (GardenCommentListBean) obj;
                    if (mBean != null) {
                        if (mBean.code.equals("200")) {

                            List<GardenDetailBean.GardenCommentData> commentList = mBean.data;
                            // A page equal to limit keeps load-more open. For example, 20 of 20
                            // allows another request, while 12 marks the list as complete and
                            // closes load-more.
                            if (commentList.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(commentList);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(GardenCommentListActivity.this, mBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // After a server error on the first page, the empty view is shown. If
                            // rows already exist, they stay visible.
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Writing a comment needs a stored uid; without one the user is sent to login instead.
     */
    public void comment(View view){
        String uid = SPHelper.getUid();
        if(!TextUtils.isEmpty(uid)){
            Intent mIntent = new Intent(this, GardenCommentActivity.class);
            mIntent.putExtra("garden_id", garden_id);
            // Request code 1000 is not checked on return; onActivityResult only looks at
            // resultCode.
            startActivityForResult(mIntent,1000);
        }else{
            LoginUtils.skipToLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the result GardenCommentActivity sets after a successful post.
        if(resultCode==1000){
            // Sets GardenDetailActivity's static flag to record that a comment was added, then
            // reloads this list from the first page.
            GardenDetailActivity.isCommentAdd = true;
            reset();
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom),R.attr.custom_attr_app_navigation_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.layout_comment_bg),R.attr.custom_attr_round_bg_4);
        if(adapter!=null){
            adapter.notifyByThemeChanged();
        }
    }
}
