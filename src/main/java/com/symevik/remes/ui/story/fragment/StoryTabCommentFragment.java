/*
 * Shows the comment list for the story held by the hosting StoryDetailNewActivity. It loads the
 * list when the view is built and reloads it after a successful delete. One list, commentList, is
 * handed to the adapter, and every successful response changes that list and then calls
 * notifyDataSetChanged. Tapping a row opens the comment detail screen, and the like button toggles
 * a praise on the server and adjusts the local count. The option button opens a bottom popup that
 * offers delete with confirmation for the logged-in user's own comments, or report for anyone
 * else's. Several methods cast getActivity() to StoryDetailNewActivity, so that must be the host.
 */
package com.symevik.remes.ui.story.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.interfaces.OnCommentOptionClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.ui.story.StoryCommentDetailActivity;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.ui.story.adapter.StoryCommentAdapterNew;
import com.symevik.remes.ui.story.bean.StoryCommentListBean;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银河英雄传故事细节评论
 */
public class StoryTabCommentFragment extends BaseFragment {

    private RecyclerView recycler_comment;
    /**
     * The same instance is passed to the adapter in setRecyclerView. It is cleared and refilled in
     * place and never reassigned, so positions reported by the adapter index into this list.
     */
    private List<StoryCommentListBean.StoryCommentData> commentList = new ArrayList<>();

    private StoryCommentAdapterNew adapter;

    private View fragmentView;

    /**
     * Holds the most recently created options popup. showOptionPop checks it so a second popup is
     * not opened while one is showing, and the popup's buttons dismiss it.
     */
    private PopupWindow popupOptionWindow;


