/*
 * Shows the flower records of one star as a paged list, with pull-to-refresh and
 * push-to-load-more. Each request sends star_id, a page counter named offset, starting at 1, and a
 * fixed limit of 20. A successful page is appended to itemList, which the adapter shares, and the
 * counter goes up by one. A page shorter than limit sets isHasLoadedAll, after which load-more
 * only shows a toast. A refresh clears the list, resets the counter and flag, and fetches the
 * first page again. When the list is empty, a no-data layout replaces the refresh layout.
 */
package com.symevik.remes.ui.galaxy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.FlowerRecordAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerRecordBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowerRecordActivity extends BaseActivity {

    private RecyclerView recycler_record;
    /**
     * The same list object is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<FlowerRecordBean.FlowerRecordData> itemList = new ArrayList<>();
    private String star_id;
    private SuperSwipeRefreshLayout refreshLayout;
    private String galaxy_name;
    /**
     * Advanced only after a response with code "200"; after two full pages it is 3.
     */
    private int offset = 1;
    private int limit = 20;
    private FlowerRecordAdapter adapter;
    /**
     * Blocks further requests after a short page until a refresh resets it.
     */
    private boolean isHasLoadedAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower_record);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        star_id = getIntent().getStringExtra("star_id");
        galaxy_name = getIntent().getStringExtra("galaxy_name");
        recycler_record = (RecyclerView) findViewById(R.id.recycler_record);
        // galaxy_name must be read before this call, because the adapter receives it at
        // construction.
        setRecyclerView(recycler_record, itemList);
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
                // Load-more while everything is loaded only stops the spinner and shows a toast.
                if (!isHasLoadedAll) {
                    getFlowerRecord(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(FlowerRecordActivity.this, "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
        // The first page is fetched on create with the flag true; reset fetches with false.
        getFlowerRecord(true);
    }

    private void reset() {
        // The list is cleared and the counter set back to 1 before the request, so the fresh first
        // page is not appended to stale rows.
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getFlowerRecord(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<FlowerRecordBean.FlowerRecordData> list) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off so the RecyclerView does not compete with the refresh layout for
        // scroll gestures.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new FlowerRecordAdapter(this, list, galaxy_name);
        recyclerView.setAdapter(adapter);
    }

    // 献花记录
    private void getFlowerRecord(boolean b) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/getGiveFlowerList", FlowerRecordBean.class, params, b, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    FlowerRecordBean flowerRecordBean = (FlowerRecordBean) result;
                    if (flowerRecordBean != null) {
                        if (flowerRecordBean.code.equals("200")) {
                            List<FlowerRecordBean.FlowerRecordData> dataList = flowerRecordBean.data;
                            // With limit 20, a page of 20 keeps load-more enabled and a page of 7
                            // ends it. A last page of exactly 20 needs one more request returning
                            // zero items to mark the end.
                            if (dataList.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(dataList);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // Decided on the whole accumulated list, so an empty later page keeps
                            // the earlier rows visible.
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-200 code the counter is not advanced, so the next load-more
                            // asks for the same page again; loaded rows are kept.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                            ToastUtils.showText(FlowerRecordActivity.this, flowerRecordBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors only stop both spinners; the counter and list are unchanged.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
