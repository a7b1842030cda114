/*
 * Shows a paged list of notices fetched with type "2", with pull-to-refresh and push-to-load-more
 * on a SuperSwipeRefreshLayout. initView wires the listeners, marks the notices read and requests
 * page one. getMessageList appends each page to itemList, which the adapter displays, and advances
 * offset; isHasLoadedAll stops paging once a short page arrives. Tapping a row opens a screen
 * chosen by its star_point or scene, and a long press asks to delete it, after which reset clears
 * the list and reloads from page one. A successful load also hides the parent fragment's red dot
 * after a delay.
 */
package com.symevik.remes.ui.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.fragment.FriendNewFragment;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.galaxy.FlowerRecordActivity;
import com.symevik.remes.ui.galaxy.GalaxyCommentListActivity;
import com.symevik.remes.ui.galaxy.GalaxyRelationManageActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.garden.GardenDetailActivity;
import com.symevik.remes.ui.mine.adapter.MessageAdapter2;
import com.symevik.remes.ui.mine.bean.MessageListBean;
import com.symevik.remes.ui.story.StoryCommentDetailActivity;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态
 */
public class DynamicFragment extends BaseFragment2 {
    /**
     * Root view inflated in onCreateView; initView looks up every child view from it, so it must
     * be set first.
     */
    private View fragmentView;
    private RecyclerView recycler_message;
    private LinearLayout layout_no_data;
    private SuperSwipeRefreshLayout refreshLayout;
    private MessageAdapter2 adapter;
    /**
     * Rows shown so far, in server order across all loaded pages; the adapter is given this list,
     * and reset clears it.
     */
    private List<MessageListBean.MessageData> itemList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it is incremented only after a code "200" reply, so a
     * failed request retries the same page.
     */
    private int offset = 1; //接口页中数
    /**
     * Page size sent to the server and also the test for more data: a page of exactly this many
     * rows means more may follow.
     */
    private int limit = 20;
    /**
     * Set true when a page returns fewer than limit rows; the load-more listener then only shows a
     * toast instead of requesting. reset puts it back to false.
     */
    private boolean isHasLoadedAll = false;

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    /**
     * Inflates the layout and wires it up; because initView also sends the read and list requests,
     * each view creation sends them again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_message, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        layout_no_data = fragmentView.findViewById(R.id.layout_no_data);
        refreshLayout = fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor  (ConfigManager.refreshColor);
        // Pulling down discards everything loaded and reloads page one through reset.
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean canPull) {

            }
        });
        // Pushing up requests the next page unless a short page already marked the end; in that
        // case it only closes the load-more indicator and tells the user the list is complete.
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isHasLoadedAll) {
                    getMessageList(false);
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
        recycler_message = fragmentView.findViewById(R.id.recycler_message);
        setRecyclerView(recycler_message,itemList);
        // Marks the notices read, then loads the first page; the read request's reply is ignored,
        // so the list load does not wait on it.
        readAllMessage();
        getMessageList(false);
    }

    /**
     * Clears the rows and notifies the adapter first so the old list vanishes at once, then
     * restores offset to 1 and isHasLoadedAll to false before fetching, so the new page is
     * appended to an empty list. The null check covers calls made before setRecyclerView has built
     * the adapter.
     */
    public void reset() {
        itemList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        isHasLoadedAll = false;
        offset = 1;
        getMessageList(false);
    }

