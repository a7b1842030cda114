/*
 * Lists the comments of one story, whose id comes from the launching intent's "story_id" extra,
 * with pull-to-refresh, push-to-load-more paging and praise toggling for each comment.
 * getMoreComment fetches the page at the current offset and appends it, reset clears the list and
 * restarts from page 1, and the load-more listener stops requesting once a short page has set
 * isHasLoadedAll. Praising a comment and writing one both require a non-empty stored uid;
 * otherwise the user is sent to login. Coming back from the comment screen with result code 1000
 * sets a flag on StoryDetailActivity and reloads the list.
 */
package com.symevik.remes.ui.story;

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
import com.symevik.remes.ui.galaxy.GalaxyCommentActivity;
import com.symevik.remes.ui.story.adapter.StoryMoreCommentAdapter;
import com.symevik.remes.ui.story.bean.StoryCommentListBean;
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

public class StoryCommentListActivity extends BaseActivity {


    private RecyclerView recycler_comment;
    private StoryMoreCommentAdapter adapter;
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * Shared by reference with the adapter; positions reported by the adapter index into this
     * list.
     */
    private List<StoryCommentListBean.StoryCommentData> itemList = new ArrayList<>();
    private String story_id;
    /**
     * Page index starting at 1, advanced by one after each successful page, not a row offset.
     */
    private int offset = 1;
    private int limit = 20;
    /**
     * Becomes true when a page returns fewer than limit rows; load-more then only shows a toast.
     */
    private boolean isHasLoadedAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment_list);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * story_id is read here and sent with every request, so this must run before any fetch; the
     * first page is loaded with the progress indicator shown.
     */
    public void initView(){
        story_id = getIntent().getStringExtra("story_id");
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

        refreshLayout
                .setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if(!isHasLoadedAll){
                            getMoreComment(true);
                        }else{
                            refreshLayout.setLoadMore(false);
                            ToastUtils.showText(StoryCommentListActivity.this,"列表已全部加载完");
                        }
                    }

                    @Override
                    public void onPushDistance(int distance) {

                    }

                    @Override
                    public void onPushEnable(boolean enable) {

                    }
                });

        recycler_comment = (RecyclerView) findViewById(R.id.recycler_comment);
        setRecyclerView(recycler_comment,itemList);
        getMoreComment(true);
    }

    /**
     * Restarts paging from page 1 without the progress indicator; used by pull-down refresh and
     * after a new comment is posted.
     */
    private void reset(){
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMoreComment(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<StoryCommentListBean.StoryCommentData> itemList){
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new StoryMoreCommentAdapter(this,itemList);
        // Praise taps reach doZan only when a uid is stored; otherwise the login screen opens and
        // no request is sent.
        adapter.setOnItemZanClickListener(new OnItemZanClickListener() {
            @Override
            public void onItemZanClick(int position) {
                //判断是否登录
                if(!TextUtils.isEmpty(SPHelper.getUid())){
                    doZan(position);
                }else{
                    LoginUtils.skipToLogin(StoryCommentListActivity.this);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    //执行点赞
    private void doZan(final int position){
        // Sends the praise request for the comment at position, posting its id under the
        // "commet_id" key together with story_id.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("story_id",story_id);
        // The item is kept rather than the position because the list may be reset or reloaded
        // before the reply; on success it is found again with indexOf and skipped if it is no
        // longer there.
        final StoryCommentListBean.StoryCommentData item = itemList.get(position);
        params.put("commet_id",item.id);
        helper.sendPOSTRequest("http://api.example/api/story/createCommetPraise",BaseBean.class,params,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    BaseBean data = (BaseBean) response;
                    if(data != null){
                        if(data.code.equals("200")){
                            int current = itemList.indexOf(item);
                            if(current >= 0){
                                refreshAfterZan(current);
                            }
                        }else{
                            ToastUtils.showText(StoryCommentListActivity.this,data.msg);
                        }
                    }
                }
            }

            // A failed praise request changes neither the local praise flag nor the count.
            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Flips the local praise state without reloading: "1" counts as praised and becomes "2" with
     * the count lowered, any other value becomes "1" with the count raised. Example: is_praise "1"
     * and praise_counts "5" become "2" and "4". praise_counts must be a decimal integer string, or
     * parseInt throws NumberFormatException.
     */
    public void refreshAfterZan(int position){
        if(itemList.get(position).is_praise.equals("1")){
            itemList.get(position).is_praise = "2";
            int sum = Integer.parseInt(itemList.get(position).praise_counts);
            itemList.get(position).praise_counts = String.valueOf(sum-1);
        }else{
            itemList.get(position).is_praise = "1";
            int sum = Integer.parseInt(itemList.get(position).praise_counts);
            itemList.get(position).praise_counts = String.valueOf(sum+1);
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Has the public void (View) signature that a layout onClick attribute needs; it only closes
     * the screen.
     */
    public void back(View view){
        finish();
    }

    //获取更多评论
    private void getMoreComment(boolean isShowProgress){
        // Uses the offset in effect at call time; only a 200 reply appends rows and advances
        // offset, so a failure retries the same page on the next load.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("story_id",story_id);
        params.put("offset",offset+"");
        params.put("limit",limit+"");
        helper.sendPOSTRequest("http://api.example/api/story/getMoreCommet",StoryCommentListBean.class,params,isShowProgress,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    StoryCommentListBean data = (StoryCommentListBean) response;
                    if(data != null){
                        if(data.code.equals("200")){
                            List<StoryCommentListBean.StoryCommentData> commentData = data.data;
                            // With limit 20, a full page of 20 keeps load-more active and a page
                            // of 3 ends it; a total that is an exact multiple of 20 is only seen
                            // as complete when the following page returns 0 rows.
                            if(commentData.size() == limit)
                                isHasLoadedAll = false;
                            else{
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(commentData);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // An empty list after merging replaces the refresh layout with the
                            // no-data view, which also removes the pull-to-refresh gesture from
                            // this screen.
                            if(itemList.size() == 0){
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            ToastUtils.showText(StoryCommentListActivity.this,data.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // Non-200 replies keep the loaded rows and show the server message;
                            // the no-data view appears only if nothing has been loaded.
                            if(itemList.size() == 0){
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network errors only stop both spinners, leaving rows and offset unchanged for a
                // retry.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    /**
     * Opens the comment editor for this story with request code 1000 when a uid is stored,
     * otherwise opens the login screen.
     */
    public void comment(View view){
        //判断是否登录
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            Intent intent = new Intent(StoryCommentListActivity.this, GalaxyCommentActivity.class);
            intent.putExtra("story_id",story_id);
            startActivityForResult(intent,1000);
        }else{
            LoginUtils.skipToLogin(StoryCommentListActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only resultCode is checked, so the reload depends on the value the comment screen
        // returns, not on the request code used to start it.
        super.onActivityResult(requestCode, resultCode, data);
        // the comment screen reports a new comment with result code 1000
        if(resultCode == 1000){
            // Sets the static StoryDetailActivity.isCommentAdd flag, then reset fetches page 1
            // again so the list is rebuilt from the server.
            StoryDetailActivity.isCommentAdd = true;
            reset();
        }
    }


    @Override
    public void notifyByThemeChanged() {
        // Reapplies theme attributes to the page background and the bottom bar, then lets the
        // adapter restyle its rows if the list has been built.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
