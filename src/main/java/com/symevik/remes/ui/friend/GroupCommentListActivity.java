/*
 * Shows a group's comments in a paged list with pull-to-refresh and push-to-load-more, and opens
 * GroupCommentActivity to add a comment. Pages are fetched by getMoreComment, which appends each
 * page to itemList, the list the adapter reads, and advances a page counter. reset clears that
 * state and loads the first page again; it runs on pull-to-refresh and whenever a child screen
 * returns result code 3000. Leaving by the back button or the back key also sets result code 3000
 * for the caller.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.GroupCommentBean;
import com.symevik.remes.ui.galaxy.adapter.CommentAdapter;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCommentListActivity extends BaseActivity {

    private SuperSwipeRefreshLayout refreshLayout;

    private RecyclerView recycler_comment;

    /**
     * This same list object is handed to the adapter, so changes here followed by
     * notifyDataSetChanged update the view.
     */
    private List<GalaxyDetailBean.CommentData> itemList = new ArrayList<>();

    private CommentAdapter adapter;

    /**
     * Page number rather than an item offset. It starts at 1 and goes up by one per successful
     * page.
     */
    private int offset = 1;

    private int limit = 20;

    /**
     * Set once a page comes back with fewer than limit items. Push-to-load then just stops its
     * spinner and shows a toast.
     */
    private boolean isHasLoadedAll = false;

    private String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment_list);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        group_id = getIntent().getStringExtra("group_id");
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
                // The first load and each later page call getMoreComment(true); only reset passes
                // false.
                if(!isHasLoadedAll){
                    getMoreComment(true);
                }else{
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(GroupCommentListActivity.this,"列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
        recycler_comment = (RecyclerView)findViewById(R.id.recycler_comment);
        // The adapter must exist before the first request, because the success callback and reset
        // both call notifyDataSetChanged on it.
        setRecyclerView(recycler_comment,itemList);
        getMoreComment(true);
    }

    /**
     * Clearing the list and resetting offset to 1 and isHasLoadedAll to false must happen before
     * the fetch, or the new first page would be appended after the old pages.
     */
    private void reset(){
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMoreComment(false);
    }

    private void setRecyclerView(RecyclerView recyclerView,List<GalaxyDetailBean.CommentData> itemList){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new CommentAdapter(this,itemList);
        recyclerView.setAdapter(adapter);
    }

    public void back(View v){
        // Result 3000 is returned even when nothing was posted, so the caller cannot tell if
        // comments changed.
        setResult(3000);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        //按返回键关闭页面
        if(keyCode == KeyEvent.KEYCODE_BACK && repeatCount==0){
            setResult(3000);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends group_id, offset and limit. It passes isSavedCache to the request helper as its fourth
     * argument, then reacts to the reply in the listener.
     */
    private void getMoreComment(final boolean isSavedCache){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> body = new HashMap<String,String>();
        body.put("group_id",group_id);
        body.put("offset",offset+"");
        body.put("limit",limit+"");
        helper.sendPOSTRequest("http://app-server.example/api/contact/getGroupCommet",GroupCommentBean.class,body,isSavedCache,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // On a network error both spinners stop and offset is unchanged, so the next
                // attempt asks for the same page again.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object object) {
                if(object != null){
                    GroupCommentBean bb = (GroupCommentBean)object;
                    if(bb != null){
                        if(bb.code.equals("200")){
                            List<GalaxyDetailBean.CommentData> list = bb.data;
                            // With limit 20 and 45 comments, pages 1 and 2 return 20 each and page
                            // 3 returns 5, which marks the list complete. With exactly 40
                            // comments, page 3 returns 0 items, which also marks it complete.
                            if(list.size() == limit){
                                isHasLoadedAll = false;
                            }else{
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();

                            // The increment happens only after a page is accepted, so the next
                            // load asks for the following page.
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // An empty result on the first page swaps the list area for the
                            // no-data layout. Any loaded items bring the list back.
                            if(itemList.size() == 0){
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // For a non-200 code the server message is shown and offset stays the
                            // same. The empty view appears only if nothing has been loaded yet.
                            ToastUtils.showText(GroupCommentListActivity.this,bb.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if(itemList.size() == 0){
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    public void comment(View v){
        Intent intent = new Intent(this,GroupCommentActivity.class);
        intent.putExtra("group_id",group_id);
        startActivityForResult(intent,3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode, so any child screen that returns 3000
        // triggers a full reload.
        if(resultCode == 3000){
            reset();
        }
    }

    /**
     * Reapplies the theme background to the page and the navigation background colour to the
     * bottom bar.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom),R.attr.custom_attr_app_navigation_bg);
    }

}
