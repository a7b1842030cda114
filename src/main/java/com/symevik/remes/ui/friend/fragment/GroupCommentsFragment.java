/*
 * Shows a group's comment list inside GroupFlameActivity, loads it from the server page by page,
 * and lets the user like, reply to, delete or report a comment and change the sort order. Every
 * data change goes through reset(), which empties itemList and asks getMoreComment() for page one
 * again. The response handler appends to itemList, advances offset and uses the page size to
 * decide whether more pages remain. itemList is shared with GroupCommentAdapter, so it is changed
 * in place and each change is followed by notifyDataSetChanged(). initView() must run before any
 * load, because it creates the adapter and caches the host activity whose group_id every request
 * sends.
 */
package com.symevik.remes.ui.friend.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnGroupCommentClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.friend.GroupCommentReplyActivity;
import com.symevik.remes.ui.friend.GroupFlameActivity;
import com.symevik.remes.ui.friend.adapter.GroupCommentAdapter;
import com.symevik.remes.ui.friend.bean.GroupCommentBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being a fragment, it is the click listener for the back, sort and bottom comment views,
 * and onClick dispatches on the view id.
 */
public class GroupCommentsFragment extends BaseFragment2 implements OnClickListener {

    private View fragmentView;
    private TextView text_sort_info;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_comment;
    /**
     * Backing list handed to the adapter by reference; it is only cleared and appended to, never
     * replaced, so the adapter keeps seeing the same data.
     */
    private List<GalaxyDetailBean.CommentData> itemList = new ArrayList<>();
    /**
     * Page counter sent as the offset parameter; it starts at 1, reset() sets it back to 1, and
     * each successful page adds one to it rather than adding limit.
     */
    private int offset = 1;
    /**
     * Page size sent as limit; a page with exactly this many items is taken to mean more may
     * follow.
     */
    private int limit = 20;
    /**
     * Set once a page comes back shorter than limit; load-more then shows a toast instead of
     * sending a request.
     */
    private boolean isHasLoadedAll = false;
    private GroupCommentAdapter adapter;
    /**
     * Host activity cached in initView and null until then; it supplies group_id and the back and
     * send actions.
     */
    private GroupFlameActivity groupFlameActivity;
    /**
     * Sort key sent with every page request; only the sort popup changes it, and the popup then
     * reloads from page one.
     */
    private int order = 1;
    /**
     * Both windows are kept as fields so the open-window guards and the button listeners can reach
     * the current window.
     */
    private PopupWindow popupOptionWindow;
    private PopupWindow sortPopupWindow;
    /**
     * Static, so every instance shares it and it can be set from elsewhere without a reference to
     * this fragment; onResume consumes it by clearing it and reloading.
     */
    public static boolean isRefresh=false;

