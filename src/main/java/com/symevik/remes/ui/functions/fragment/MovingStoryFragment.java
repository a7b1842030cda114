/*
 * Lists the user's stories page by page in a pull-to-refresh RecyclerView and opens
 * StoryDetailNewActivity for a tapped row. It follows the same paging flow as HelpRightFragment2:
 * initView wires the listeners, builds the adapter over the shared itemList and loads the first
 * page. A pull-down resets to offset 1, and a push-up loads the next page until a short page marks
 * the end. Pages are 100 rows. An empty-state layout is swapped with the refresh layout whenever
 * no rows are loaded.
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
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.adapter.MyMovingAdapter;
import com.symevik.remes.ui.functions.bean.MovingBean;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovingStoryFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Shared with the adapter by reference, so it is only cleared and appended, never replaced.
     */
    private List<MovingBean.MovingData> itemList = new ArrayList<>();
    private View fragmentView;
    private RecyclerView recycler_moving;
    private MyMovingAdapter adapter;
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * Shown in place of refreshLayout when nothing has been loaded.
     */
    private LinearLayout layout_no_data;

    /**
     * Starts at 1 and is incremented per successful page, so it counts pages rather than rows.
     */
    private int offset = 1;//请求数据的起始偏移量
    /**
     * With 100 per page, exactly 100 returned rows keep loading enabled; 99 or fewer end it.
     */
    private int limit = 100;//每次请求的数据条数
    private boolean isHasLoadedAll = false;//是否数据已全部加载完

    public static MovingStoryFragment newInstance() {
        MovingStoryFragment fragment = new MovingStoryFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_moving_story, container, false);
        initView();
        return fragmentView;
    }


    @Override
    public void onClick(View v) {
    }

    private void initView() {
        // Looked up first because the response handler toggles its visibility.
        layout_no_data = (LinearLayout) fragmentView.findViewById(R.id.layout_no_data);
        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);

        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list and fetches the first page again.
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
                    getMyMovingList(true);
                } else {
                    // Nothing is requested here, so the load-more spinner must be stopped
                    // explicitly.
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
        setRecyclerView(recycler_moving, itemList);

        // First page at offset 1.
        getMyMovingList(true);
    }

    /**
     * The adapter is used without a null check, so this relies on setRecyclerView having run,
     * which initView does before any pull can happen.
     */
    private void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMyMovingList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<MovingBean.MovingData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Stops the RecyclerView from taking part in nested scrolling with its parent view.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MyMovingAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), StoryDetailNewActivity.class);
                // The tapped row's story_id goes to the detail screen together with a fixed flag
                // of 0; the position indexes the same list the adapter shows.
                intent.putExtra("story_id", itemList.get(position).story_id);
                intent.putExtra("flag", 0);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void getMyMovingList(final boolean cancelable) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> header = new HashMap<String, String>();
        header.put("offset", offset + "");//从第几条开始
        header.put("limit", limit + "");//请求多少条
        // The resource type is always sent as 1 from this screen.
        header.put("type", 1 + "");//请求什么资源
        requestHelper.sendPOSTRequest("http://app.example/api/user/myMoving",
                MovingBean.class, header, cancelable, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onError(VolleyError error) {
                // Only stops the spinners; the empty-state views keep whatever visibility they
                // had.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object response) {

                if (response == null) return;
                MovingBean result = (MovingBean) response;
                // Shows the empty state and hides the list container when no result object is
                // available.
                if (result == null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    layout_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    return;
                }

                if (result.code.equals("200")) {
                    List<MovingBean.MovingData> resultData = result.data;
                    // A full page means more rows may follow; a short one, including zero rows,
                    // ends paging.
                    if (resultData.size() == limit) {//一页数据够，可能后面还有
                        isHasLoadedAll = false;
                    } else {//一页数据不够，表示后面已经没有数据了
                        isHasLoadedAll = true;
                        refreshLayout.setLoadMore(false);
                    }
                    itemList.addAll(resultData);
                    adapter.notifyDataSetChanged();
                    offset++;//下个偏移量
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    // Checked after appending, so the list is empty only when the first page
                    // returned no rows, e.g. a refresh that gets 0 rows switches to the no-data
                    // view.
                    if (itemList.size() == 0) {
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        layout_no_data.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showText(getActivity(), result.msg);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    // Switches to the empty state only when nothing was loaded before, so rows
                    // already on screen stay visible after a server error.
                    if (itemList.size() == 0) {
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // No refetch on resume, so the loaded pages are kept until the user pulls to refresh.
        super.onResume();

    }

    @Override
    public void notifyByThemeChanged() {

    }


}