    public static StoryTabCommentFragment newInstance() {
        StoryTabCommentFragment fragment = new StoryTabCommentFragment();
        return fragment;
    }


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.story_front_tab_comment_view, container, false);
        // initViews looks up children of fragmentView, so the layout must be inflated and stored
        // first.
        initViews();
        return fragmentView;
    }

    private void initViews() {
        recycler_comment = fragmentView.findViewById(R.id.recycler_comment);
        // This must run before getMoreComment, because the response handler calls
        // notifyDataSetChanged on the adapter field that setRecyclerView assigns.
        setRecyclerView(recycler_comment, commentList);

        // If the host has no story data yet, no request is made and neither the list nor the
        // no-data layout is toggled.
        StoryDetailBean.StoryDetailData storyDetailData = ((StoryDetailNewActivity) getActivity()).storyDetailData;
        if (storyDetailData != null) {
            getMoreComment(storyDetailData.id);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onLazyLoad() {

    }


    /**
     * Requests up to 100 comments in one call with offset "1" and replaces the whole list with the
     * result. It is also called from deleteComment to refresh after a delete. Errors are ignored,
     * and any response code other than "200" only shows the server message, leaving the current
     * list as it was.
     */
    public void getMoreComment(String story_id) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("story_id", story_id);
        params.put("offset", "1");
        params.put("limit", "100");
        requestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/getMoreCommet", StoryCommentListBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    StoryCommentListBean listBean = (StoryCommentListBean) response;
                    if (listBean != null) {
                        if (listBean.code.equals("200")) {
                            List<StoryCommentListBean.StoryCommentData> news = listBean.data;

                            // Clearing before addAll makes a reload replace the rows rather than
                            // append to them.
                            commentList.clear();
                            commentList.addAll(news);
                            adapter.notifyDataSetChanged();

                            // Switches between the no-data layout and the list. For example,
                            // deleting the only comment triggers a reload that returns an empty
                            // list, so the list is hidden and layout_no_data is shown.
                            if (commentList.size() == 0) {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                recycler_comment.setVisibility(View.GONE);
                            } else {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                recycler_comment.setVisibility(View.VISIBLE);
                            }


                        } else {
                            ToastUtils.showText(getActivity(), listBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });


    }


    private void setRecyclerView(RecyclerView recyclerView, final List<StoryCommentListBean.StoryCommentData> itemList) {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter callbacks receive positions into itemList, which is the same object as
        // commentList.
        adapter = new StoryCommentAdapterNew(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击进去详情
                Intent i = new Intent(getActivity(), StoryCommentDetailActivity.class);
                // The tapped comment is passed as a Serializable extra, together with the host's
                // story data, for the detail screen.
                i.putExtra("commentData", (Serializable) itemList.get(position));
                i.putExtra("storyDetailData", ((StoryDetailNewActivity)getActivity()).storyDetailData);
                startActivity(i);
            }
        });
        // The "share" callback opens the options popup (delete or report); no share action is
        // performed here.
        adapter.setOnCommentOptionClickListener(new OnCommentOptionClickListener() {
            @Override
            public void onCommentZanClick(int position) {
                //赞
                doZan(position);
            }

            @Override
            public void onCommentShareClick(int position) {
                optionClick(position);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    private void optionClick(int position) {
        // The popup's vertical offset is computed from the layout_comment view, not from the
        // tapped row.
        showOptionPop(fragmentView.findViewById(R.id.layout_comment), position);
    }


    /**
     * 显示更多操作
     */
    private void showOptionPop(View view, final int position) {
        // A tap while the popup is already visible is ignored.
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }

        //加载布局管理器
        LayoutInflater inflater = getLayoutInflater();
        //引入弹窗布局
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.pop_group_comment_option, null);
        //实例化popupWindow
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //popuowindow获得焦点
        popupOptionWindow.setFocusable(true);
        // A non-null background combined with setFocusable(true) lets the popup close on outside
        // touches and back presses on older platform versions.
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);

        int[] pos = new int[2];
        view.getLocationOnScreen(pos);

        // With BOTTOM gravity the y offset is measured from the bottom edge. Here it is the
        // negated screen top of the anchor, read into pos[1]; for example, an anchor whose top is
        // at 600 px gives an offset of -600.
        popupOptionWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -pos[1]);

        // The buttons are wired after the popup is shown, and they use the same inflated layout.
        setOptionButtonListeners(layout, position);
    }

    private void setOptionButtonListeners(RelativeLayout layout, int position) {
        // The comment is captured when the popup opens, so the buttons act on that comment even if
        // the list is reloaded while the popup is open.
        final StoryCommentListBean.StoryCommentData data = commentList.get(position);

        TextView text_cancel = layout.findViewById(R.id.text_cancel);
        TextView text_1 = layout.findViewById(R.id.text_comment_option_1);
        // Ownership is decided by comparing the comment's user_id with the stored login user id.
        // The click handler repeats the same test, so the label always matches the action.
        if (data.user_id.equals(SPHelper.getLoginUserId())) {
            //自己的留言可以删除
            text_1.setText("删除留言");
        } else {
            text_1.setText("举报");
        }


        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });
        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before acting so it does not sit over the dialog or the
                // next screen.
                popupOptionWindow.dismiss();

                if (data.user_id.equals(SPHelper.getLoginUserId())) {
                    //删除自己的留言
                    deleteNotice(data.id);
                } else {
                    //举报
                    Intent i2 = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(i2);
                }
            }
        });
    }


    private void deleteNotice(final String commet_id) {
        // Nothing is deleted unless the user confirms in the dialog; cancelling leaves the comment
        // untouched.
        CancelNoticeDialog dialog = new CancelNoticeDialog(getActivity(),
                "确定删除该条留言吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteComment(commet_id);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("删除");
    }

    /**
     * Sends a delete request with scene "delete" and the comment id. On code "200" it reloads the
     * whole list through getMoreComment instead of removing one row, so positions and the empty
     * state are recomputed. getActivity() is null-checked because the response can arrive after
     * the fragment has been detached.
     */
    private void deleteComment(String commet_id) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("scene", "delete");
        params.put("param_id", commet_id);
        requestHelper.sendPOSTRequest("http://api.storyapp.example/api/comment", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            if (getActivity() != null) {
                                getMoreComment(((StoryDetailNewActivity) getActivity()).storyDetailData.id);
                            }
                        } else {
                            if (getActivity() != null) {
                                ToastUtils.showText(getActivity(), baseBean.msg);
                            }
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

    }


    //执行赞
    private void doZan(final int position) {
        //点赞
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        // The story id comes from the host's story_id field, not from storyDetailData.id, which
        // the other requests use.
        params.put("story_id", ((StoryDetailNewActivity) getActivity()).story_id);
        // The position is read when the like is tapped. The callback reads it again, so it must
        // still point to the same comment when the response arrives.
        params.put("commet_id", commentList.get(position).id);
        requestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/createCommetPraise", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // The same request serves as both like and unlike, and the local state
                            // is flipped from its current value. For example, is_praise "0" with
                            // praise_counts "4" becomes "1" and "5". praise_counts must be a
                            // decimal integer string, or Integer.parseInt throws.
                            if (commentList.get(position).is_praise.equals("1")) {
                                //自己已经赞过，执行取消赞
                                commentList.get(position).is_praise = "0";
                                int zan_count = Integer.parseInt(commentList.get(position).praise_counts);
                                commentList.get(position).praise_counts = String.valueOf(zan_count - 1);
                                adapter.notifyDataSetChanged();
                            } else {
                                commentList.get(position).is_praise = "1";
                                int zan_count = Integer.parseInt(commentList.get(position).praise_counts);
                                commentList.get(position).praise_counts = String.valueOf(zan_count + 1);
                                adapter.notifyDataSetChanged();

                            }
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
}
