/*
 * Shows the signed-in user's own galaxy entries in a list that grows page by page from a POST
 * endpoint, with pull-to-refresh and push-to-load-more. Both gestures and the first load go
 * through getGalaxyList. It sends the current offset and limit, appends the returned page to
 * itemList, which the adapter shares, and then advances offset. The static isAddMoving flag lets
 * other screens ask for a full reload the next time this fragment resumes. When the first load
 * happens before that flag is cleared, it is skipped so the list is not fetched twice.
 */
package com.symevik.remes.ui.galaxy.fragment;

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
import com.symevik.remes.adapter.MyMovingGalaxyAdapter;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.view.WrapContentLinearLayoutManager;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的动态
 */

public class MyMovingGalaxyListFragment extends BaseFragment2 {

    private View fragmentView;
    public SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_story;
    private LinearLayout layout_no_data;
    /**
     * Backing list passed to the adapter; it is only changed by clearing or appending, each
     * followed by an adapter notification.
     */
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();
    private MyMovingGalaxyAdapter adapter;

    /**
     * One-based page number sent to the server: reset sets it to 1, and each successful page adds
     * 1.
     */
    private int offset = 1;
    private int limit = 50;
    /**
     * Set to true once a page comes back with fewer than limit items; from then on load-more only
     * closes its indicator and shows a toast.
     */
    private boolean isHasLoadedAll = false;

    /**
     * Static, so another screen can set it without a reference to this fragment; onResume clears
     * it and triggers a reset.
     */
    public static boolean isAddMoving = false;

    public static MyMovingGalaxyListFragment newInstance() {
        MyMovingGalaxyListFragment fragment = new MyMovingGalaxyListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_galaxy_moving_list, container, false);
        initView();
        return fragmentView;

    }

    /**
     * Compares the last visible adapter position with the last index of itemList. With an empty
     * list both sides are -1, because no visible position is reported as -1, so the method returns
     * true.
     */
    public boolean isSlideToBottom() {
        if (recycler_story == null) {
            return false;
        }
        LinearLayoutManager mLinearLayoutManager= (LinearLayoutManager) recycler_story.getLayoutManager();
        if(mLinearLayoutManager.findLastVisibleItemPosition()==itemList.size()-1){
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reset runs, so that one request for a reload causes exactly
        // one refetch.
        if(isAddMoving){
            isAddMoving = false;
            reset();
        }
    }

    private void initView() {
        layout_no_data = (LinearLayout) fragmentView.findViewById(R.id.layout_no_data);
        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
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
                // When the last page was short, no request is sent, because asking for offset N+1
                // would only return an empty page.
                if (!isHasLoadedAll) {
                    getGalaxyList(true);
                } else {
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

        recycler_story = (RecyclerView) fragmentView.findViewById(R.id.recycler_story);
        setRecyclerView(recycler_story, itemList);

        // onCreateView runs before onResume, so while isAddMoving is still true the onResume reset
        // will do the load and this initial fetch is skipped.
        if(!isAddMoving){
            getGalaxyList(true);
        }

    }

    /**
     * The list is cleared and the adapter notified before the request, so stale rows disappear at
     * once. The fetch passes false because the pull-to-refresh spinner already shows progress.
     */
    public void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getGalaxyList(false);
    }

    /**
     * Scrolls back to the first row, and only when there is at least one row to scroll to.
     */
    public void reset_all(){
        if (itemList.size() > 0) {
            recycler_story.scrollToPosition(0);
        }
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxyBean.GalaxyData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), WrapContentLinearLayoutManager.VERTICAL, false));
        adapter = new MyMovingGalaxyAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent mIntent = new Intent(getActivity(), StarDetailActivity.class);
                // position indexes the same itemList the adapter renders, so the tapped row's
                // star_statistics.star_id becomes the "star_id" extra.
                mIntent.putExtra("star_id", itemList.get(position).star_statistics.star_id);
                startActivity(mIntent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call uses a new helper. The response listener is attached after the send and reads the
     * fields at the time the response arrives, not at the time the request was made.
     */
    private void getGalaxyList(boolean isShowProgress) {
        GsonRequestHelper mHelper = new GsonRequestHelper(getActivity());
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("offset", offset + "");
        mParams.put("limit", limit + "");
        String url = "https://app-backend.example/api/star/myRecall";
        mHelper.sendPOSTRequest(url, GalaxyBean.class, mParams, isShowProgress, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object obj) {

                if (obj != null) {
                    GalaxyBean mBean = (GalaxyBean) obj;
                    if (mBean != null) {
                        if (mBean.code.equals("200")) {

                            List<GalaxyBean.GalaxyData> galaxyList = mBean.data;
                            // A full page means more may follow. For example, with limit 50, a
                            // page of 50 keeps load-more enabled, while a page of 37 marks
                            // everything as loaded.
                            if (galaxyList.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(galaxyList);
                            adapter.notifyDataSetChanged();
                            // offset only advances after a successful page, so an error or a
                            // non-200 code retries the same page on the next load-more.
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // The empty view replaces the whole refresh layout only when nothing
                            // at all has been loaded, not when a later page is empty.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (mBean.code.equals("600")) {
                            LoginUtils.loginAgain(getActivity());
                        } else {
                            ToastUtils.showText(getActivity(), mBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                    }
                }

            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        if(adapter!=null){
            adapter.notifyByThemeChanged();
        }
    }
}
