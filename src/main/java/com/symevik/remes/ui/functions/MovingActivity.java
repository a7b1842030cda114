/*
 * Loads the user's own activity entries from the myMoving endpoint into a list with
 * pull-to-refresh and push-to-load-more. A pull, or the first creation, calls reset, which empties
 * the list and restarts paging; each later request sends offset and limit, appends the returned
 * page and advances offset. The static isRefresh flag lets other code ask for a full reload: when
 * it is set at creation the initial load is skipped, and onResume clears it and reloads instead.
 * An empty result swaps the list for the no-data layout, and tapping an entry opens the story
 * detail page for that entry's story id.
 */
package com.symevik.remes.ui.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.MyMovingAdapter;
import com.symevik.remes.ui.functions.bean.MovingBean;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态页
 */

public class MovingActivity extends BaseActivity {

    /**
     * Hidden together with the list whenever itemList is empty after a load, with layout_no_data
     * shown in its place.
     */
    private SuperSwipeRefreshLayout refreshLayout; // 下拉刷新控件
    private RecyclerView recycler_moving; // 我的动态列表
    private LinearLayout layout_no_data; // 没有数据的话, 显示页面

    private List<MovingBean.MovingData> itemList = new ArrayList<>(); // 数据集
    private MyMovingAdapter adapter; // 适配器
    /**
     * Static, so it is shared by every instance; when true at creation, initView skips its load
     * and onResume clears it and calls reset, so only one load runs.
     */
    public static boolean isRefresh; // 是否刷新数据
    /**
     * A 1-based page number, not an item index: reset sets it to 1 and each successful page adds
     * one, so the third request sends offset=3.
     */
    private int offset = 1; // 偏移量
    private int limit = 20; // 一次加载数量
    /**
     * Set once a page comes back with fewer than limit items; load-more then only closes the
     * footer and shows a toast.
     */
    private boolean isHasLoadedAll = false; // 是否已经加载了全部数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moving);

        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull discards all rows and starts again from page 1.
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
                // Without this check a push after the last page would request a page past the end.
                if (!isHasLoadedAll) {
                    getMyMovingList(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(MovingActivity.this, "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });

        recycler_moving = (RecyclerView) findViewById(R.id.recycler_moving); // 列表控件
        // Must run before any reset, because reset and the response handler both use adapter.
        setRecyclerView(recycler_moving, itemList);

        // When isRefresh is set, onResume performs the load, so it is skipped here.
        if (!isRefresh) {
            reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            reset();
        }
    }

    /**
     * 重置参数, 并获取数据
     */
    private void reset() {
        // The list is emptied and the adapter told before the request, so rows from the old pages
        // are never mixed with the new first page.
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMyMovingList(true);
    }

    /**
     * 设置适配器
     */
    private void setRecyclerView(RecyclerView recycler_list, final List<MovingBean.MovingData> itemList) {
        recycler_list.setHasFixedSize(true);
        recycler_list.setLayoutManager(new LinearLayoutManager(this));
        recycler_list.setNestedScrollingEnabled(false);

        // The adapter holds the same list instance the response handler appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new MyMovingAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 跳到动态连接的故事详情页
                StoryListBean.StoryData data = new StoryListBean.StoryData();
                // Only story_id is filled in; the detail page receives nothing else about the
                // story.
                data.story_id = itemList.get(position).story_id;
                Intent intent = new Intent(MovingActivity.this, StoryDetailActivity.class);
                intent.putExtra("storyData", data);
                startActivity(intent);
            }
        });

        recycler_list.setAdapter(adapter);
    }

    /**
     * 获取我的动态的列表
     */
    private void getMyMovingList(boolean showDialog) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // Both values go as strings, e.g. offset=1 and limit=20 on the first request.
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        helper.sendPOSTRequest("http://api.example/api/user/myMoving", MovingBean.class, params, showDialog, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    MovingBean bean = (MovingBean) response;
                    if (bean != null) {
                        // The code is compared as a string; any other value, including a
                        // numeric-looking one, goes to the error branch.
                        if (bean.code.equals("200")) {
                            List<MovingBean.MovingData> list = bean.data;
                            // With limit 20, a page of 20 items means more may follow, while a
                            // page of 7 marks the end. An exact final page of 20 is only detected
                            // when the next request returns 0 items.
                            if (list.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Advanced only on success, so a failed request is retried with the
                            // same page.
                            offset++;

                            // Both indicators are stopped because this handler serves both pull
                            // and push requests.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // Checks the whole list, not just this page, so an empty later page
                            // keeps earlier rows visible.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Shows the server's message; rows already loaded stay on screen and
                            // the empty view is used only when there are none.
                            ToastUtils.showText(MovingActivity.this, bean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure keeps any rows already shown; the empty view appears only if
                // nothing was loaded yet.
                ToastUtils.showText(MovingActivity.this, "加载失败");
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                if (itemList.size() == 0) {
                    layout_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击事件
     */
    public void back(View view) {
        // Public with a single View parameter, the signature Android requires for a handler named
        // in a layout's android:onClick.
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies the themed background attribute to the root view when the theme changes.
        Context context = getContext();
        MarioResourceHelper.getInstance(context).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
