/*
 * Shows one group comment with its replies and lets the user praise, reply to, delete or report
 * the comment or any reply. initView fills the header from the Intent's "commentData" and
 * "group_id" extras, binds the reply list to the adapter and loads it with getReplyInfo, which
 * refills that list whenever a reply changes. Every server call posts group_id plus a commet_id,
 * and successful changes set GroupCommentsFragment.isRefresh so the comment list can reload. One
 * options popup serves both the header, as position -1, and each reply row, by its position; that
 * -1 marker runs through showOptionPop, setOptionButtonListeners, deleteNotice and deleteComment.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.interfaces.OnGroupCommentClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupCommentReplyAdapter2;
import com.symevik.remes.ui.friend.fragment.GroupCommentsFragment;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCommentReplyActivity extends BaseActivity {

    private GroupCommentReplyAdapter2 adapter;
    /**
     * The adapter is built over this same list instance, so it is refilled in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old data. Positions
     * from the adapter callbacks index into this list.
     */
    private List<GalaxyDetailBean.ReplyData> itemList = new ArrayList<>();
    /**
     * Header comment from the Intent; its is_praise and praise_count are rewritten locally after a
     * successful praise toggle so the header stays in step without a reload.
     */
    private GalaxyDetailBean.CommentData commentData;
    private ImageView image_group_comment_good,image_avatar;
    private TextView text_group_comment_good_number,text_group_comment_number;
    private TextView text_comment_name,text_date,text_comment_content,text_reply_number;
    /**
     * Sent as group_id with every request this screen makes.
     */
    private String group_id;  //圈子id
    private RecyclerView recycler_reply;

    /**
     * Kept so showOptionPop can refuse to stack a second popup and so the option buttons can
     * dismiss it.
     */
    private PopupWindow popupOptionWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_comment_reply);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        commentData = (GalaxyDetailBean.CommentData) getIntent().getSerializableExtra("commentData");
        group_id = getIntent().getStringExtra("group_id");
        image_group_comment_good = findViewById(R.id.image_group_comment_good);
        text_group_comment_good_number = findViewById(R.id.text_group_comment_good_number);
        text_group_comment_number = findViewById(R.id.text_group_comment_number);
        image_avatar = findViewById(R.id.image_avatar);
        text_comment_name = findViewById(R.id.text_comment_name);
        text_date = findViewById(R.id.text_date);
        text_comment_content = findViewById(R.id.text_comment_content);
        text_reply_number = findViewById(R.id.text_reply_number);
        // Header views and the avatar click are only set up when the extra is present.
        if (commentData != null){
            ImageLoader.getInstance().displayImage(commentData.user_avatr,image_avatar, RemesApp.options);
            text_comment_name.setText(commentData.user_name);
            text_date.setText(TimeUtil.getTimeFormatText(commentData.created_at));
            text_comment_content.setText(commentData.content);
            text_group_comment_good_number.setText(commentData.praise_count);
            text_group_comment_number.setText(commentData.commet_reply_count);
            // "1" marks the comment as praised by the current user; doZan flips it between "1" and
            // "2".
            if (commentData.is_praise.equals("1")) {
                image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_sel);
            } else {
                image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon);
            }

            image_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupCommentReplyActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("userId",commentData.user_id);
                    // Opens the profile with a shared-element animation of the avatar under the
                    // transition name "centerAvatar".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GroupCommentReplyActivity.this, image_avatar, "centerAvatar");
                    startActivity(intent, options.toBundle());
                }
            });
        }

        recycler_reply = findViewById(R.id.recycler_reply);
        // The adapter must exist before getReplyInfo runs, because its response handler calls
        // adapter.notifyDataSetChanged.
        setRecyclerView(recycler_reply,itemList);
        getReplyInfo();

    }

    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyDetailBean.ReplyData> itemList)
    {
        // Fixed size means content changes do not make the RecyclerView re-measure itself; nested
        // scrolling is also turned off for it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupCommentReplyAdapter2(this, itemList);
        adapter.setOnGroupCommentClickListener(new OnGroupCommentClickListener() {
            @Override
            public void onZanClick(int position) {
                // Praises the reply at this list position.
                zanClick(position);
            }

            @Override
            public void onReplyClick(int position) {

            }

            @Override
            public void onOptionClick(int position) {
                // Opens the options popup for the reply at this position.
                optionClick(position);
            }

        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads every reply in one request, with offset "1" and limit "1000" sent as strings. On code
     * "200" the list is replaced and the count and empty state refreshed; any other code shows the
     * server's msg. It is called on start, after praising or deleting a reply and after the reply
     * screen returns.
     */
    private void getReplyInfo(){
        GsonRequestHelper mGsonRequest = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("commet_id", commentData.id);
        params.put("offset", "1");
        params.put("limit", "1000");
        mGsonRequest.sendPOSTRequest("http://app-server.example/api/contact/getGroupCommetReply", GalaxyDetailBean.ReplyListBean.class, params, true, null);
        mGsonRequest.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    GalaxyDetailBean.ReplyListBean bean = (GalaxyDetailBean.ReplyListBean) obj;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            itemList.clear();
                            itemList.addAll(bean.data);
                            adapter.notifyDataSetChanged();
                            // The count is the number of replies actually returned, so three
                            // replies put 3 inside the brackets.
                            text_reply_number.setText("回复  （" + itemList.size() + "）");
                            // Swaps between the empty placeholder and the list so only one of them
                            // is visible.
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                recycler_reply.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                recycler_reply.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(GroupCommentReplyActivity.this, bean.msg);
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
     * Toggles praise on the header comment; the View parameter gives it the shape of a click
     * handler. The server answer is not read for the new state: on code "200" the local state is
     * flipped. With is_praise "1" and praise_count "5" it shows the plain icon, "4", and stores
     * "2" and "4"; otherwise "5" becomes "6" with the selected icon.
     */
    public void doZan(View view) {
        GsonRequestHelper mGsonRequest = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("commet_id", commentData.id);
        mGsonRequest.sendPOSTRequest("http://app-server.example/api/contact/createGroupCommetPraise", BaseBean.class, params, false, null);
        mGsonRequest.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean bean = (BaseBean) obj;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            // Static flag telling GroupCommentsFragment its data is stale.
                            GroupCommentsFragment.isRefresh = true;
                            if (commentData.is_praise.equals("1")) {
                                image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon);
                                // praise_count is held as a string, so it is parsed before the
                                // count is adjusted.
                                int praise_number = Integer.parseInt(commentData.praise_count);
                                text_group_comment_good_number.setText(String.valueOf(praise_number - 1));
                                commentData.is_praise = "2";
                                commentData.praise_count = String.valueOf(praise_number - 1);
                            } else {
                                image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_sel);
                                int praise_number = Integer.parseInt(commentData.praise_count);
                                text_group_comment_good_number.setText(String.valueOf(praise_number + 1));
                                commentData.is_praise = "1";
                                commentData.praise_count = String.valueOf(praise_number + 1);
                            }
                        } else {
                            ToastUtils.showText(GroupCommentReplyActivity.this, bean.msg);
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
     * Same praise endpoint, but for a reply by its id; instead of adjusting counts locally it
     * reloads the whole reply list on success.
     */
    private void doZan(String commet_id) {
        GsonRequestHelper mGsonRequest = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("commet_id", commet_id);
        mGsonRequest.sendPOSTRequest("http://app-server.example/api/contact/createGroupCommetPraise", BaseBean.class, params, false, null);
        mGsonRequest.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean bean = (BaseBean) obj;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            getReplyInfo();
                        } else {
                            ToastUtils.showText(GroupCommentReplyActivity.this, bean.msg);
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
     * Opens the reply editor for this comment with request code 3000.
     */
    public void reply(View view){
        Intent intent = new Intent(this,GroupCommentActivity.class);
        intent.putExtra("group_id", group_id);
        intent.putExtra("comment_id", commentData.id);
        startActivityForResult(intent,3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 3000 means a reply was posted, so both this list and the comment list
        // are refreshed.
        if (resultCode == 3000){
            GroupCommentsFragment.isRefresh = true;
            getReplyInfo();
        }
    }

    private void zanClick(int position){
        // The position comes from the adapter and is read against the current list contents.
        GalaxyDetailBean.ReplyData replyData = itemList.get(position);
        doZan(replyData.id);
    }

    private void optionClick(int position){
        // Anchored on the screen background view, with the reply's position.
        showOptionPop(findViewById(R.id.custom_id_app_background), position);
    }

    public void back(View view) {
        finish();
    }

    public void option(View view) {
        // -1 selects the header comment rather than a reply.
        showOptionPop(findViewById(R.id.custom_id_app_background), -1);
    }

    /**
     * Inflates a fresh popup each time, dims the activity window to alpha 0.4 while it is open and
     * restores alpha 1 on dismiss. A second call while the popup is showing does nothing.
     */
    private void showOptionPop(View view, final int position) {
        if (popupOptionWindow!=null&&popupOptionWindow.isShowing()) {
            return;
        }
        RelativeLayout popView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_group_comment_option, null);
        popupOptionWindow = new PopupWindow(popView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        final WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 0.4f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(params);
        popupOptionWindow.setFocusable(true);
        // A background together with focusable lets touches outside the popup dismiss it.
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The y offset is the negative of the anchor's top on screen; an anchor whose top is at 72
        // px gives -72.
        popupOptionWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        // Listeners are attached after showing, and they capture position for the later delete.
        setOptionButtonListeners(popView, position);
        popupOptionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Restores full opacity once the popup closes, whichever way it was closed.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Labels the single action button as delete or report and wires it. Delete is offered when the
     * current user owns the target, or owns the header comment, so the comment's owner may delete
     * anyone's reply. Otherwise the button opens FeedbackActivity.
     */
    private void setOptionButtonListeners(RelativeLayout popView, final int position) {
        TextView text_cancel = popView.findViewById(R.id.text_cancel);
        TextView text_comment_option_1 = popView.findViewById(R.id.text_comment_option_1);
        // Target owner: the reply's user for a row position, the header comment's user for -1.
        final String ownerId = position != -1 ? itemList.get(position).user_id : commentData.user_id;
        if (ownerId.equals(SPHelper.getLoginUserId()) || commentData.user_id.equals(SPHelper.getLoginUserId())){
            text_comment_option_1.setText("删除留言");
        }else {
            text_comment_option_1.setText("举报");
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });

        text_comment_option_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // The same ownership test as the label, so the action always matches the text
                // shown.
                if (ownerId.equals(SPHelper.getLoginUserId()) || commentData.user_id.equals(SPHelper.getLoginUserId())){
                    deleteNotice(position);
                }else {
                    Intent intent = new Intent(GroupCommentReplyActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Asks for confirmation before deleting; the dialog cannot be closed by touching outside it,
     * and its delete button text is set after it is shown.
     */
    private void deleteNotice(final int position){
        final CancelNoticeDialog dialog = new CancelNoticeDialog(this,"确定删除该条留言吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                dialog.dismiss();
                // A row position deletes that reply; -1 deletes the header comment itself.
                if (position != -1){
                    GalaxyDetailBean.ReplyData replyData = itemList.get(position);
                    deleteComment(replyData.id,position);
                }else {
                    deleteComment(commentData.id,position);
                }

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("删除");
    }

    /**
     * One endpoint deletes both comments and replies by id. On success a deleted reply triggers a
     * reload, while deleting the header comment closes the screen, since nothing is left to show.
     */
    private void deleteComment(String comment_id, final int position){
        GsonRequestHelper mGsonRequest = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("commet_id", comment_id);
        mGsonRequest.sendPOSTRequest("http://app-server.example/api/contact/deleteGroupCommet", BaseBean.class, params, false, null);
        mGsonRequest.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean bean = (BaseBean) obj;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            GroupCommentsFragment.isRefresh = true;
                            if (position != -1){
                                getReplyInfo();
                            }else {
                                finish();
                            }
                        } else {
                            ToastUtils.showText(GroupCommentReplyActivity.this, bean.msg);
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
     * Re-applies the current theme's attributes to the background, title bar, bottom bar and
     * comment background whenever the theme changes.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mResHelper = MarioResourceHelper.getInstance(getContext());

        mResHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);

        mResHelper.setBackgroundColorByAttr(findViewById(R.id.title_mini_bg), R.attr.custom_attr_star_detail_mini_title_bg);
        mResHelper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);
        mResHelper.setBackgroundColorByAttr(findViewById(R.id.view_story_comment_bg), R.attr.custom_attr_round_bg_4);
    }
}
