/*
 * Shows one top-level comment on a story post, lists its replies, and lets the user reply, like,
 * sort, share, delete or report it. initView reads the intent extras and picks one of two paths:
 * render the passed-in commentData directly, or fetch the post (getStoryDetail) and then the
 * comment (getCommentDetail) before rendering. setCommentData then always triggers
 * getCommentReply, which refills the shared commentList that the adapter was built on. The fields
 * scene, selectCommentId and order are shared between the keyboard listener, the reply handlers
 * and the sort popup, and they decide where each reply is posted and how the list is sorted.
 * Successful changes set the static StoryDetailNewActivity.isCommentOption flag.
 */
package com.symevik.remes.ui.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.interfaces.OnGroupCommentClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.fragment.SoftKeyBoardListener;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.ui.story.adapter.StoryDetailCommentAdapter;
import com.symevik.remes.ui.story.bean.StoryCommentListBean;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.ui.story.bean.StoryDetailCommentListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 星球信息主贴评论详情
 */

public class StoryCommentDetailActivity extends BaseActivity {

    /**
     * Taken from the intent extra. When both this and story_id are non-empty, the post and comment
     * are fetched from the server instead of taken from extras, and share_url uses this id in
     * place of commentData.id.
     */
    public String comment_id;
    /**
     * The post this comment belongs to. It supplies the id for liking the main comment and the
     * title, content and img_url for every share target, so those actions need it set, either from
     * the extra or from getStoryDetail.
     */
    public StoryDetailBean.StoryDetailData storyDetailData;
    /**
     * The main comment being shown. Its comment_num, praise_counts and is_praise are numeric or
     * flag strings that this screen edits in place after successful server calls, so the views and
     * this object stay in step.
     */
    public StoryCommentListBean.StoryCommentData commentData;
    public String story_id;

