/*
 * Shows paged search results for one word in a pull-to-refresh list. galaxySearchAgain starts a
 * new search: it stores the word, bumps requestSeq, clears the list, sets offset back to 1 and
 * requests the first page. Pull-to-refresh does the same through reset with the stored word, and
 * pushing at the bottom asks for the next page until a short page marks the list complete. Each
 * response compares the sequence number it captured with requestSeq, so replies to a superseded
 * search are dropped. Successful replies append to the list shared with the adapter, advance
 * offset and switch between the list and the empty-state layout.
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
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.search.adapter.GalaxySearchAdapter;
import com.symevik.remes.ui.search.bean.GalaxySearchBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 星球-搜索页面
 */

public class SearchGalaxyFragment extends BaseFragment2 {
    private View fragmentView;
    private RecyclerView recycler_galaxy;
    /**
     * Filled from the "keyWord" argument in onCreateView.
     */
    private String keyWord;
    private SuperSwipeRefreshLayout refreshLayout;
    private List<GalaxySearchBean.GalaxySearchData> itemList = new ArrayList<>();
    private GalaxySearchAdapter adapter;
    /**
     * Counts pages, not rows: it starts at 1 and grows by one per successful page, so after two
     * pages it is 3.
     */
    private int offset = 1;//起始偏移量, 默认为1
    /**
     * A reply with exactly this many rows means more may follow; a shorter one sets
     * isHasLoadedAll.
     */
    private int limit = 20;//一页返回的列表数
    private boolean isHasLoadedAll = false;
    /**
     * This is the word that refresh and load-more send; only galaxySearchAgain sets it.
     */
    private String keyword;
    private LinearLayout layout_no_data;
    /**
     * A generation counter. reset and galaxySearchAgain bump it, and each request keeps the value
     * it saw, so only replies to the latest search are applied.
     */
    private int requestSeq = 0;

    /**
     * The word goes into the fragment arguments, which the framework keeps when it recreates the
     * fragment; onCreateView reads it back from there.
     */
    public static SearchGalaxyFragment newInstance(String keyWord) {
        SearchGalaxyFragment fragment = new SearchGalaxyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_search_galaxy, container, false);
        if (getArguments() != null) {
            keyWord = getArguments().getString("keyWord");
        }
        initView();
        return fragmentView;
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
                // Fetches the next page with the stored word. Once the last page has arrived, it
                // only closes the footer and shows a toast saying the whole list is loaded.
                if (!isHasLoadedAll) {
                    galaxySearch(keyword, true);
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

        recycler_galaxy = (RecyclerView) fragmentView.findViewById(R.id.recycler_galaxy);
        // The adapter is created here, so it exists only after onCreateView has run.
        setRecyclerView(recycler_galaxy, itemList);
    }

    /**
     * Runs only from pull-to-refresh, after initView has created the adapter. It therefore
     * notifies without the null check that galaxySearchAgain needs.
     */
    private void reset() {
        requestSeq++;
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        galaxySearch(keyword, false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxySearchBean.GalaxySearchData> itemList) {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off on the list.
        recyclerView.setNestedScrollingEnabled(false);


        // The adapter gets the same list object the fragment appends to, so addAll followed by
        // notifyDataSetChanged updates the rows.
        adapter = new GalaxySearchAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // For is_family "2", the detail page opens only when is_open is "1"; otherwise a
                // toast says the owner has made it not viewable. Any other is_family value opens
                // the detail page directly.
                if (itemList.get(position).is_family.equals("2")) {
                    if (itemList.get(position).is_open.equals("1")) {
                        Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                        intent.putExtra("star_id", itemList.get(position).id);
                        startActivity(intent);
                    } else {
                        ToastUtils.showText(getActivity(), "抱歉，该馆主已设置不可查看");
                    }
                }
                else {
                    Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                    intent.putExtra("star_id", itemList.get(position).id);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Can run before onCreateView, so it checks the adapter for null. It bumps requestSeq before
     * clearing, so any reply still in flight for the old word is dropped.
     */
    public void galaxySearchAgain(String word) {
        keyword = word;
        requestSeq++;
        itemList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        isHasLoadedAll = false;
        offset = 1;
        galaxySearch(word, false);
    }

    /**
     * Sends type "1" with the current page offset, the page size and the word. isLoadMore is
     * passed on to the request helper unchanged.
     */
    private void galaxySearch(String word, boolean isLoadMore) {
        final int seq = requestSeq;
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        map.put("word", word);
        // A new listener is attached for each request, and responses append to itemList in the
        // order they arrive; a reply sent before the latest reset or new search is dropped.
        helper.sendPOSTRequest("http://api.example/api/search/enter", GalaxySearchBean.class, map, isLoadMore, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // A reply to an older search ends here, so it cannot stop the indicators of the
                // current request.
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object object) {
                if (seq != requestSeq) {
                    return;
                }

                if (object != null) {
                    GalaxySearchBean result = ((GalaxySearchBean) object);

                    if (result != null) {
                        String code = result.code;
                        if (code.equals("200")) {
                            List<GalaxySearchBean.GalaxySearchData> data = result.data;
                            // With limit 20, a page of 20 rows keeps load-more active, while a
                            // page of 7 rows marks the list complete and closes the footer.
                            if (data.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(data);
                            adapter.notifyDataSetChanged();
                            // offset grows only on a "200" reply, so a failed page is asked for
                            // again with the same offset.
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // An empty first page hides the refresh layout and shows
                            // layout_no_data instead. Once the list holds any rows, the list is
                            // shown.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            String msg = result.msg;
                            ToastUtils.showText(getActivity(), msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // A non-200 code shows the server message, and the empty state only
                            // when nothing is listed; itemList and offset stay as they were.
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
        });
    }


    @Override
    public void notifyByThemeChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
