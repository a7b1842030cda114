/*
 * Shows the memoirs of one star as a paged list that grows by pushing to load more and restarts
 * from page one on pull-to-refresh or after a child screen reports a change. The memoirs are
 * fetched by POST in pages of `limit` items. Each successful page is appended to `memoryList`,
 * which backs the adapter. `offset` then advances, and `isHasLoadedAll` is set when a page comes
 * back short. Tapping a row opens the detail screen and the edit button opens the editor. Both are
 * started for result, and a result code of 100 from either triggers `reset()`.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.MemoryAdapter;
import com.symevik.remes.ui.galaxy.bean.MemoryListBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryActivity extends BaseActivity{

    private String star_id;//星球id

    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_memory;
    /**
     * The adapter and the row click handler are both given this list. The handler looks items up
     * by position, so the list is only changed in place (clear or addAll) and followed by
     * notifyDataSetChanged.
     */
    private List<MemoryListBean.MemoryData> memoryList=new ArrayList<>();
    private MemoryAdapter adapter;
    /**
     * Counts from 1. It is incremented only after a 200 response, so a failed or rejected request
     * leaves it unchanged and the next load asks for the same page again.
     */
    private int offset=1;//第offset页
    private int limit=20;//每页条数
    /**
     * Load-more checks this flag before sending a request. It is set from the size of the last
     * page, and only `reset()` clears it.
     */
    private boolean isHasLoadedAll=false;//是否加载完全部

    private String role_type;//用户在星球中的角色，"3"时不显示编辑按钮
    private RelativeLayout layout_edit;//编辑悬挂按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memory);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * Both extras are read first. `role_type` must be present because it is compared with `equals`
     * straight away.
     */
    public void initView(){
        star_id=getIntent().getStringExtra("star_id");
        role_type=getIntent().getStringExtra("role_type");

        layout_edit=this.findViewById(R.id.layout_edit);
        if(role_type.equals("3")){
            layout_edit.setVisibility(View.GONE);
        }else {
            layout_edit.setVisibility(View.VISIBLE);
        }

        // `reset()` handles pull-to-refresh, and load-more fetches the next page. The distance and
        // enable callbacks are left empty.
        refreshLayout=this.findViewById(R.id.refresh);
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
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener(){
            @Override
            public void onLoadMore() {
                if(!isHasLoadedAll){
                    getMemoryList(true);
                }else{
                    // Nothing is requested here. The load-more spinner is stopped and the user is
                    // told the list is complete.
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(MemoryActivity.this,"列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_memory=this.findViewById(R.id.recycler_memory);
        // This creates the adapter, so it must run before any fetch or `reset()`, because both of
        // those call `adapter.notifyDataSetChanged`.
        setRecyclerView(recycler_memory,memoryList);

        getMemoryList(true);
    }

    /**
     * Clears the shown rows before fetching, so old items do not stay on screen while page 1
     * reloads. No progress dialog is requested because the refresh spinner is already visible.
     */
    private void reset(){
        memoryList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll=false;
        offset=1;
        getMemoryList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView,final List<MemoryListBean.MemoryData> itemList){
        //设置布局
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(MemoryActivity.this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter=new MemoryAdapter(this,itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent=new Intent(MemoryActivity.this, MemoryDetailActivity.class);
                // The tapped item is passed as a serializable extra under "memoryData", which is
                // the key the detail screen reads.
                intent.putExtra("memoryData",itemList.get(position));
                // Request code 100 is not checked on return. Only the result code decides whether
                // the list reloads.
                MemoryActivity.this.startActivityForResult(intent,100);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void back(View view){
        this.finish();
    }

    /**
     * Opens the editor for this star, using the same request code as the detail screen.
     */
    public void edit(View view){
        Intent intent=new Intent(MemoryActivity.this,MemoryEditActivity.class);
        intent.putExtra("star_id",star_id);
        this.startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen sets 100 after a successful delete, so a result of 100 means the list
        // is out of date and is rebuilt from page 1.
        if(resultCode==100){
            reset();
        }
    }

    /**
     * 获取回忆列表
     */
    private void getMemoryList(boolean withProgress){
        GsonRequestHelper requestHelper=new GsonRequestHelper(MemoryActivity.this);
        Map<String,String> params=new HashMap<>();
        params.put("star_id",star_id);
        params.put("offset",offset+"");
        params.put("limit",limit+"");
        requestHelper.sendPOSTRequest("http://api.memoirs.example/api/galaxy/getMemoirList", MemoryListBean.class,params,withProgress,null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if(object!=null){
                    MemoryListBean bean = (MemoryListBean) object;
                    if(bean != null){
                        if (bean.code.equals("200")) {
                            List<MemoryListBean.MemoryData> memoryListData=bean.data;
                            // With limit 20, a page of 20 items means more may follow. A page of 7
                            // marks the end and turns off the load-more spinner.
                            if(memoryListData.size()==limit){
                                isHasLoadedAll=false;
                            }else{
                                isHasLoadedAll=true;
                                refreshLayout.setLoadMore(false);
                            }
                            memoryList.addAll(memoryListData);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // An empty list after a successful page, for example a first page with
                            // zero items, hides the refresh layout and shows the no-data view
                            // instead.
                            if(memoryList.size()==0){
                                MemoryActivity.this.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }else{
                                MemoryActivity.this.findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else{
                            ToastUtils.showText(MemoryActivity.this,bean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if(memoryList.size()==0){
                                MemoryActivity.this.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        MemoryActivity.this.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(this.getContext()).setBackgroundResourceByAttr(this.findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        if(adapter!=null){
            adapter.notifyByThemeChanged();
        }
    }
}