    private ImageView image;
    private TextView text_name;//名字
    private TextView text_date;//时间
    private TextView text_content;//内容
    private TextView text_sort_info;
    private TextView text_all_comment_num;
    private ImageView image_option;
    private RecyclerView recycler_comment;
    private StoryDetailCommentAdapter adapter;
    /**
     * The one list instance handed to the adapter in setRecyclerView. getCommentReply clears and
     * refills it rather than assigning a new list, and positions from adapter callbacks index into
     * it.
     */
    private List<StoryCommentListBean.SubCommentData> commentList = new ArrayList<>();
    private ImageView image_bottom_zan;
    private TextView text_bottom_zan_number;
    private TextView text_bottom_comment_number;
    private EditText edit_comment;//底部编辑框
    private SoftKeyBoardListener softKeyBoardListener;
    /**
     * Set only by the soft keyboard listener. replyClick reads it to decide whether to toggle the
     * keyboard open.
     */
    private boolean isKeyboardShown = false;//键盘是否弹出。
    /**
     * Either "article_comment" (a reply to the main comment, param_id = commentData.id) or
     * "comment_comment" (a reply to a reply, param_id = selectCommentId). replyClick sets the
     * second value and keyBoardHide resets it to the first.
     */
    public String scene = "article_comment";
    /**
     * Id of the reply chosen in replyClick. It is read only while scene is "comment_comment".
     */
    private String selectCommentId = "";
    private PopupWindow sortPopupWindow;
    /**
     * Maps to the server sort key: 1 sends "create_at" and 2 sends "praise_num". Every refetch of
     * replies reads it, so the chosen order survives new replies.
     */
    private int order = 2;//排序 1按时间 2按热门  默认按热门
    /**
     * Built once in initView. It is used by the WeChat, QQ, Weibo and copy-link share actions.
     */
    public String share_url;
    private PopupWindow popupShareWindow;
    private Tencent mTencent;
    private WbShareHandler shareHandler;
    /**
     * Receives the Weibo share result that onActivityResult forwards through
     * shareHandler.doResultIntent.
     */
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();//微博分享结果响应类
    /**
     * Shared by the QQ share call and the QQ branch of onActivityResult.
     */
    private BaseUiListener uiListener = new BaseUiListener();
    private PopupWindow popupOptionWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_comment_detail);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        // Creates the Tencent client that the QQ share button and onActivityResult use.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The Weibo SDK is installed before the share handler is created and registered. The
        // handler's progress colour is the same orange used for a liked count.
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        // Both extras are optional. commentData must be present when comment_id is empty, because
        // the share_url branch below and setCommentData read it.
        commentData = (StoryCommentListBean.StoryCommentData) getIntent().getSerializableExtra("commentData");
        storyDetailData = (StoryDetailBean.StoryDetailData) getIntent().getSerializableExtra("storyDetailData");
        story_id = getIntent().getStringExtra("story_id");
        comment_id = getIntent().getStringExtra("comment_id");

        // Example: with comment_id "42", the link carries story_id=42 and the user's nickname.
        // Without comment_id, commentData.id takes its place.
        if(!TextUtils.isEmpty(comment_id)) {
            share_url = "http://share.storyapp.example/#/storyFX?story_id="+ comment_id +"&user_name="+ SPHelper.getNickname();
        } else {
            share_url = "http://share.storyapp.example/#/storyFX?story_id="+ commentData.id +"&user_name="+ SPHelper.getNickname();
        }

        image = (ImageView) findViewById(R.id.image);
        image_option = (ImageView) findViewById(R.id.image_option);
        text_name = (TextView) findViewById(R.id.text_name);
        text_date = (TextView) findViewById(R.id.text_date);
        text_content = (TextView) findViewById(R.id.text_content);
        text_sort_info = (TextView) findViewById(R.id.text_sort_info);
        text_all_comment_num = (TextView) findViewById(R.id.text_all_comment_num);

        // Theme tag 0 selects the default arrow icon, and any other tag selects the warm variant.
        if(SPHelper.getThemeTag() == 0) {
            image_option.setImageResource(R.mipmap.arrow_gray_down);
        } else {
            image_option.setImageResource(R.mipmap.arrow_gray_down_warm);
        }

        image_bottom_zan = (ImageView) findViewById(R.id.image_bottom_zan);
        text_bottom_zan_number = (TextView) findViewById(R.id.text_bottom_zan_number);
        text_bottom_comment_number = (TextView) findViewById(R.id.text_bottom_comment_number);
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        // Together these settings let the input wrap onto as many lines as needed while the
        // keyboard still shows a Send action instead of a newline key.
        edit_comment.setSingleLine(false);
        edit_comment.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        edit_comment.setHorizontallyScrolling(false);
        edit_comment.setMaxLines(Integer.MAX_VALUE);
        edit_comment.setImeOptions(EditorInfo.IME_ACTION_SEND);
        edit_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Send action is handled. Returning false for other actions leaves them
                // to the default handling, while returning true below consumes Send even when the
                // text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = edit_comment.getText().toString();
                    if(!TextUtils.isEmpty(content)) {
                        //评论
                        if(scene.equals("comment_comment")) {
                            sendAction(content, scene, selectCommentId);
                        } else {
                            sendAction(content, scene, commentData.id);
                        }
                        // The box is cleared right away, before the request finishes. sendAction's
                        // onError puts the text back if the box is still empty.
                        hideSoftKeyword();
                        edit_comment.setText("");
                    } else {
                        ToastUtils.showText(StoryCommentDetailActivity.this, "请输入回复内容");
                    }
                    return true;
                }
                return false;
            }
        });

        // The keyboard listener must be registered before any reply can be typed, because it moves
        // the bottom bar and resets scene.
        setSoftKeyBoardListener();

        recycler_comment = (RecyclerView) findViewById(R.id.recycler_comment);
        // The adapter is created here, before any load path runs, because setCommentData and
        // getCommentReply use adapter and edit_comment.
        setRecyclerView(recycler_comment, commentList);

        // If either id is missing, the passed-in commentData is rendered directly. Only when both
        // ids exist does the two-step fetch of post and comment run.
        if(TextUtils.isEmpty(story_id) || TextUtils.isEmpty(comment_id)) {
            setCommentData();
        } else {
            getStoryDetail();
        }
    }

    /**
     * 根据story_id 获取星球信息主贴详情
     */
    private void getStoryDetail() {
        // Posts story_id. On code "200" it stores the post and chains into getCommentDetail, so
        // the comment is loaded only after the post. Other codes show the server's msg, and
        // network errors are ignored.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("story_id", story_id);
        String url = "http://api.storyapp.example/api/story/getDetail";
        mHelper.sendPOSTRequest(url, StoryDetailBean.class, params, false, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {

                if(response != null)  {
                    StoryDetailBean bean = (StoryDetailBean) response;
                    if(bean!=null){
                        if(bean.code.equals("200")) {
                            StoryDetailBean.StoryDetailData data = bean.data;
                            storyDetailData = data;
                            // Chaining here, rather than starting both requests together,
                            // guarantees storyDetailData is set before the comment is rendered.
                            getCommentDetail();
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }

        });
    }

    private void getCommentDetail() {
        // GETs the comment by comment_id. On code "200" it replaces commentData and renders it
        // through setCommentData, which also loads the replies.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);
        String url = "http://api.storyapp.example/api/story/commentDetail"+"?id="+ comment_id;
        mHelper.sendGETRequest(url, StoryCommentListBean.StoryCommentDetailData.class, true, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {

                if(response != null)  {
                    StoryCommentListBean.StoryCommentDetailData bean = (StoryCommentListBean.StoryCommentDetailData) response;
                    if(bean!=null){
                        if(bean.code.equals("200")) {
                            StoryCommentListBean.StoryCommentData data = bean.data;
                            commentData = data;
                            setCommentData();
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }

        });
    }

    //显示隐藏软键盘
    private void hideSoftKeyword() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so this closes the keyboard when it is open and
        // opens it when it is closed.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //注册键盘变化监听
    private void setSoftKeyBoardListener() {
        // The listener reports the keyboard height on show and hide. The bottom input bar is
        // lifted by exactly that height, and the statistics row is hidden while typing.
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow (int height) {
                isKeyboardShown = true;
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) findViewById(R.id.layout_detail_bottom).getLayoutParams();
                // Example: with a 700 px keyboard, the bottom bar gets a 700 px bottom margin so
                // it sits just above the keys.
                params1.bottomMargin = height;
                findViewById(R.id.layout_detail_bottom).setLayoutParams(params1);
                findViewById(R.id.layout_statistics).setVisibility(View.GONE);
                edit_comment.setFocusable(true);
                edit_comment.setFocusableInTouchMode(true);
                edit_comment.setCursorVisible(true);
                // Focus is forced onto the input so typed text goes to the reply box as soon as
                // the keyboard appears.
                edit_comment.requestFocus();
            }

            @Override
            public void keyBoardHide (int height) {
                isKeyboardShown = false;
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.layout_detail_bottom).getLayoutParams();
                // The margin goes back to 0 and the statistics row reappears once typing ends.
                params2.bottomMargin = 0;
                findViewById(R.id.layout_detail_bottom).setLayoutParams(params2);
                findViewById(R.id.layout_statistics).setVisibility(View.VISIBLE);
                //恢复类型、提示
                scene = "article_comment";
                edit_comment.setHint("回复 "+commentData.user_name);
            }
        });
    }

    /**
     * 发送回复
     * @param content
     * @param scene
     * @param param_id
     */
    private void sendAction(final String content, final String scene, String param_id) {
        // Posts content, scene and param_id to the shared comment endpoint. On code "200" it
        // refetches the replies in the current order and bumps the visible count. Other codes show
        // msg, and network errors restore the text.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("scene", scene);
        params.put("param_id", param_id);
        String url = "http://api.storyapp.example/api/comment";
        mHelper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    BaseBean bean = (BaseBean) response;
                    if(bean!=null){
                        if(bean.code.equals("200")) {
                            StoryDetailNewActivity.isCommentOption = true;
                            // Refetches the replies so the new one appears, keeping the current
                            // sort choice.
                            if(order == 2) {
                                getCommentReply("praise_num", commentData.id);
                            } else {
                                getCommentReply("create_at", commentData.id);
                            }
                            // This checks the scene parameter captured when the reply was sent,
                            // not the field, which keyBoardHide may already have reset. Only
                            // direct replies to the main comment raise the count.
                            if(scene.equals("article_comment")) {
                                // Example: comment_num "3" becomes "4", and both labels show it.
                                // parseInt throws NumberFormatException if the count is not a
                                // decimal integer.
                                int comm_num = Integer.parseInt(commentData.comment_num);
                                int add = comm_num + 1;
                                commentData.comment_num = String.valueOf(add);
                                text_all_comment_num.setText("全部 " + commentData.comment_num);
                                text_bottom_comment_number.setText(commentData.comment_num);
                            }
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The input was cleared when the reply was sent. The text is put back only if the
                // user has not typed something new since.
                if (TextUtils.isEmpty(edit_comment.getText())) {
                    edit_comment.setText(content);
                }
                ToastUtils.showText(StoryCommentDetailActivity.this, "发送失败，请重试");
            }

        });
    }

    /**
     * Does nothing when commentData is null. Otherwise it fills the header, hint and like or
     * comment counts, then always loads the replies for this comment.
     */
    private void setCommentData() {
        if(commentData != null) {
            edit_comment.setHint("回复 "+commentData.user_name);
            ImageLoader.getInstance().displayImage(commentData.user_avatr,image, RemesApp.options);
            text_name.setText(commentData.user_name);
            text_date.setText(TimeUtil.getTimeFormatText(commentData.created_at));
            text_content.setText(commentData.content);
            // On the main comment is_praise is the string "1" when liked. Liked shows the selected
            // icon and orange count, and anything else shows the grey style.
            if(commentData.is_praise.equals("1")) {
                image_bottom_zan.setImageResource(R.mipmap.group_comment_good_icon_sel);
                text_bottom_zan_number.setTextColor(0xffff9500);
            } else {
                image_bottom_zan.setImageResource(R.mipmap.group_comment_good_icon);
                text_bottom_zan_number.setTextColor(0xffb1b1b1);
            }
            text_bottom_zan_number.setText(commentData.praise_counts);
            text_bottom_comment_number.setText(commentData.comment_num);
            // order 2 (the default) asks for replies by likes, and order 1 asks by creation time.
            if(order == 2) {
                getCommentReply("praise_num", commentData.id);
            } else {
                getCommentReply("create_at", commentData.id);
            }
        }
    }

    private void setRecyclerView(RecyclerView mRecyclerView, List<StoryCommentListBean.SubCommentData> list) {
        // Nested scrolling is turned off so the list scrolls together with its enclosing container
        // instead of on its own.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new StoryDetailCommentAdapter(StoryCommentDetailActivity.this, list);
        // Row callbacks pass adapter positions, which index commentList directly.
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

            }

        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 点击回复
     * @param position
     */
    private void replyClick(int position) {
        // Switches the next send to a reply-to-reply against this row's id and shows the row
        // author in the hint.
        StoryCommentListBean.SubCommentData data = commentList.get(position);
        scene = "comment_comment";
        edit_comment.setHint("回复 "+data.user_name);
        selectCommentId = data.id;
        // When the keyboard is closed, the toggle opens it so the user can type the reply straight
        // away.
        if (!isKeyboardShown) {
            hideSoftKeyword();
        }
    }

    /**
     * 点击回复赞
     * @param position
     */
    private void zanClick(int position) {
        // Looks up the reply's id at this position and sends the like request. The local state
        // flips only after the server accepts it.
        subZanAction(commentList.get(position).id, position);
    }

    /**
     * 主评论点赞
     * @param view
     */
    public void doZanClick(View view) {
        // Needs both storyDetailData and commentData to be set, since it sends the post id and the
        // comment id.
        mainZanAction(storyDetailData.id, commentData.id);
    }

    /**
     * 星球信息主评论点赞
     * @param story_id
     * @param commet_id
     */
    private void mainZanAction(String story_id, String commet_id) {
        // Posts the post id and the comment id (under the key "commet_id") to the praise endpoint.
        // On code "200" it sets the change flag and flips the like state locally through
        // doMainCommentZan.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        params.put("story_id", story_id);
        params.put("commet_id", commet_id);
        String url = "http://api.storyapp.example/api/story/createCommetPraise";
        mHelper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    BaseBean bean = (BaseBean) response;
                    if(bean!=null){
                        if(bean.code.equals("200")) {
                            StoryDetailNewActivity.isCommentOption = true;
                            doMainCommentZan();
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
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
     * 回复点赞
     * @param param_id  即commet_id
     * @param position
     */
    private void subZanAction(String param_id, int position) {
        // A final copy of the position so the anonymous response listener can use it when the
        // request completes.
        final int index = position;
        GsonRequestHelper mHelper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        // This scene string is sent to the shared comment endpoint and marks the request as a like
        // on a reply rather than a new reply.
        params.put("scene", "praise_article_comment_comment");//praise_article_comment_comment；点赞评论的评论
        params.put("param_id", param_id);
        String url = "http://api.storyapp.example/api/comment";
        mHelper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    BaseBean bean = (BaseBean) response;
                    if(bean!=null){
                        if(bean.code.equals("200")) {
                            doSubCommentZan(index);
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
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
     * 处理主评论点赞
     */
    private void doMainCommentZan() {
        // Flips the main comment's like state and count together. Example: is_praise "1" with
        // praise_counts "5" becomes "0" and "4" with the grey icon, and "0" with "5" becomes "1"
        // and "6" in orange.
        if(commentData.is_praise.equals("1")) {
            image_bottom_zan.setImageResource(R.mipmap.group_comment_good_icon);
            text_bottom_zan_number.setTextColor(0xffb1b1b1);
            int drop = Integer.parseInt(commentData.praise_counts) - 1;
            text_bottom_zan_number.setText(String.valueOf(drop));
            commentData.praise_counts = String.valueOf(drop);
            commentData.is_praise = "0";
        } else {
            image_bottom_zan.setImageResource(R.mipmap.group_comment_good_icon_sel);
            text_bottom_zan_number.setTextColor(0xffff9500);
            int add = Integer.parseInt(commentData.praise_counts) + 1;
            text_bottom_zan_number.setText(String.valueOf(add));
            commentData.praise_counts = String.valueOf(add);
            commentData.is_praise = "1";
        }
    }

    /**
     * 处理回复点赞
     * @param position
     */
    private void doSubCommentZan(int position) {
        // On replies is_praise is a boolean rather than a string. Example: true with praise_num
        // "3" becomes false with "2". The refresh call then redraws the list.
        StoryCommentListBean.SubCommentData data = commentList.get(position);
        if(data.is_praise) {//若已赞 则取消赞
            int drop = Integer.parseInt(data.praise_num) - 1;
            data.praise_num = String.valueOf(drop);
            data.is_praise = false;
        } else {//赞
            int add = Integer.parseInt(data.praise_num) + 1;
            data.praise_num = String.valueOf(add);
            data.is_praise = true;
        }
        adapter.notifyByThemeChanged();
    }

    /**
     * 获取评论回复
     *
     * @param sort     create_at 最新时间，praise_num 最多点赞
     * @param param_id 评论id
     */
    private void getCommentReply(String sort, String param_id) {
        // Always fetches with scene article_comment under the given comment id. sort is
        // "create_at" or "praise_num". On code "200" the reply list is replaced in full, and
        // errors are ignored.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);
        String url = "http://api.storyapp.example/api/comment" + "?scene=article_comment&param_id=" + param_id + "&sort=" + sort;
        mHelper.sendGETRequest(url, StoryDetailCommentListBean.class, true, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object response) {

                if (response != null) {
                    StoryDetailCommentListBean bean = (StoryDetailCommentListBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<StoryCommentListBean.SubCommentData> newList = bean.data;
                            // Clear-then-add keeps the same list object the adapter was given,
                            // instead of pointing commentList at the response list.
                            commentList.clear();
                            commentList.addAll(newList);
                            adapter.notifyByThemeChanged();
                            // The header total comes from commentData.comment_num, not from the
                            // number of rows returned.
                            text_all_comment_num.setText("全部 " + commentData.comment_num);
                            // An empty result shows the no-data text and hides both the list and
                            // the sort bar. A non-empty result reverses all three.
                            if(commentList.size() == 0) {
                                findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                                recycler_comment.setVisibility(View.GONE);
                                findViewById(R.id.layout_comments_sort).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.text_no_data).setVisibility(View.GONE);
                                recycler_comment.setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_comments_sort).setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }

        });
    }

    public void back(View view) {
        // Closes this screen and returns to the previous one.
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed colours and backgrounds to the page background, title strips, date
        // text, bottom bar and input box, looked up by id each time.
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setBackgroundColorByAttr(findViewById(R.id.title_mini_bg1), R.attr.custom_attr_star_detail_mini_title_bg);//mini标题背景
        mHelper.setBackgroundColorByAttr(findViewById(R.id.title_mini_bg2), R.attr.custom_attr_star_detail_mini_title_bg);//mini标题背景
        mHelper.setTextColorByAttr(text_date, R.attr.custom_attr_galaxy_sub_text_color);
        mHelper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);//导航栏背景底色
        mHelper.setBackgroundColorByAttr(findViewById(R.id.edit_comment), R.attr.custom_attr_round_bg_4);
    }

    /**
     * 排序
     * @param view
     */
    public void sort(View view) {
        // Opens the sort popup anchored below the sort bar.
        showSortGalaxyPop(findViewById(R.id.layout_comments_sort));
    }

    private void showSortGalaxyPop(View anchorView) {
        // A second tap while the popup is open is ignored, so only one sort popup exists at a
        // time.
        if (sortPopupWindow != null && sortPopupWindow.isShowing()) return;
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_story_sort, null);
        sortPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopupWindow.setFocusable(true);
        // Giving the focusable popup a background drawable lets a touch outside it or the back key
        // close it.
        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        sortPopupWindow.showAsDropDown(anchorView, 0, 0, 5);
        setSortButtonListeners(layout);
    }

    private void setSortButtonListeners(RelativeLayout layout) {
        // Marks the active order with a check image and wires both options. Each option sets
        // order, updates the label and refetches the replies with the matching sort key.
        final LinearLayout layout_group_sort = (LinearLayout) layout.findViewById(R.id.layout_group_sort);
        RelativeLayout layout_sort_create_time = (RelativeLayout) layout.findViewById(R.id.layout_sort_create_time);
        RelativeLayout layout_sort_hot = (RelativeLayout) layout.findViewById(R.id.layout_sort_hot);
        final ImageView image_sort_create_time = (ImageView) layout.findViewById(R.id.image_sort_create_time);
        final ImageView image_sort_hot = (ImageView) layout.findViewById(R.id.image_sort_hot);

        // Tag 0 and tag 1 each get their own rounded background, and any other tag keeps the
        // layout's default.
        if(SPHelper.getThemeTag() == 0) {
            layout_group_sort.setBackgroundResource(R.drawable.button_all_round_group_bg_282d3e_6dp);
        } else if(SPHelper.getThemeTag() == 1) {
            layout_group_sort.setBackgroundResource(R.drawable.button_all_round_group_bg_553828_6dp);
        }

        if (order == 1) {
            image_sort_create_time.setVisibility(View.VISIBLE);
            image_sort_hot.setVisibility(View.INVISIBLE);
        } else if (order == 2) {
            image_sort_create_time.setVisibility(View.INVISIBLE);
            image_sort_hot.setVisibility(View.VISIBLE);
        }

        layout_sort_create_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before order changes and the refetch starts. Later loads,
                // such as after sending a reply, reuse the new order.
                sortPopupWindow.dismiss();
                order = 1;
                image_sort_create_time.setVisibility(View.VISIBLE);
                image_sort_hot.setVisibility(View.INVISIBLE);
                text_sort_info.setText("按时间排序");
                getCommentReply("create_at", commentData.id);
            }
        });

        layout_sort_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopupWindow.dismiss();
                order = 2;
                image_sort_create_time.setVisibility(View.INVISIBLE);
                image_sort_hot.setVisibility(View.VISIBLE);
                text_sort_info.setText("按热度排序");
                getCommentReply("praise_num", commentData.id);
            }
        });
    }

    /**
     * 分享按钮
     *
     * @param view
     */
    public void doOption(View view) {
        // Opens the share sheet anchored on the page root view.
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 底部分享评论
     * @param anchorView
     */
    private void showSharePop(View anchorView) {
        // Ignores repeat taps while the share sheet is already showing.
        if (popupShareWindow != null && popupShareWindow.isShowing()) return;
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window behind the sheet is dimmed to 0.4 alpha. The dismiss listener below restores
        // it to 1 however the sheet closes.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // 设置popWindow的显示和消失动画
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        // 在底部显示
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        popupShareWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setShareButtonListeners(layout);
        popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Every option closes the sheet first. WeChat and Moments record the share right after
     * launching it, QQ and Weibo record it only from their success callbacks, and copy-link never
     * records it.
     */
    private void setShareButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = (LinearLayout) layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout) layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout) layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = (LinearLayout) layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout) layout.findViewById(R.id.layout_link);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消分享
                popupShareWindow.dismiss();
            }
        });

        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享微信
                popupShareWindow.dismiss();
                // Shares a web card built from the post title, content and image with share_url as
                // the target. doShareOption then records the share against commentData.id.
                WxShareUtils.shareWxWeb(StoryCommentDetailActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
                doShareOption();
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享朋友圈
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleWeb(StoryCommentDetailActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
                doShareOption();
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享QQ
                popupShareWindow.dismiss();
                // The default QQ share type takes a title, a summary, a target URL and an image
                // URL.
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, storyDetailData.title);
                if(!TextUtils.isEmpty(storyDetailData.content)) {
                    // The summary is cut to 25 characters plus "...". Example: a 30-character text
                    // sends its first 25 characters followed by "...", a text of 25 or fewer goes
                    // unchanged, and empty content sends "".
                    if(storyDetailData.content.length() > 25) {
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, storyDetailData.content.substring(0, 25)+"...");
                    } else {
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, storyDetailData.content);
                    }
                } else {
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
                }
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, storyDetailData.img_url);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "ExampleApp");
                // The result arrives at uiListener, which records the share on completion.
                mTencent.shareToQQ(StoryCommentDetailActivity.this, params, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享微博
                popupShareWindow.dismiss();
                // Builds and sends a text-plus-image message through the Weibo handler. The result
                // comes back through onActivityResult into wbShareCallback.
                sendWebPageMessage();
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制链接
                popupShareWindow.dismiss();
                // Copies share_url to the clipboard. No share record is posted for this option.
                Utils.copyClip(StoryCommentDetailActivity.this, share_url);
            }
        });
    }

    /**
     * 向微博发送页面分享
     */
    private void sendWebPageMessage() {
        // A text object and an image object from the two helpers below are combined into one Weibo
        // message.
        WeiboMultiMessage mediaMessage = new WeiboMultiMessage();
        // 获取文本对象
        TextObject textObj = getTextObj();
        mediaMessage.textObject = textObj;
        // 获取媒体对象
        ImageObject imageObj = getImageObj();
        mediaMessage.imageObject = imageObj;

        shareHandler.shareMessage(mediaMessage, false);
    }

    /**
     * 获取文本对象
     * @return textObject
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The text is the post title, then the app tag, then share_url.
        textObject.text = storyDetailData.title + "（分享自 @ExampleApp）" + share_url;
        return textObject;
    }

    /**
     * 获取图片对象
     * @return imageObject
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // If no bitmap is returned for img_url, the image object is given null instead of a scaled
        // thumbnail.
        Bitmap bitmap = WxShareUtils.getBitmap(storyDetailData.img_url);
        Bitmap resultBitmap = null;
        //缩放为120x120的缩略图
        if(bitmap != null) {
            resultBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        }
        imageObject.setImageObject(resultBitmap);
        return imageObject;
    }

    /**
     * 分享记录
     */
    private void doShareOption() {
        // Posts the comment id to the share-record endpoint. Any successful response sets the
        // change flag without checking its code, and errors are ignored.
        GsonRequestHelper helper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        params.put("article_comment_id", commentData.id);
        String url = "http://api.storyapp.example/api/story/shareComment";
        helper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                StoryDetailNewActivity.isCommentOption = true;
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10103 goes to the Tencent client, and only when resultCode is -1. Every
        // other request code is handed to the Weibo share handler.
        if (requestCode == 10103) {
            if (resultCode == -1) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    public void comment(View view) {
    }

    public void optionClick(View view) {
        // Opens the delete or report sheet anchored on the page root view.
        showOptionPop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 底部弹出
     * @param anchorView
     */
    private void showOptionPop(View anchorView) {
        // Only one option sheet is shown at a time. Unlike the share sheet, it does not dim the
        // window.
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) return;
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_group_comment_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popWindow的显示和消失动画
        popupOptionWindow.setFocusable(true);
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);
        // 在底部显示
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        popupOptionWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setOptionButtonListeners(layout);
    }

    private void setOptionButtonListeners(RelativeLayout layout) {
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        TextView text_comment_option_1 = (TextView) layout.findViewById(R.id.text_comment_option_1);
        // The comment's author sees a delete option, and anyone else sees a report option. The
        // same check is repeated when the option is tapped.
        if(commentData.user_id.equals(SPHelper.getLoginUserId())) {
            text_comment_option_1.setText("删除留言");
        } else {
            text_comment_option_1.setText("举报");
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                popupOptionWindow.dismiss();
            }
        });

        text_comment_option_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除、举报
                popupOptionWindow.dismiss();
                // Delete asks for confirmation first. Report opens the feedback screen without
                // passing any comment data.
                if(commentData.user_id.equals(SPHelper.getLoginUserId())) {
                    deleteNotice(commentData.id);
                } else {
                    //举报
                    Intent intent = new Intent(StoryCommentDetailActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 删除确认弹窗
     */
    private void deleteNotice(final String commet_id) {
        // The comment is deleted only when the dialog's delete button is tapped, and that button's
        // label is set after show().
        CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确定删除该条留言吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteComment(commet_id);
            }
        });
        // Touches outside the dialog do not close it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("删除");
    }

    /**
     * 删除留言
     */
    private void deleteComment(String param_id) {
        // Posts scene "delete" with the comment id to the shared comment endpoint. On code "200"
        // it sets the change flag and closes this screen, and other codes show the server's msg.
        GsonRequestHelper helper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        params.put("scene", "delete");
        params.put("param_id", param_id);
        String url = "http://api.storyapp.example/api/comment";
        helper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {

                if(response != null) {
                    BaseBean bean = (BaseBean) response;
                    if(bean!=null){
                        if(bean.code.equals("200")) {
                            StoryDetailNewActivity.isCommentOption = true;
                            // The deleted comment can no longer be shown, so the screen finishes
                            // right after the flag is set.
                            finish();
                        } else {
                            ToastUtils.showText(StoryCommentDetailActivity.this, bean.msg);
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
     * Handles the QQ result. Only completion records the share through doShareOption, and errors
     * or cancellation just show a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doShareOption();
            ToastUtils.showText(StoryCommentDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showText(StoryCommentDetailActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(StoryCommentDetailActivity.this, "分享取消");
        }

    }

    /**
     * Handles the Weibo result the same way as the QQ listener: only success records the share,
     * and cancel or failure just show a toast.
     */
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            doShareOption();
            ToastUtils.showText(StoryCommentDetailActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(StoryCommentDetailActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(StoryCommentDetailActivity.this, "分享失败");
        }
    }

}
