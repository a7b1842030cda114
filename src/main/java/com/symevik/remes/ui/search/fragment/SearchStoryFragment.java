/*
 * Shows paged story search results for a keyword in a pull-to-refresh list, and opens a story's
 * detail screen when a row is tapped. A search starts through storySearchAgain, which stores the
 * keyword, clears the list and requests page 1. Pulling down repeats the same keyword from page 1
 * through reset, and pushing up fetches the next page through storySearch. The offset,
 * isHasLoadedAll and requestSeq fields are shared by these entry points and by the response
 * callbacks, which append results, advance the page and switch between the list and the no-data
 * layout.
 */
package com.symevik.remes.ui.search.fragment;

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
import com.symevik.remes.ui.search.adapter.StorySearchAdapter;
import com.symevik.remes.ui.search.bean.StorySearchBean;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStoryFragment extends BaseFragment2 {

    private View fragmentView;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_story;
    /**
     * Backing list shared with the adapter by reference; it is cleared and appended to in place,
     * so the adapter sees each change once notifyDataSetChanged is called.
     */
    private List<StorySearchBean.StorySearchData> itemList = new ArrayList<>();
    private StorySearchAdapter adapter;
    private LinearLayout layout_no_data;

    /**
     * Sent as the offset parameter but used as a page index: it starts at 1 and grows by one per
     * successful page, so the third request sends offset 3, not row 40.
     */
    private int offset = 1;
    private int limit = 20;
    /**
     * Set once a page comes back shorter than limit; while it is true, load-more only shows a
     * toast instead of sending a request.
     */
    private boolean isHasLoadedAll = false;
    private String keyword;
    /**
     * Generation counter: each new search or refresh increments it, and callbacks carrying an
     * older value are dropped, so a slow reply for a previous keyword cannot append to the new
     * result list.
     */
    private int requestSeq = 0;

    public SearchStoryFragment() {
    }

    public static SearchStoryFragment newInstance(String param1) {
        SearchStoryFragment fragment = new SearchStoryFragment();
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_search_story, container, false);
        initView();
        return fragmentView;
    }

    /**
     * Pull-down restarts the current keyword from page 1; push-up loads the next page unless the
     * last page was short, in which case it only stops the spinner and shows a toast.
     */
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
                if(!isHasLoadedAll){
                    storySearch(keyword,true);
                }else{
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(getActivity(),"列表已全部加载完");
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
        setRecyclerView(recycler_story,itemList);
    }

    /**
     * Bumps requestSeq before clearing so any reply still in flight for the old list is ignored;
     * adapter must already exist, which holds once initView has run.
     */
    private void reset(){
        requestSeq++;
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        storySearch(keyword,false);
    }

    /**
     * The click handler builds a StoryData holding only story_id and hands it to
     * StoryDetailActivity under the "storyData" extra.
     */
    private void setRecyclerView(RecyclerView recyclerView, final List<StorySearchBean.StorySearchData> itemList){
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new StorySearchAdapter(getActivity(),itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                StoryListBean.StoryData storyData = new StoryListBean.StoryData();
                storyData.story_id = itemList.get(position).story_id;
                Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
                intent.putExtra("storyData",storyData);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Entry point for a new keyword; unlike reset it checks adapter for null, so it does not fail
     * when called before onCreateView has built the list.
     */
    public void storySearchAgain(String keywords){
        this.keyword = keywords;
        requestSeq++;
        itemList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        isHasLoadedAll = false;
        offset = 1;
        storySearch(keyword,false);
    }

    /**
     * Posts one page request with type "2", the current offset and limit; the keyword parameter
     * shadows the field, and seq records requestSeq at send time for the stale-reply checks.
     */
    private void storySearch(String keyword,boolean isShowProgress){
        final int seq = requestSeq;
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String,String> params = new HashMap<>();
        params.put("type","2");
        params.put("offset",offset+"");
        params.put("limit",limit+"");
        params.put("word",keyword);
        helper.sendPOSTRequest("http://api.example/api/search/enter",StorySearchBean.class,params,isShowProgress,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(seq != requestSeq){
                    return;
                }
                if(response != null){
                    StorySearchBean data = (StorySearchBean) response;
                    if(data != null){
                        if(data.code.equals("200")){
                            List<StorySearchBean.StorySearchData> searchData = data.data;
                            // With limit 20, a page of 20 rows leaves more to load and a page of 7
                            // marks the list complete; if the total is an exact multiple of 20,
                            // completion is only detected when a later page returns 0 rows.
                            if(searchData.size() == limit)
                                isHasLoadedAll = false;
                            else{
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(searchData);
                            adapter.notifyDataSetChanged();
                            // offset only advances on a 200 reply, so after a server error or
                            // network failure the next load asks for the same page again.
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // An empty list after merging swaps in the no-data layout and hides
                            // the refresh layout itself, which also removes the pull gesture until
                            // storySearchAgain brings results back.
                            if(itemList.size() == 0){
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtils.showText(getActivity(),data.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // A non-200 reply keeps any rows already shown and falls back to the
                            // no-data layout only when nothing has been loaded.
                            if(itemList.size() == 0){
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Stale errors are ignored; for the current request only the spinners stop, and
                // the list and offset stay as they were.
                if(seq != requestSeq){
                    return;
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);


            }
        });
    }


    @Override
    public void notifyByThemeChanged() {
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