    public static GroupCommentsFragment newInstance() {
        return new GroupCommentsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_group_comments, container, false);
        // fragmentView must be assigned before this call, because initView looks up every child
        // through it.
        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Theme backgrounds are reapplied on each resume, so a theme switched elsewhere shows when
        // the user returns; tag 0 picks the blue set and any other value picks the warm set.
        if (SPHelper.getThemeTag() == 0) {
            fragmentView.findViewById(R.id.custom_id_app_background).setBackgroundResource(R.mipmap.app_background_blue);
            fragmentView.findViewById(R.id.layout_detail_bottom).setBackgroundColor(0xff121524);
            fragmentView.findViewById(R.id.layout_galaxy_bottom_comment).setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);

        } else {
            fragmentView.findViewById(R.id.custom_id_app_background).setBackgroundResource(R.mipmap.app_background_warm);
            fragmentView.findViewById(R.id.layout_detail_bottom).setBackgroundColor(0xff4f3028);
            fragmentView.findViewById(R.id.layout_galaxy_bottom_comment).setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }

        // The flag is cleared before reset(), so one request from elsewhere triggers exactly one
        // reload.
        if(isRefresh){
            isRefresh=false;
            reset();
        }
    }

    private void initView() {
        // Throws ClassCastException if the host is not a GroupFlameActivity.
        groupFlameActivity = (GroupFlameActivity) getActivity();
        fragmentView.findViewById(R.id.layout_comments_back).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_comments_sort).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_detail_bottom).setOnClickListener(this);
        text_sort_info = (TextView) fragmentView.findViewById(R.id.text_sort_info);
        refreshLayout = fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        // Pulling down throws away the loaded pages and fetches page one again.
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
                // Once a short page has arrived, no further request is sent; the load-more
                // indicator is stopped and a toast tells the user the list is complete.
                if (isHasLoadedAll == false) {
                    // Load-more passes true so the request helper may show its wait dialog; the
                    // initial and refresh loads pass false.
                    getMoreComment(true);
                } else {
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
        recycler_comment = fragmentView.findViewById(R.id.recycler_comment);
        // The adapter must exist before reset(), because reset() calls notifyDataSetChanged() on
        // it.
        setRecyclerView(recycler_comment, itemList);
        reset();
    }

    /**
     * Returns the list to its first-page state: it clears the items, tells the adapter at once so
     * removed rows are not drawn, clears the all-loaded flag, sets offset to 1 and requests page
     * one without a wait dialog. Every action that changes the data calls this, so the whole list
     * is fetched again rather than patched.
     */
    public void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMoreComment(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyDetailBean.CommentData> itemArrayList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupCommentAdapter(getActivity(), itemArrayList);
        // Row callbacks report an adapter position, and the handlers below use it directly as an
        // index into itemList.
        adapter.setOnGroupCommentClickListener(new OnGroupCommentClickListener() {
            @Override
            public void onZanClick(int position) {
                zanClick(position);
            }

            @Override
            public void onReplyClick(int position) {
                replyClick(position);
            }

            @Override
            public void onOptionClick(int position) {
                optionClick(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the reply screen with the selected comment and the group id; onActivityResult reloads
     * the list when that screen comes back with result code 3000.
     */
    private void replyClick(int position) {
        GalaxyDetailBean.CommentData commentData = itemList.get(position);
        Intent intent = new Intent(getActivity(), GroupCommentReplyActivity.class);
        // The Intent extra overloads accept only Serializable or Parcelable objects, so
        // CommentData must be one of these for this to compile.
        intent.putExtra("commentData", commentData);
        intent.putExtra("group_id", groupFlameActivity.group_id);
        startActivityForResult(intent, 3000);
    }

    private void optionClick(int position) {
        // The popup is anchored to the root background view, so where it appears depends on the
        // whole screen and not on the tapped row.
        showOptionPop(fragmentView.findViewById(R.id.custom_id_app_background), position);
    }



    private void zanClick(int position) {
        GalaxyDetailBean.CommentData commentData = itemList.get(position);
        doZan(commentData.id);
    }

    /**
     * Sends a like for the comment. A "200" code reloads the whole list so the new count comes
     * from the server; any other code shows the server message, and network errors are ignored.
     */
    private void doZan(final String commentId) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupFlameActivity.group_id);
        // The parameter key is commet_id; changing its spelling changes what the server receives.
        params.put("commet_id", commentId);
        gsonRequestHelper.sendPOSTRequest("http://api.example/api/contact/createGroupCommetPraise", BaseBean.class, params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (null != baseBean) {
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
     * Returns early while the popup is open, so repeated taps do not stack windows. A new window
     * is built on each call; being focusable with a non-null background lets an outside touch or
     * the back key dismiss it. With BOTTOM|LEFT gravity the y offset counts upward from the bottom
     * edge, so an anchor whose top is at 72 px gives y = -72 and moves the popup down by that
     * amount.
     */
    private void showOptionPop(View view, int position) {
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_group_comment_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupOptionWindow.setFocusable(true);
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupOptionWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setOptionButtonListeners(layout, position);
    }

    /**
     * The comment is captured when the popup opens, so both actions apply to that comment. The
     * single action button deletes when the comment's user_id matches the logged-in id and
     * otherwise opens the feedback screen to report it; the same test runs again at click time.
     */
    private void setOptionButtonListeners(RelativeLayout layout, int position) {
        final GalaxyDetailBean.CommentData commentData = itemList.get(position);
        TextView text_cancel = layout.findViewById(R.id.text_cancel);
        TextView text_comment_option_1 = layout.findViewById(R.id.text_comment_option_1);
        if (commentData.user_id.equals(SPHelper.getLoginUserId())) {
            text_comment_option_1.setText("删除留言");
        } else {
            text_comment_option_1.setText("举报");
        }
        text_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });
        text_comment_option_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                if (commentData.user_id.equals(SPHelper.getLoginUserId())) {
                    deleteNotice(commentData.id);
                } else {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Asks for confirmation in a dialog that an outside tap cannot dismiss; only its delete button
     * goes on to the server call.
     */
    private void deleteNotice(final String commet_id) {
        CancelNoticeDialog builder = new CancelNoticeDialog(this.getActivity(),
                "确定删除该条留言吗？", R.style.dialog);
        builder.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {

            @Override
            public void onDeleteClick() {
                deleteComment(commet_id);
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.show();
        builder.setDeleteContent("删除");
    }

    /**
     * Deletes the comment. As in doZan, a "200" code reloads everything from page one, any other
     * code shows the server message, and network errors change nothing.
     */
    private void deleteComment(String commet_id) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", groupFlameActivity.group_id);
        params.put("commet_id", commet_id);
        gsonRequestHelper.sendPOSTRequest("http://api.example/api/contact/deleteGroupCommet", BaseBean.class, params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (null != baseBean) {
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
     * Requests the page at offset with the current order and limit, all sent as strings, and on
     * success appends that page to itemList. A page shorter than limit marks the list complete.
     * With limit 20, pages of 20, 20 and then 7 leave offset at 4 and isHasLoadedAll true. If
     * exactly 40 items exist, the third page is empty; it also marks the list complete and adds
     * nothing.
     */
    private void getMoreComment(boolean isShowWaitDialog) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map params = new HashMap<String, String>();
        params.put("group_id", groupFlameActivity.group_id);
        params.put("order", "" + order);
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        gsonRequestHelper.sendPOSTRequest("http://api.example/api/contact/getGroupCommet", GroupCommentBean.class, params, isShowWaitDialog, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupCommentBean groupCommentBean = (GroupCommentBean) response;
                    if (null != groupCommentBean) {
                        if (groupCommentBean.code.equals("200")) {

                            List<GalaxyDetailBean.CommentData> list = groupCommentBean.data;

                            if (list.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }

                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // offset advances only after a successful page, so a failed or non-200
                            // request asks for the same page next time.
                            offset++;

                            // Both indicators are stopped whatever started the request, because
                            // pull refresh and load-more share this handler.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // With no items at all, the empty-state view replaces the list and the
                            // sort control is hidden. The refresh layout is then gone, so
                            // pull-to-refresh is unavailable until something else calls reset().
                            if (itemList.size() == 0) {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                fragmentView.findViewById(R.id.layout_comments_sort).setVisibility(View.GONE);
                            } else {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                fragmentView.findViewById(R.id.layout_comments_sort).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-200 reply keeps whatever is already shown; the empty state
                            // appears only if nothing had been loaded before.
                            ToastUtils.showText(getActivity(), groupCommentBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            if (itemList.size() == 0) {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                fragmentView.findViewById(R.id.layout_comments_sort).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network failure only the indicators stop; the list, offset and the
                // empty-state views stay as they were.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }






    /**
     * Shows the sort menu below the sort control, aligned to its right edge, unless the menu is
     * already open. The window is rebuilt on each opening, so its checkmarks match the current
     * order.
     */
    private void showSortGalaxyPop(View view) {
        if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
            return;
        }
        final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_group_sort, null);
        sortPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopupWindow.setFocusable(true);
        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        sortPopupWindow.showAsDropDown(view, 0, 0, Gravity.RIGHT);

        setSortButtonListeners(layout);
    }

    /**
     * Theme tags 0 and 1 choose the menu background; any other value leaves the layout's own
     * background.
     */
    private void setSortButtonListeners(RelativeLayout layout) {
        LinearLayout layout_group_sort = layout.findViewById(R.id.layout_group_sort);
        RelativeLayout layout_sort_create_time = layout.findViewById(R.id.layout_sort_create_time);
        RelativeLayout layout_sort_comment_time = layout.findViewById(R.id.layout_sort_comment_time);
        RelativeLayout layout_sort_hot = layout.findViewById(R.id.layout_sort_hot);

        final ImageView image_sort_create_time = layout.findViewById(R.id.image_sort_create_time);
        final ImageView image_sort_comment_time = layout.findViewById(R.id.image_sort_comment_time);
        final ImageView image_sort_hot = layout.findViewById(R.id.image_sort_hot);

        if (SPHelper.getThemeTag() == 0) {
            layout_group_sort.setBackgroundResource(R.drawable.button_all_round_group_bg_282d3e_6dp);
        } else if (SPHelper.getThemeTag() == 1) {
            layout_group_sort.setBackgroundResource(R.drawable.button_all_round_group_bg_553828_6dp);
        }

        // order: 1 = by publish time, 2 = by comment time, 3 = by popularity
        if (order == 1) {
            image_sort_create_time.setVisibility(View.VISIBLE);
            image_sort_comment_time.setVisibility(View.INVISIBLE);
            image_sort_hot.setVisibility(View.INVISIBLE);
        } else if (order == 2) {
            image_sort_create_time.setVisibility(View.INVISIBLE);
            image_sort_comment_time.setVisibility(View.VISIBLE);
            image_sort_hot.setVisibility(View.INVISIBLE);
        } else if (order == 3) {
            image_sort_create_time.setVisibility(View.INVISIBLE);
            image_sort_comment_time.setVisibility(View.INVISIBLE);
            image_sort_hot.setVisibility(View.VISIBLE);
        }

        // Each option closes the menu, stores its order value, updates the checkmarks and the
        // label, and then reloads from page one so the new order applies from the first page.
        layout_sort_create_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPopupWindow.dismiss();
                order = 1;
                image_sort_create_time.setVisibility(View.VISIBLE);
                image_sort_comment_time.setVisibility(View.INVISIBLE);
                image_sort_hot.setVisibility(View.INVISIBLE);
                text_sort_info.setText("按发布时间");
                reset();
            }
        });
        layout_sort_comment_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPopupWindow.dismiss();
                order = 2;
                image_sort_create_time.setVisibility(View.INVISIBLE);
                image_sort_comment_time.setVisibility(View.VISIBLE);
                image_sort_hot.setVisibility(View.INVISIBLE);
                text_sort_info.setText("按评论时间");
                reset();
            }
        });
        layout_sort_hot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPopupWindow.dismiss();
                order = 3;
                image_sort_create_time.setVisibility(View.INVISIBLE);
                image_sort_comment_time.setVisibility(View.INVISIBLE);
                image_sort_hot.setVisibility(View.VISIBLE);
                text_sort_info.setText("按热度");
                reset();
            }
        });
    }


    /**
     * Passes a theme change on to the adapter; the null check covers calls made before
     * onCreateView has built it.
     */
    @Override
    public void notifyByThemeChanged() {

        if (null != adapter) {
            adapter.notifyByThemeChanged();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the three views registered in initView use this listener; any other id falls
        // through with no action.
        switch (id) {
            case R.id.layout_comments_back:
                back();
                break;
            case R.id.layout_comments_sort:
                sort();
                break;
            case R.id.layout_detail_bottom:
                comment();
                break;
        }
    }

    private void comment() {
        // Sending a new comment is left to the host activity.
        groupFlameActivity.doSend();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads when a started screen returns result code 3000; the request code is not checked.
        if (resultCode == 3000) {

            reset();
        }
    }

    private void back() {
        // Going back is left to the host activity.
        groupFlameActivity.backToFlame();
    }


    private void sort() {
        // The sort control itself is the anchor for the sort popup.
        showSortGalaxyPop(fragmentView.findViewById(R.id.layout_comments_sort));
    }
}
