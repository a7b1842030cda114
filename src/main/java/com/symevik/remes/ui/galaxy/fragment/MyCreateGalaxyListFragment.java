/*
 * Shows the user's own galaxies in a paged pull-to-refresh XRecyclerView. getGalaxyList posts
 * offset and limit, then appends each successful page to itemList, which the adapter shares by
 * reference. It then advances offset and switches the empty-state layout. Pull-down and the static
 * isCreateGalaxy flag both go through reset, which clears the list and restarts at page 1. Pull-up
 * fetches the next page until a short page marks the end. Tapping an item checks its status before
 * the detail screen opens.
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
import com.symevik.remes.adapter.MyCreateGalaxyAdapter;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemEditClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.galaxy.GalaxyBuildEditActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:“我的页面”的“我创建的星云”
 */
public class MyCreateGalaxyListFragment extends BaseFragment2 {

    private View fragmentView;
    public XRecyclerView recycler_story;
    private MyCreateGalaxyAdapter adapter;

    /**
     * This is the same list object the adapter receives in setRecyclerView. It is only changed in
     * place with clear and addAll, then announced with notifyDataSetChanged.
     */
    private List<GalaxyBean.GalaxyData> itemList= new ArrayList<>();

    /**
     * Next page to request. It goes back to 1 in reset and is incremented only after a code 200
     * reply, so a failed request asks for the same page again.
     */
    private int offset = 1;// 请求的页数
    private int limit = 200;// 每次请求的个数
    private boolean isHasLoadedAll = false;// 是否已经全部加载

    /**
     * Public and static, so every instance shares it and outside code can set it. onResume clears
     * it and reloads. initView skips its own first load while it is true.
     */
    public static boolean isCreateGalaxy = false;


    private LinearLayout layout_no_data;

    public static MyCreateGalaxyListFragment newInstance() {

        MyCreateGalaxyListFragment fragment = new MyCreateGalaxyListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_galaxy_create_list, container, false);
        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so when the flag is set at creation this reset is the
        // only first load. Clearing the flag first keeps later resumes from reloading.
        if(isCreateGalaxy){
            isCreateGalaxy = false;
            reset();
        }
    }

    private void initView(){
        layout_no_data = (LinearLayout)fragmentView.findViewById(R.id.layout_no_data);
        recycler_story = (XRecyclerView)fragmentView.findViewById(R.id.recycler_story);


        recycler_story.setPullRefreshEnabled(true);// 设置下拉刷新是否可见
        recycler_story.setLoadingMoreEnabled(true);// 设置是否可以上拉刷新
        recycler_story.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reset();
            }

            @Override
            public void onLoadMore() {
                // Once a short page has arrived, no further request is sent. The footer is closed
                // and a toast says the list is complete.
                if (!isHasLoadedAll) {
                    getGalaxyList(false);
                } else {
                    recycler_story.loadMoreComplete();
                    ToastUtils.showText(getActivity(), "列表已全部加载完");
                }
            }
        });

        setRecyclerView(recycler_story, itemList);

        // When the flag is already set, the reset in onResume does the first load. Loading here as
        // well would fetch page 1 twice.
        if(!isCreateGalaxy){
            getGalaxyList(true);
        }
    }
    /**
     * 重新请求获取列表
     */
    public void reset() {
        // The rows are cleared and the view is refreshed before the request is sent. Because
        // onSuccess appends, the reply then becomes the new first page.
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getGalaxyList(false);
    }
    /**
     * 列表滚动回顶部
     */
    public void reset_all(){
        if(itemList.size()>0){
            recycler_story.scrollToPosition(0);
        }
    }

    /**
     * 给RecyclerView设置Adapter
     */
    private void setRecyclerView(RecyclerView mRecyclerView, final List<GalaxyBean.GalaxyData> itemList) {
        mRecyclerView.setHasFixedSize(true);// 让每个item的大小固定
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new MyCreateGalaxyAdapter(getActivity(), itemList);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position - 1 maps the clicked position onto itemList. The status is checked in
                // this order: "1", "4" and "3" each only show a toast, and any other value opens
                // StarDetailActivity with star_statistics.star_id. For example, status "2" opens
                // the detail screen.
                if (itemList.get(position-1).status.equals("1")) {
                    ToastUtils.showText(getActivity(),"正在审核暂不能查看");
                    return;
                }
                if (itemList.get(position-1).status.equals("4")) {
                    ToastUtils.showText(getActivity(),"发布后才能查看");
                    return;
                }
                if (itemList.get(position-1).status.equals("3")) {
                    ToastUtils.showText(getActivity(),"审核通过后才能查看");
                } else {
                    Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                    intent.putExtra("star_id",itemList.get(position-1).star_statistics.star_id);
                    startActivity(intent);
                }
            }
        });

        adapter.setOnItemEditClickListener(new OnItemEditClickListener() {
            @Override
            public void onItemEditClick(int position) {
                Intent intent = new Intent(getActivity(),GalaxyBuildEditActivity.class);
                // The whole GalaxyData row goes to the edit screen under "galaxyData". Here
                // itemList is indexed with position as passed, without subtracting 1.
                intent.putExtra("galaxyData",(Serializable) itemList.get(position));
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(adapter);
    }
    /**
     * 请求获取列表
     */
    private void getGalaxyList(boolean isLoadFirst) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset+"");
        params.put("limit", limit+"");
        helper.sendPOSTRequest("http://galaxy.example/api/star/myCreate", GalaxyBean.class,
                params, isLoadFirst, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onError(VolleyError error) {
                // A network error only closes the two indicators. The list and offset stay
                // unchanged.
                recycler_story.loadMoreComplete();//调用加载完毕的方法
                recycler_story.refreshComplete();//调用加载完毕的方法
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean bean = (GalaxyBean)response;
                    if (bean != null) {
                        if(bean.code.equals("200")){
                            List<GalaxyBean.GalaxyData> newsList = bean.data;
                            // A full page means more rows may follow. With limit 200, a 200-row
                            // page keeps load-more active, while a page of 150 or 0 rows marks the
                            // list complete.
                            if (newsList.size() == limit) {
                                isHasLoadedAll = false;// 还未全部加载
                            } else {
                                isHasLoadedAll = true;// 已经全部加载
                            }
                            itemList.addAll(newsList);
                            adapter.notifyDataSetChanged();
                            // offset is advanced only here, so error replies and non-200 codes
                            // leave it on the page that failed.
                            offset++;
                            recycler_story.loadMoreComplete();//调用加载完毕的方法
                            recycler_story.refreshComplete();//调用加载完毕的方法

                            // This checks the whole accumulated list, not the page just received,
                            // so an empty later page keeps the earlier rows visible.
                            if(itemList.size() == 0) {// 判断列表是否为空
                                layout_no_data.setVisibility(View.VISIBLE);
                                recycler_story.setVisibility(View.GONE);
                            }else {
                                layout_no_data.setVisibility(View.GONE);
                                recycler_story.setVisibility(View.VISIBLE);
                            }
                        }else if(bean.code.equals("600")){
                            LoginUtils.loginAgain(getActivity());
                        }else {
                            ToastUtils.showText(getActivity(), bean.msg);
                            recycler_story.loadMoreComplete();//调用加载完毕的方法
                            recycler_story.refreshComplete();//调用加载完毕的方法
                        }
                    } else {
                        recycler_story.loadMoreComplete();//调用加载完毕的方法
                        recycler_story.refreshComplete();//调用加载完毕的方法
                    }
                }
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // adapter is created from onCreateView, so a theme change that arrives before then finds
        // it null and does nothing.
        if(adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }

}
