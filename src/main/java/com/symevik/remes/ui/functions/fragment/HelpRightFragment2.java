/*
 * Shows a paged list fetched by POST and lets the user open any row in WebActivity2. onCreateView
 * inflates the layout and calls initView, which wires the pull and push listeners, builds the
 * adapter over the shared itemList and requests the first page. A pull-down calls reset, which
 * empties the list and starts again from offset 1. A push-up asks for the next page until
 * isHasLoadedAll is set. Each successful response appends its rows, advances offset, decides from
 * the page size whether more may follow, and stops both spinners.
 */
package com.symevik.remes.ui.functions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.adapter.HelpIndexRightAdapter;
import com.symevik.remes.ui.functions.bean.HelpSubListBean;
import com.symevik.remes.ui.web.WebActivity2;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpRightFragment2 extends BaseFragment2 implements View.OnClickListener {
    /**
     * The adapter holds this same instance, so it is only cleared and appended in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<HelpSubListBean.HelpSubListData> itemList = new ArrayList<>();
    private View fragmentView;
    private RecyclerView recycler_moving;
    private HelpIndexRightAdapter adapter;
    private SuperSwipeRefreshLayout refreshLayout;

    /**
     * Starts at 1 and grows by one after each successful page, not by limit, so the second request
     * sends 2; reset puts it back to 1.
     */
    private int offset = 1;//请求数据的起始偏移量
    private int limit = 20;//每次请求的数据条数
    /**
     * Set when a page comes back shorter than limit, e.g. 13 rows with limit 20, and cleared again
     * by reset or by a full page of 20.
     */
    private boolean isHasLoadedAll = false;//是否数据已全部加载完

    public static HelpRightFragment2 newInstance() {
        HelpRightFragment2 fragment = new HelpRightFragment2();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_help2, container, false);
        initView();
        return fragmentView;
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * 滑动置顶
     */
    public void reset_all() {
        // Guards against calls made before onCreateView has created the RecyclerView, and skips
        // scrolling an empty list.
        if (recycler_moving != null && itemList.size() > 0) {
            //从头滑动置顶
            recycler_moving.scrollToPosition(0);
        }
    }

    private void initView() {
        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down throws away the loaded pages and refetches from the start.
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
                //上拉加载
                if (!isHasLoadedAll) {
                    getHelpIndexData(true);
                } else {
                    // No request is sent on this path, so the load-more indicator is stopped here
                    // or it would keep spinning.
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(getActivity(), "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_moving = (RecyclerView) fragmentView.findViewById(R.id.recycler_moving);
        // The adapter must exist before the first fetch, because onSuccess calls
        // adapter.notifyDataSetChanged without a null check.
        setRecyclerView(recycler_moving, itemList);

        // First page, sent with offset still at 1.
        getHelpIndexData(true);
    }

    /**
     * Order matters: the list is cleared and the adapter told before the request, so old rows
     * never mix with the new first page, and offset is reset first because getHelpIndexData reads
     * it when it builds the parameters.
     */
    public void reset() {
        itemList.clear();
        // Public, so it may be called before setRecyclerView has created the adapter; the null
        // check covers that.
        if (adapter != null) adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getHelpIndexData(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<HelpSubListBean.HelpSubListData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HelpIndexRightAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), WebActivity2.class);
                // The position indexes the same list the adapter shows, and the cast is needed
                // because putExtra only takes a Serializable.
                intent.putExtra("helpData", (Serializable) itemList.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void notifyByThemeChanged() {
        if (adapter != null)
            adapter.notifyByThemeChanged();
    }

    private void getHelpIndexData(final boolean cancelable) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        // The paging values travel in the map passed as the parameter argument of sendPOSTRequest,
        // built from offset and limit as they are at call time.
        Map<String, String> header = new HashMap<String, String>();
        header.put("type_id", "2");//互助传2
        header.put("offset", offset + "");//从第几条开始
        header.put("limit", limit + "");//请求多少条
        requestHelper.sendPOSTRequest("http://app.example/api/public_good/getList",
                HelpSubListBean.class, header, cancelable, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onError(VolleyError error) {
                // A failure only stops both spinners; offset and the list stay unchanged, so the
                // next push-up asks for the same page again.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null) return;
                HelpSubListBean result = (HelpSubListBean) response;
                if (result == null) return;

                // The code field is compared as a string; any other value shows the server's msg
                // and keeps the list as it was.
                if (result.code.equals("200")) {
                    List<HelpSubListBean.HelpSubListData> resultData = result.data;
                    if (resultData.size() == limit) {//一页数据够，可能后面还有
                        isHasLoadedAll = false;
                    } else {//一页数据不够，表示后面已经没有数据了
                        isHasLoadedAll = true;
                        refreshLayout.setLoadMore(false);
                    }
                    itemList.addAll(resultData);
                    adapter.notifyDataSetChanged();
                    // Advanced only on success, after the rows are appended.
                    offset++;//下个偏移量
                    refreshLayout.setRefreshing(false);
                    // Both indicators are stopped on every path through this callback that reaches
                    // a parsed result.
                    refreshLayout.setLoadMore(false);
                } else {
                    ToastUtils.showText(getActivity(), result.msg);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                }
            }
        });
    }

}