    /**
     * Sets up a vertical list that does not nest-scroll, then builds the adapter on the given list
     * and installs the tap and long-press handlers.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<MessageListBean.MessageData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MessageAdapter2(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A non-empty star_point takes precedence over scene: "apply" opens the relation
                // review screen with role_type "1", and any other value opens the star's detail.
                // Only when star_point is empty is scene checked.
                String starPoint = itemList.get(position).star_point;
                if (!TextUtils.isEmpty(starPoint)) {
                    //跳转关系审核界面/星球详情（关系已存在）
                    if (starPoint.equals("apply")) {
                        Intent intent = new Intent(getActivity(), GalaxyRelationManageActivity.class);
                        intent.putExtra("role_type", "1");
                        intent.putExtra("star_id", itemList.get(position).star_id);
                        startActivity(intent);
                    } else {//跳转星球详情
                        Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                        intent.putExtra("star_id", itemList.get(position).star_id);
                        startActivity(intent);
                    }
                } else {
                    // Each scene picks a target screen and passes the ids it needs, e.g.
                    // "comment_article_comment" sends article_id as story_id plus comment_id; a
                    // scene not listed here opens nothing.
                    String scene = itemList.get(position).scene;
                    if (scene.equals("comment_garden") || scene.equals("praise_garden") || scene.equals("garden_comment")) {
                        Intent intent = new Intent(getActivity(), GardenDetailActivity.class);
                        intent.putExtra("garden_id", itemList.get(position).garden_id);
                        startActivity(intent);
                    } else if (scene.equals("comment_star")) { //评论自己的星球
                        Intent intent = new Intent(getActivity(), GalaxyCommentListActivity.class);
                        intent.putExtra("star_id", itemList.get(position).star_id);
                        startActivity(intent);
                    } else if (scene.equals("comment_article")) {
                        Intent intent = new Intent(getActivity(), StoryDetailNewActivity.class);
                        intent.putExtra("story_id", itemList.get(position).article_id);
                        // flag is put as the int 2, not a string, so the receiving screen must
                        // read it as an int.
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                    } else if (scene.equals("comment_article_comment")) {
                        Intent intent = new Intent(getActivity(), StoryCommentDetailActivity.class);
                        intent.putExtra("story_id", itemList.get(position).article_id);
                        intent.putExtra("comment_id", itemList.get(position).comment_id);
                        startActivity(intent);
                    } else if (scene.equals("give_flower")) {
                        //跳转给星星送花记录页面
                        Intent intent = new Intent(getActivity(), FlowerRecordActivity.class);
                        intent.putExtra("star_id", itemList.get(position).star_id);
                        intent.putExtra("galaxy_name", itemList.get(position).star_name);
                        startActivity(intent);
                    } else if (scene.equals("praise_star")) {
                        //跳转星球详情
                        Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                        intent.putExtra("star_id", itemList.get(position).star_id);
                        startActivity(intent);
                    }
                }
            }
        });
        // A long press goes through a confirmation dialog rather than deleting at once.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                deleteItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The position is read again inside the dialog callback, so the id taken is that of the row at
     * that index when Delete is pressed. Touching outside the dialog does not dismiss it.
     */
    private void deleteItem(int position) {
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(getActivity(), "确认删除该条动态消息吗", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // Passes one notice id, so deleteAllMessage deletes just that row rather than
                // emptying the list.
                deleteAllMessage(itemList.get(position).id);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteText("删除");
    }

    /**
     * Requests page offset of size limit and appends it on a code "200" reply. showProgress is
     * passed to the helper; every caller here passes false.
     */
    private void getMessageList(boolean showProgress) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        map.put("type", "2");
        helper.sendPOSTRequest("https://api.app.example/api/notice/getList", MessageListBean.class, map, showProgress, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    MessageListBean messageListBean = (MessageListBean) response;
                    if (messageListBean != null) {
                        if (messageListBean.code.equals("200")) {
                            List<MessageListBean.MessageData> data = messageListBean.data;
                            // With limit 20, a page of 20 rows leaves paging open and a page of 13
                            // sets isHasLoadedAll. If the last full page had exactly 20, the next
                            // request returns 0 rows and ends paging then.
                            if (data.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            // Rows are appended, never replaced, so a fresh start needs reset to
                            // clear the list first; offset advances only here, after the append.
                            itemList.addAll(data);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // The empty view replaces the list only when no rows have been loaded
                            // at all, e.g. when the first page came back with 0 rows.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                            //接口请求成功之后再隐藏红点
                            setCircleGone();
                        } else {
                            // On a non-200 code the server's msg is shown and rows already on
                            // screen stay; the empty view appears only if nothing was loaded
                            // before.
                            ToastUtils.showText(getActivity(), messageListBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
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

            @Override
            public void onError(VolleyError error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    /**
     * 延时一秒后隐藏父界面的红点
     */
    private void setCircleGone() {
        // new Handler() binds to the calling thread's looper and runs the task 1000 ms later.
        // getParentFragment is checked when the task runs, and the cast requires that parent, when
        // present, to be a FriendNewFragment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParentFragment() != null) {
                    ((FriendNewFragment)getParentFragment()).setRedCircleGone();
                }

            }
        }, 1000);
    }
    /**
     * 将所有消息标记为已读接口
     */
    private void readAllMessage() {
        // Sent once from initView with the same type "2" as the list; both callbacks are empty, so
        // success and failure are silent and leave the list alone.
        GsonRequestHelper messageHelper = new GsonRequestHelper(getActivity());
        Map<String, String> messageMap = new HashMap<>();
        messageMap.put("type", "2");
        messageHelper.sendPOSTRequest("https://api.app.example/api/notice/read", BaseBean.class, messageMap, false, null);
        messageHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 删除消息接口
     */
    private void deleteAllMessage(String id) {
        // A non-empty id sends notice_id with empty "1" to delete one notice; an empty or null id
        // sends empty "2" without notice_id. The long-press path is the only caller, and it passes
        // a row's id.
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        if (!TextUtils.isEmpty(id)) {
            map.put("notice_id", id);
            map.put("empty", "1");
        } else {
            map.put("empty", "2");
        }
        helper.sendPOSTRequest("https://api.app.example/api/notice/delete", BaseBean.class, map, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        // On success the whole list is reloaded from page one through reset
                        // instead of dropping the row locally, so offset and paging state start
                        // over. Errors are ignored.
                        if (baseBean.code.equals("200")) {
                            reset();
                        } else {
                            ToastUtils.showText(getActivity(), baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }
    /**
     * Forwards theme changes to the adapter once it exists; before setRecyclerView runs there is
     * nothing to restyle.
     */
    @Override
    public void notifyByThemeChanged() {
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
