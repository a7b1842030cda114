/*
 * Shows the system-notice list in a pull-to-refresh RecyclerView, fetched from a paged POST
 * endpoint and appended page by page. When the view is first built, the fragment sends a request
 * that marks all type-1 notices as read, then loads page 1. Pull-down refresh and a successful
 * delete both go through reset(), which empties the shared itemList and starts paging again.
 * offset and isHasLoadedAll are the paging state shared between the load-more listener, reset()
 * and the response callback.
 */
package com.symevik.remes.ui.mine.fragment;

import android.os.Bundle;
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
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.mine.adapter.MessageAdapter;
import com.symevik.remes.ui.mine.bean.MessageListBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment2 {


    private View fragmentView;
    private MessageAdapter adapter;
    private List<MessageListBean.MessageData> itemList = new ArrayList<>();
    private RecyclerView recycler_message;
    /**
     * 1-based page number sent to the server as "offset", not an item count; it goes up by one
     * only after a page loads with code "200".
     */
    private int offset = 1;//页数
    /**
     * Page size; a page with fewer than this many items is treated as the last one.
     */
    private int limit = 20;//每页数量

    private SuperSwipeRefreshLayout refreshLayout;
    private LinearLayout layout_no_data;
    /**
     * Becomes true once a short page arrives, so further pull-ups show a toast instead of
     * requesting; only reset() clears it.
     */
    private boolean isHasLoadedAll = false;

    public MessageFragment() {

    }

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView() reads views from fragmentView, so the layout must be inflated first.
        fragmentView = inflater.inflate(R.layout.fragment_message, container, false);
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
                // Pull-down throws away every loaded page and reloads from page 1.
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
                // Pull-up asks for the next page only while the last page received was full;
                // otherwise it just stops the load-more spinner.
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

        recycler_message = (RecyclerView) fragmentView.findViewById(R.id.recycler_message);
        // The adapter must exist before the first request, because the success callback calls
        // adapter.notifyDataSetChanged().
        setRecyclerView(recycler_message, itemList);
        // The mark-as-read request runs alongside the list request; its result is ignored.
        readAllMessage();
        getMessageList(false);
    }

    /**
     * Expects setRecyclerView() to have created the adapter. Clearing the list and notifying first
     * keeps the RecyclerView from showing stale rows while page 1 reloads.
     */
    public void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMessageList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<MessageListBean.MessageData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new MessageAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                // A long press on a row opens a confirm dialog that deletes that single notice.
                deleteItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void deleteItem(final int position) {
        final DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(getActivity(), "确认删除该条系统消息吗", R.style.dialog);
        deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // Uses the position captured at long-press time to pick the notice id; a non-empty
                // id makes deleteAllMessage() delete just that notice.
                deleteAllMessage(itemList.get(position).id);
            }

        });
        deleteNoticeDialog.setCanceledOnTouchOutside(false);
        deleteNoticeDialog.show();
        deleteNoticeDialog.setDeleteText("删除");
    }

    /**
     * Requests page offset with size limit for notice type 1. On code "200" it appends the rows
     * and advances offset, and the callback updates the spinners and the empty view. isVisible is
     * passed straight to the helper.
     */
    private void getMessageList(final boolean isVisible) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> request = new HashMap<>();
        request.put("offset", offset + "");
        request.put("limit", limit + "");
        request.put("type", "1");//1系统通知

        String url = "http://service.example/api/notice/getList";

        helper.sendPOSTRequest(url, MessageListBean.class, request, isVisible, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    MessageListBean bean = (MessageListBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<MessageListBean.MessageData> list = bean.data;
                            // Example: with limit 20, pages of 20 and then 7 items leave
                            // isHasLoadedAll false, then true, and offset ends at 3.
                            if (list.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            // Appends rather than replaces, so loaded pages build up until reset()
                            // clears itemList.
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            offset++;

                            // Both spinners are stopped, whether this call came from refresh or
                            // from load-more.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // The empty view replaces the refresh layout only when no rows have
                            // loaded at all, so an empty final page after earlier pages keeps the
                            // list visible.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-200 code the server message is shown and rows already
                            // loaded stay visible; the empty view appears only if nothing has
                            // loaded yet.
                            ToastUtils.showText(getActivity(), bean.msg);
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
                // On a network error only the spinners stop; the list, offset and isHasLoadedAll
                // are left as they were.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

        });
    }


    /**
     * Marks every type-1 notice as read on the server; both callbacks are empty, so a failure has
     * no visible effect.
     */
    private void readAllMessage() {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> request = new HashMap<>();

        request.put("type", "1");//1系统通知


        String url = "http://service.example/api/notice/read";

        helper.sendPOSTRequest(url, BaseBean.class, request, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onError(VolleyError error) {

            }

        });

    }

    /**
     * Sends empty=1 with notice_id to delete one notice, or empty=2 with no id to delete every
     * type-1 notice. On code "200" the list reloads from page 1 via reset().
     */
    private void deleteAllMessage(String notice_id) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> request = new HashMap<>();

        request.put("type", "1");
        if (!TextUtils.isEmpty(notice_id)) {
            request.put("notice_id", notice_id);
            request.put("empty", "1");
        } else {
            request.put("empty", "2");//全部删除
        }
        String url = "http://service.example/api/notice/delete";

        helper.sendPOSTRequest(url, BaseBean.class, request, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            reset();
                        } else {
                            // On a non-200 code the list is left unchanged and only the server
                            // message is shown.
                            ToastUtils.showText(getActivity(), bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

        });
    }

    @Override
    public void notifyByThemeChanged() {
        // A theme change may come before onCreateView has built the adapter, hence the null check.
        if (adapter!=null) {
            adapter.notifyByThemeChanged();
        }
    }
}
