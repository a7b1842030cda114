/*
 * Shows a paged list of comments for one star, whose star_id comes from the launching Intent, and
 * keeps it in step with the server. getMoreComment posts star_id, offset and limit, appends each
 * returned page to itemList and advances offset; pull-to-refresh and a returning comment screen
 * both go through reset(), which empties the list and reloads from page 1. itemList, offset and
 * isHasLoadedAll are shared between the refresh callbacks, the response listeners and the adapter.
 * A successful like request flips the item's praise state and count locally instead of reloading.
 */
package com.symevik.remes.ui.galaxy;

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
import com.symevik.remes.ui.galaxy.adapter.GalaxyMoreCommentAdapter;
import com.symevik.remes.ui.galaxy.bean.GalaxyCommentListBean;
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

public class GalaxyCommentListActivity extends BaseActivity {


    /**
     * Drives both pull-to-refresh and push-to-load-more; each response path clears both of its
     * indicators, so a failed request does not leave a spinner running.
     */
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_comment;
    /**
     * The same list instance is handed to the adapter in setRecyclerView, so it must be changed in
     * place (clear/addAll) and followed by a notify call; assigning a new list would cut the
     * adapter off from it.
     */
    private List<GalaxyCommentListBean.GalaxyCommentData> itemList = new ArrayList<>();
    private GalaxyMoreCommentAdapter adapter;
    /**
     * Starts at 1 and goes up by one per successful response, not by limit: the first call sends
     * 1, the next sends 2. reset() puts it back to 1.
     */
    private int offset = 1;
    private int limit = 20;
    /**
     * Becomes true once a response holds fewer than limit items; from then on load-more only shows
     * a toast and sends no request, until reset() clears it.
     */
    private boolean isHasLoadedAll = false;
    private String star_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment_list);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        // Read once here; every later request and the comment screen reuse this value.
        star_id = getIntent().getStringExtra("star_id");
        refreshLayout = findViewById(R.id.refresh);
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
                // Gate for load-more: a new page is requested only while the last page came back
                // full.
                if (!isHasLoadedAll) {
                    getMoreComment(true);
                }else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(GalaxyCommentListActivity.this,"列表已全部加载完");
                }

            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
        recycler_comment=findViewById(R.id.recycler_comment);
        // Must run before the first getMoreComment and before any reset(), because both rely on
        // adapter being set.
        setRecyclerView(recycler_comment,itemList);
        // The first page is requested with the helper's show flag set to true; reset() passes
        // false.
        getMoreComment(true);
    }

    private void reset(){
        // The list is emptied and the adapter told before the reload, so old rows are not shown
        // while the first page is fetched.
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMoreComment(false);
    }

    private void setRecyclerView(RecyclerView mRecycler, List<GalaxyCommentListBean.GalaxyCommentData> itemList){
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setNestedScrollingEnabled(false);
        adapter =new GalaxyMoreCommentAdapter(this,itemList);
        adapter.setOnItemZanClickListener(new OnItemZanClickListener() {
            @Override
            public void onItemZanClick(int position) {
                doZan(position);
            }
        });
        mRecycler.setAdapter(adapter);
    }

    /**
     * Sends a like request for the comment at this position; the local toggle happens only after
     * the server answers code "200".
     */
    private void doZan(final int position){
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        // The item object is captured, not just its position, so the answer can find where it sits
        // now.
        final GalaxyCommentListBean.GalaxyCommentData item = itemList.get(position);
        map.put("commet_id",item.id);
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/createCommetPraise", BaseBean.class, map,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if(o != null){
                    BaseBean bean = (BaseBean) o;
                    if (bean != null){
                        if(bean.code.equals("200")){
                            // If a refresh cleared or rebuilt the list while the request was in
                            // flight, indexOf returns -1 and no row is toggled.
                            int current = itemList.indexOf(item);
                            if(current >= 0){
                                refreshAfterZan(current);
                            }
                        }else{
                            ToastUtils.showText(GalaxyCommentListActivity.this,bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    /**
     * Flips is_praise: "1" becomes "2" with the count reduced by one, and any other value becomes
     * "1" with the count raised by one. For example, is_praise "1" with praise_counts "5" becomes
     * "2" and "4". praise_counts must parse as an int, or Integer.parseInt throws.
     */
    public void refreshAfterZan(int position){
        if(itemList.get(position).is_praise.equals("1")){
            itemList.get(position).is_praise = "2";
            int praiseCounts = Integer.parseInt(itemList.get(position).praise_counts);
            itemList.get(position).praise_counts = String.valueOf(praiseCounts -1 );
        }else{
            itemList.get(position).is_praise = "1";
            int praiseCounts = Integer.parseInt(itemList.get(position).praise_counts);
            itemList.get(position).praise_counts = String.valueOf(praiseCounts + 1);
        }
        // Only the changed row is redrawn.
        adapter.notifyItemChanged(position);
    }

    public void back(View v){
        finish();
    }


    /**
     * 获取更多评论
     */
    private void getMoreComment(boolean show){
        // Each call builds its own helper and listener, so a refresh and a load-more can both be
        // in flight; each appends its result when it arrives.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        map.put("offset",offset+"");
        map.put("limit",limit+"");
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/getMoreCommet", GalaxyCommentListBean.class, map,show,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if(o != null){
                    GalaxyCommentListBean bean = (GalaxyCommentListBean) o;
                    if (bean != null){
                        if(bean.code.equals("200")){
                            List<GalaxyCommentListBean.GalaxyCommentData> list = bean.data;
                            // With limit 20, a page of 20 means more may follow; a page of 7 marks
                            // the list complete. When the total is exactly 20, the next call gets
                            // 0 items and only then marks it complete.
                            if(list.size() == limit){
                                isHasLoadedAll = false;
                            }else{
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Advanced even for a short or empty page, so offset always points one
                            // past the last page received.
                            offset ++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // The empty layout replaces the refresh layout only when no comments
                            // exist at all after this page.
                            if(itemList.size() == 0){
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtils.showText(GalaxyCommentListActivity.this,bean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // On a non-200 code the empty layout is shown only when nothing was
                            // loaded; rows already shown stay visible.
                            if(itemList.size() == 0){
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                // offset is not advanced on a network error, so the next load-more asks for the
                // same page again.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                ToastUtils.showText(GalaxyCommentListActivity.this,"网络请求失败");
            }
        });
    }

    /**
     * 发表评论
     */
    public void comment(View v){
        // Writing a comment requires a non-empty stored uid; otherwise the user is sent to login
        // instead.
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            Intent intent = new Intent(this,GalaxyCommentActivity.class);
            intent.putExtra("star_id",star_id);
            startActivityForResult(intent, 1000);
        }else{
            LoginUtils.skipToLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests resultCode, not requestCode, against 1000. On a match it sets StarDetailActivity's
        // static isCommentAdd flag, then reloads the list from page 1 so the new comment shows.
        if(resultCode == 1000){
            StarDetailActivity.isCommentAdd = true;
            reset();
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        helper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom),R.attr.custom_attr_app_navigation_bg);
        helper.setBackgroundColorByAttr(findViewById(R.id.layout_comment_bg),R.attr.custom_attr_round_bg_4);
        if (adapter!=null){
            adapter.notifyByThemeChanged();
        }
    }

}
