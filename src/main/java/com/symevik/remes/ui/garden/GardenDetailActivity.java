/*
 * Shows one garden post, picked by the "garden_id" intent extra: the author, the text, up to three
 * photos, the candle, collect, share and comment counts, and the comment list. getGardenDetail
 * fetches the post into gardenDetailData, which almost every click handler reads, and then chains
 * to getMoreComment, which refills commentList in place behind the RecyclerView adapter. The
 * candle, collect and comment-praise toggles post to the server; on a "200" reply they flip the
 * local type flag and move the count string by one rather than fetching the post again. Two popups
 * (options and share) fade the window while shown. Share results from QQ, Weibo or a broadcast go
 * through share(), which reports the share and reloads the whole post. Theme tag 0 picks the cool
 * resources and 1 the warm ones.
 */
package com.symevik.remes.ui.garden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.symevik.remes.fragment.GardenFragment;
import com.symevik.remes.interfaces.OnItemZanClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.MyFriendDynamicActivity;
import com.symevik.remes.ui.galaxy.ReportActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.garden.adapter.GardenCommentAdapter;
import com.symevik.remes.ui.garden.bean.GardenCommentListBean;
import com.symevik.remes.ui.garden.bean.GardenDetailBean;
import com.symevik.remes.ui.garden.bean.GardenDetailBean.GardenCommentData;
import com.symevik.remes.ui.garden.bean.GardenDetailBean.GardenDetailData;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.volley.GsonRequestHelper.OnResponseListener;
import com.symevik.remes.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GardenDetailActivity extends BaseActivity {

    /**
     * Every share channel (WeChat, WeChat moments, QQ, the Weibo text) and the copy-link action
     * uses this constant unchanged.
     */
    public static final String share_url = "http://share.app.example/#/upload";

    /**
     * onResume checks this static flag, clears it and reloads the counts and comments without
     * redrawing the header. Because it is static, it outlives any single instance and any code can
     * set it before this screen resumes.
     */
    public static boolean isCommentAdd;

    private ImageView image_bottom_recall;
    private TextView text_bottom_recall_number;
    private ImageView image;
    private TextView text_name;
    private TextView text_desc;
    private TextView text_content;
    private ImageView image_desc_1, image_desc_2, image_desc_3;
    private TextView text_bottom_candle_number;
    private ImageView image_bottom_candle;
    private ImageView image_circle;

    private TextView text_bottom_flower_number;
    private ImageView image_bottom_flower;
    private TextView text_comment_number;

    /**
     * The adapter receives this exact list object. getMoreComment and setCommentData therefore
     * change its contents with clear and addAll instead of assigning a new list, so the adapter
     * keeps seeing the current items.
     */
    private List<GardenCommentData> commentList = new ArrayList<>();
    private RecyclerView recycler_comment;
    private GardenCommentAdapter adapter;
    /**
     * Each popup is kept in a field so that its show method can return early when the same popup
     * is already showing, and so that its button handlers can dismiss it.
     */
    private PopupWindow popupShareWindow, popupOptionWindow;
    private Tencent mTencent;

    //微博
    private WbShareHandler shareHandler;

    /**
     * Both share callbacks are created in onCreate before initView runs. The QQ path uses
     * uiListener and onActivityResult hands Weibo results to wbShareCallback.
     */
    private BaseWbShareCallback wbShareCallback;
    private BaseUiListener uiListener;

    /**
     * Read once from the launching intent. Every request sends it as "garden_id", except the
     * delete call, which wraps it in a JSON array.
     */
    private String garden_id;

    private TextView text_no_comment;

    /**
     * Stays null until the first detail reply with code "200" arrives. The popup, profile, share
     * and galaxy handlers return early while it is null.
     */
    private GardenDetailData gardenDetailData;

    /**
     * Created and registered lazily in onResume so it is registered only once, and unregistered in
     * onDestroy.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_detail);

        // 分享的回调
        wbShareCallback = new BaseWbShareCallback();
        uiListener = new BaseUiListener();
        TopBarUtils.initStatusBar(this);

        // initView ends by starting the first network load, so the share callbacks above must
        // already exist when a reply or share result can arrive.
        initView();
    }

    /**
     * Sets up the QQ and Weibo SDK objects, binds the views, builds the comment adapter and starts
     * the full load. The adapter is created before getGardenDetail, because a detail reply leads
     * to getMoreComment, which notifies the adapter.
     */
    public void initView() {
        garden_id = getIntent().getStringExtra("garden_id");

        // This instance is used later by shareToQQ and by handleLoginData in onActivityResult.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // 初始化微博 SDK
        WbSdk.install(GardenDetailActivity.this,
                new AuthInfo(GardenDetailActivity.this, "YOUR_WEIBO_APP_KEY",
                        "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," +
                        "invitation_write"));

        // registerApp is called here, once, before sendWebPageMessage can call shareMessage on
        // this handler.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        text_bottom_candle_number = findViewById(R.id.text_bottom_candle_number);
        text_bottom_flower_number = findViewById((R.id.text_bottom_flower_number));
        text_bottom_recall_number = findViewById(R.id.text_bottom_recall_number);

        image_bottom_candle = findViewById(R.id.image_bottom_candle);
        image_circle = findViewById(R.id.image_circle);

        image_bottom_flower = findViewById(R.id.image_bottom_flower);
        // Tag 0 gives the cool share icon and any other value gives the warm one. Most later
        // branches only handle 0 and 1 explicitly.
        if (SPHelper.getThemeTag() == 0) { // 冷色 分享
            image_bottom_flower.setImageResource(R.mipmap.garden_option_share_white_big);
        } else { // 暖色 分享
            image_bottom_flower.setImageResource(R.mipmap.garden_option_share_warm_big);
        }

        image_bottom_recall = findViewById(R.id.image_bottom_recall);
        image = findViewById(R.id.image);
        text_name = findViewById(R.id.text_name);
        text_desc = findViewById(R.id.text_desc);
        text_content = findViewById(R.id.text_content);
        image_desc_1 = findViewById(R.id.image_desc_1);
        image_desc_2 = findViewById(R.id.image_desc_2);
        image_desc_3 = findViewById(R.id.image_desc_3);
        text_comment_number = findViewById(R.id.text_comment_number);
        text_no_comment = findViewById(R.id.text_no_comment);

        recycler_comment = findViewById(R.id.recycler_comment);
        // Builds the list with commentList, which is still empty here. It fills in after the
        // detail and comment requests return.
        setRecyclerView(recycler_comment, commentList);

        // Passing true asks for the whole header to be drawn, not only the comment count.
        getGardenDetail(true);
    }

    /**
     * 设置评论列表
     *
     * @param recyclerView
     * @param commentList
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GardenCommentData> commentList) {
        //设置固定大小
        recyclerView.setHasFixedSize(true);

        //创建线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);

        // 禁止recyclerview滑动
        recyclerView.setNestedScrollingEnabled(false);

        //创建适配器
        adapter = new GardenCommentAdapter(this, commentList);

        // The adapter reports the tapped row's position, and doZan uses it as an index into
        // commentList.
        adapter.setOnItemZanClickListener(new OnItemZanClickListener() {
            @Override
            public void onItemZanClick(final int position) {
                doZan(position);
            }
        });

        //给RecyclerView设置适配器
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts a praise toggle for the comment at this position. The position must still index the
     * same item in commentList when the reply arrives, because refreshAfterZan reads it again.
     * Network errors are ignored, so a failed request leaves the row unchanged.
     */
    private void doZan(final int position) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", garden_id);
        // The comment id is read from the list at the moment of the request.
        params.put("commet_id", commentList.get(position).id);

        String url = "http://api.app.example/api/garden/createCommetPraise";
        requestHelper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    return;
                }

                BaseBean data = (BaseBean) object;
                if (data == null) {
                    return;
                }

                if (data.code.equals("200")) {
                    // The local is_praise and count change only after the server confirms. A
                    // non-200 reply shows the server message instead.
                    refreshAfterZan(position);
                } else {
                    ToastUtils.showText(GardenDetailActivity.this, data.msg);
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    /**
     * Toggles one comment's praise state without reloading the list. is_praise "1" becomes "2" and
     * the count drops by one; any other value becomes "1" and the count rises by one. For example,
     * "1" with praise_counts "5" becomes "2" with "4". praise_counts must parse as an int.
     */
    public void refreshAfterZan(int position) {
        if (commentList.get(position).is_praise.equals("1")) {
            commentList.get(position).is_praise = "2";
            int count = Integer.parseInt(commentList.get(position).praise_counts);
            commentList.get(position).praise_counts = String.valueOf(count - 1);
        } else {
            commentList.get(position).is_praise = "1";
            int count = Integer.parseInt(commentList.get(position).praise_counts);
            commentList.get(position).praise_counts = String.valueOf(count + 1);
        }
        // Only the changed row is rebound, so the list keeps its scroll position.
        adapter.notifyItemChanged(position);
    }

    /**
     * Loads the post. With isAllRefresh true the whole header is drawn: avatar, text, date,
     * photos, link row and all counts and icons. With false only the comment count label is set.
     * Both paths store gardenDetailData and then reload the comments. initView, onActivityResult
     * and share() pass true; onResume passes false.
     */
    private void getGardenDetail(final boolean isAllRefresh) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", garden_id);

        String url = "http://api.app.example/api/garden/getDetail";
        // GardenDetailBean tells the helper what type the reply should be parsed into. The
        // listener below receives it as an Object and casts it back.
        requestHelper.sendPOSTRequest(url, GardenDetailBean.class, params, true, null);
        requestHelper.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    return;
                }

                GardenDetailBean data = (GardenDetailBean) object;
                if (data == null) {
                    return;
                }

                if (data.code.equals("200")) {
                    GardenDetailData details = data.data;
                    // Assigned before the null check. A "200" reply with no data therefore sets
                    // gardenDetailData to null, and the guarded handlers then do nothing.
                    gardenDetailData = details;
                    if (details != null) {
                        if (isAllRefresh) {
                            // The avatar view here is also the shared element used by
                            // skipToPersonalCenter's transition.
                            ImageLoader.getInstance().displayImage(details.user_avatr, image, RemesApp.options);
                            text_name.setText(details.user_name);
                            text_content.setText(details.content);

                            // The date view is looked up on every full refresh rather than being
                            // kept in a field.
                            TextView text_date = findViewById(R.id.text_date);
                            text_date.setText(TimeUtil.getTimeFormatText(details.created_at));

                            // 获取屏幕宽度
                            int widthPixels = SPHelper.getScreenWidth();
                            // Three square photo cells share the screen width minus 56 dp of
                            // spacing. For example, with a width of 1080 and dip2px returning 168
                            // for 56, each side is (1080 - 168) / 3 = 304 pixels, truncated to
                            // int.
                            int photoLength = (int) ((widthPixels - DensityUtil.dip2px(GardenDetailActivity.this, 56)) / 3f);

                            // 重新设置宽高
                            ViewGroup.LayoutParams layoutParams_1 = image_desc_1.getLayoutParams();
                            // Height and width get the same value, so each cell is square. The
                            // params objects are changed in place.
                            image_desc_1.getLayoutParams().height = photoLength;
                            layoutParams_1.width = photoLength;

                            ViewGroup.LayoutParams layoutParams_2 = image_desc_2.getLayoutParams();
                            image_desc_2.getLayoutParams().height = photoLength;
                            layoutParams_2.width = photoLength;

                            ViewGroup.LayoutParams layoutParams_3 = image_desc_3.getLayoutParams();
                            image_desc_3.getLayoutParams().height = photoLength;
                            layoutParams_3.width = photoLength;

                            // 图片
                            String[] gardenImageList = details.photo_url;
                            // photo_url must be a non-null array, because dealPhoto reads its
                            // length directly.
                            dealPhoto(gardenImageList);

                            // An empty star_id or the value "0" hides both the galaxy link row and
                            // the description label. Any other value shows them, with a label that
                            // names star_name.
                            if (!TextUtils.isEmpty(details.star_id)) {
                                if (details.star_id.equals("0")) {
                                    findViewById(R.id.layout_go_galaxy).setVisibility(View.GONE);
                                    text_desc.setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.layout_go_galaxy).setVisibility(View.VISIBLE);
                                    text_desc.setVisibility(View.VISIBLE);
                                    text_desc.setText("发布于 " + details.star_name + " 的纪念馆");
                                }
                            } else {
                                findViewById(R.id.layout_go_galaxy).setVisibility(View.GONE);
                                text_desc.setVisibility(View.GONE);
                            }

                            // 收藏数目
                            text_bottom_recall_number.setText(details.movings);

                            // 分享数目
                            text_bottom_flower_number.setText(details.shares);
                            // Only tags 0 and 1 recolor the share count. Any other tag keeps
                            // whatever color the layout gives it.
                            if (SPHelper.getThemeTag() == 0) {
                                text_bottom_flower_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                            } else if (SPHelper.getThemeTag() == 1) {
                                text_bottom_flower_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                            }

                            // 点烛数目
                            text_bottom_candle_number.setText(details.candles);

                            // candles_type "1" shows the selected candle icon with a yellow count,
                            // and any other non-empty value shows the plain icon. An empty value
                            // falls back to the cool plain icon with white text, whatever the
                            // theme.
                            if (!TextUtils.isEmpty(details.candles_type)) {
                                if (details.candles_type.equals("1")) { // 点烛人点蜡
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_sel);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                } else {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }
                            } else {
                                // Unlike the themed branches, this fallback sets a fixed white
                                // color instead of a color resource.
                                image_bottom_candle.setImageResource(R.mipmap.galaxy_comment);
                                text_bottom_candle_number.setTextColor(Color.WHITE);
                            }

                            // 收藏按钮
                            if (!TextUtils.isEmpty(details.moving_type)) {
                                // moving_type "1" shows the selected heart and a yellow count, and
                                // other values show the plain heart. An empty value always uses
                                // the cool heart and the cool sub-text color.
                                if (details.moving_type.equals("1")) {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                } else {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_warm);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }
                            } else {
                                image_bottom_recall.setImageResource(R.mipmap.story_detail_heart);
                                text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                            }

                            // The count is wrapped in full-width parentheses.
                            // getMoreComment(false) then replaces the list.
                            text_comment_number.setText("（" + details.commets + "）");
                            getMoreComment(false);
                        } else {
                            // A partial refresh, from onResume after a comment was added, only
                            // updates the count and the comments and leaves the header as it was.
                            text_comment_number.setText("（" + details.commets + "）");
                            getMoreComment(false);
                        }
                    }

                } else {
                    // On a non-200 reply nothing on screen changes except the toast with the
                    // server message.
                    ToastUtils.showText(GardenDetailActivity.this, data.msg);
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    /**
     * Fetches every comment in one request, using offset "1" and limit "1000", and replaces the
     * list contents. isRefresh is passed to the helper as its boolean flag; both callers here pass
     * false.
     */
    private void getMoreComment(boolean isRefresh) {
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", garden_id);
        // A single page of up to 1000 is requested, so there is no paging or appending in this
        // screen.
        params.put("offset", "1");
        params.put("limit", "1000");

        String url = "http://api.app.example/api/garden/getMoreCommet";
        // Listener attachment follows the same send-then-listen order as the other requests in
        // this class.
        helper.sendPOSTRequest(url, GardenCommentListBean.class, params, isRefresh, null);
        helper.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    return;
                }

                GardenCommentListBean data = (GardenCommentListBean) object;
                if (data == null) {
                    return;
                }

                if (data.code.equals("200")) {
                    List<GardenCommentData> commentDatum = data.data;
                    // Clearing and refilling the adapter's own list, then calling
                    // notifyDataSetChanged, redraws every row from the new data.
                    commentList.clear();
                    commentList.addAll(commentDatum);
                    adapter.notifyDataSetChanged();

                    // An empty result shows the "no comment" placeholder in place of the list.
                    if (commentList.size() == 0) {
                        text_no_comment.setVisibility(View.VISIBLE);
                        recycler_comment.setVisibility(View.GONE);
                    } else {
                        text_no_comment.setVisibility(View.GONE);
                        recycler_comment.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showText(GardenDetailActivity.this, data.msg);

                    // A failed reply also hides the list, even if comments from an earlier load
                    // were showing.
                    text_no_comment.setVisibility(View.VISIBLE);
                    recycler_comment.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    /**
     * Lays out up to three photo cells from the URL array. Zero photos sets all cells to GONE so
     * the row takes no space. One or two photos set the unused cells to INVISIBLE, so the shown
     * ones keep their width and place. Any length of three or more shows the first three. Each
     * click listener passes its cell index to selectPic.
     */
    private void dealPhoto(String[] gardenImageList) {
        // An empty array collapses the whole photo row.
        if (gardenImageList.length == 0) { // 0张
            image_desc_1.setVisibility(View.GONE);
            image_desc_2.setVisibility(View.GONE);
            image_desc_3.setVisibility(View.GONE);
        } else if (gardenImageList.length == 1) { // 1张
            image_desc_1.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the single photo at cell width instead of letting
            // the layout stretch or shift it.
            image_desc_2.setVisibility(View.INVISIBLE);
            image_desc_3.setVisibility(View.INVISIBLE);
            // image01
            ImageLoader.getInstance().displayImage(gardenImageList[0], image_desc_1, RemesApp.options);
            image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPic(0, image_desc_1);
                }
            });
        } else if (gardenImageList.length == 2) { // 2张
            image_desc_1.setVisibility(View.VISIBLE);
            image_desc_2.setVisibility(View.VISIBLE);
            image_desc_3.setVisibility(View.INVISIBLE);
            // image01
            ImageLoader.getInstance().displayImage(gardenImageList[0], image_desc_1, RemesApp.options);
            // image02
            ImageLoader.getInstance().displayImage(gardenImageList[1], image_desc_2, RemesApp.options);
            image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPic(0, image_desc_1);
                }
            });
            image_desc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPic(1, image_desc_2);
                }
            });
        } else { // 3张
            // This branch also covers arrays longer than three; the rest of the URLs are only seen
            // in the picture viewer.
            image_desc_1.setVisibility(View.VISIBLE);
            image_desc_2.setVisibility(View.VISIBLE);
            image_desc_3.setVisibility(View.VISIBLE);
            // image01
            ImageLoader.getInstance().displayImage(gardenImageList[0], image_desc_1, RemesApp.options);
            // image02
            ImageLoader.getInstance().displayImage(gardenImageList[1], image_desc_2, RemesApp.options);
            // image03
            ImageLoader.getInstance().displayImage(gardenImageList[2], image_desc_3, RemesApp.options);
            image_desc_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPic(0, image_desc_1);
                }
            });
            image_desc_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPic(1, image_desc_2);
                }
            });
            image_desc_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPic(2, image_desc_3);
                }
            });
        }
    }

    /**
     * Opens the picture viewer on the full URL list from gardenDetailData, not only the three
     * cells. The tapped index is the start position; tapping the third cell, for example, sends
     * position 2.
     */
    private void selectPic(int index, ImageView imageView) {
        String[] gardenImageList = gardenDetailData.photo_url;
        List<String> data = new ArrayList<>();
        // Copies the array into an ArrayList because the intent extra is put as an ArrayList of
        // strings.
        for (int i = 0; i < gardenImageList.length; i++) {
            data.add(gardenImageList[i]);
        }
        Intent intent = new Intent(this, GardenPictureDetailActivity.class);
        intent.putExtra("imageList", (ArrayList<String>) data);
        // The index given by the tapped cell tells the viewer which image to show first.
        intent.putExtra("position", index);
        startActivity(intent);
    }


    /**
     * Takes a View so it can serve directly as a click handler. It closes this screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Needs the loaded post for the author's user_id, so it does nothing until the detail has
     * loaded.
     */
    public void skipToPersonalCenter(View view) {
        if (gardenDetailData == null) {
            return;
        }
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        intent.putExtra("userId", gardenDetailData.user_id);
        // The scene transition animates the avatar view under the name "centerAvatar". The target
        // screen must use the same transition name for the element to match.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, image, "centerAvatar");
        startActivity(intent, options.toBundle());
    }

    /**
     * This is only called when the activity handles orientation changes itself. Landscape hides
     * the status bar by going fullscreen, and portrait restores it.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values leave the window flags unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// portrait
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// landscape
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Unlike getMoreComment, an empty input only switches to the placeholder and leaves the old
     * contents of commentList in the adapter.
     */
    private void setCommentData(List<GardenCommentData> commentDataList) {
        // 判断commentList
        if (commentDataList.size() == 0) {
            text_no_comment.setVisibility(View.VISIBLE);
            recycler_comment.setVisibility(View.GONE);
        } else {
            text_no_comment.setVisibility(View.GONE);
            recycler_comment.setVisibility(View.VISIBLE);
            commentList.clear();
            commentList.addAll(commentDataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The options popup reads gardenDetailData fields, so it is not shown before the post has
     * loaded.
     */
    public void doOption(View view) {
        if (gardenDetailData == null) {
            return;
        }
        // The root background view is the anchor, so the popup is placed relative to the whole
        // screen.
        showOptionPop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 展示弹窗
     *
     * @param view
     */
    private void showOptionPop(View view) {
        // A second tap while the popup is showing is ignored rather than stacking another popup.
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }
        final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_garden_detail_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置背景颜色变暗
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Setting the window alpha to 0.4 fades the activity behind the popup. The dismiss
        // listener sets it back to 1.0.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // Focusable, together with a background drawable, lets a tap outside the popup or the back
        // key dismiss it, and that runs the dismiss listener that restores the alpha.
        popupOptionWindow.setFocusable(true);
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置弹出窗体显示时的动画
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);

        //设置菜单显示的位置
        int[] location = new int[2];
        // The vertical offset is the negative of the anchor's top on screen. If the anchor starts
        // 72 pixels down, for example, y is -72.
        view.getLocationOnScreen(location);
        //第一个参数是父View，第二个参数是相对父View的位置，后面两个是坐标
        popupOptionWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);

        //设置按钮监听
        setOptionButtonListeners(layout);

        //监听关闭事件
        popupOptionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs for every kind of dismissal: cancel, outside tap, back key, or a button that
            // calls dismiss.
            @Override
            public void onDismiss() {
                //popupWindow隐藏，改变背景为不透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Restores full opacity, undoing the 0.4 set when the popup opened.
                lp.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 弹窗点击事件
     *
     * @param layout
     */
    private void setOptionButtonListeners(final RelativeLayout layout) {
        // Fills the options popup and wires its buttons. It depends on gardenDetailData being
        // non-null, which doOption checks. If the post's user_id equals the login user id, edit
        // and delete are shown and report is hidden; otherwise the reverse. Every button dismisses
        // the popup first.
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layout_moving = (LinearLayout) layout.findViewById(R.id.layout_garden_moving);
        LinearLayout layout_share = (LinearLayout) layout.findViewById(R.id.layout_garden_share);
        LinearLayout layout_remark = (LinearLayout) layout.findViewById(R.id.layout_garden_remark);
        LinearLayout layout_edit = (LinearLayout) layout.findViewById(R.id.layout_garden_edit);
        LinearLayout layout_delete = (LinearLayout) layout.findViewById(R.id.layout_garden_delete);
        ImageView image_moving = (ImageView) layout.findViewById(R.id.image_garden_moving);
        ImageView image_share = (ImageView) layout.findViewById(R.id.image_garden_share);
        ImageView image_remark = (ImageView) layout.findViewById(R.id.image_garden_remark);
        ImageView image_edit = (ImageView) layout.findViewById(R.id.image_garden_edit);
        TextView text_moving_option = (TextView) layout.findViewById(R.id.text_moving_option);

        // 本人操作
        if (gardenDetailData.user_id.equals(SPHelper.getLoginUserId())) {
            // Edit and delete appear only for the author's own post.
            layout_edit.setVisibility(View.VISIBLE);
            layout_delete.setVisibility(View.VISIBLE);

            layout_remark.setVisibility(View.GONE);
        } else { // 他人操作
            layout_edit.setVisibility(View.GONE);
            layout_delete.setVisibility(View.GONE);

            layout_remark.setVisibility(View.VISIBLE);
        }

        // Tag 0 picks the cool icons and any other value the warm ones. In both branches the
        // collect entry reflects moving_type.
        if (SPHelper.getThemeTag() == 0) { // 冷色

            image_share.setImageResource(R.mipmap.garden_option_share);
            image_remark.setImageResource(R.mipmap.garden_tousu);
            image_edit.setImageResource(R.mipmap.garden_edit);

            // 收藏操作
            if (gardenDetailData.moving_type.equals("1")) {
                image_moving.setImageResource(R.mipmap.garden_shoucang_no);
                text_moving_option.setText("取消收藏");
            } else {
                image_moving.setImageResource(R.mipmap.garden_shoucang);
                text_moving_option.setText("添加收藏");
            }
        } else { // 暖色

            image_share.setImageResource(R.mipmap.garden_option_share_warm);
            image_remark.setImageResource(R.mipmap.garden_tousu_warm);
            image_edit.setImageResource(R.mipmap.garden_edit_warm);

            // 收藏操作
            if (gardenDetailData.moving_type.equals("1")) {
                image_moving.setImageResource(R.mipmap.garden_shoucang_no_warm);
                text_moving_option.setText("取消收藏");
            } else {
                image_moving.setImageResource(R.mipmap.garden_shoucang_warm);
                text_moving_option.setText("添加收藏");
            }
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });

        layout_moving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A collected post, with moving_type "1", asks for confirmation before
                // un-collecting. Otherwise collectOption runs straight away. Both paths toggle
                // through the same endpoint.
                popupOptionWindow.dismiss();

                // 收藏操作
                if (gardenDetailData.moving_type.equals("1")) {
                    cancelNotice();
                } else {
                    collectOption();
                }
            }
        });

        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupOptionWindow.dismiss();
                // Moves from the options popup to the share popup on the same anchor.
                showSharePop(findViewById(R.id.custom_id_app_background));
            }
        });

        layout_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupOptionWindow.dismiss();

                Intent intent = new Intent(GardenDetailActivity.this, ReportActivity.class);
                // The report screen gets the id from the loaded post rather than the garden_id
                // intent extra.
                intent.putExtra("garden_id", gardenDetailData.id);
                startActivity(intent);
            }
        });

        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupOptionWindow.dismiss();

                Intent intent = new Intent(GardenDetailActivity.this, EditGardenActivity.class);
                intent.putExtra("garden_id", gardenDetailData.id);
                intent.putExtra("is_detail", true);
                // The post is reloaded on return only if the editor finishes with result code
                // 1000, because onActivityResult tests resultCode, not requestCode.
                startActivityForResult(intent, 1000);
            }
        });

        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupOptionWindow.dismiss();

                // Deletion always passes through a confirmation dialog first.
                deleteNotice();
            }
        });
    }

    /**
     * 分享操作
     *
     * @param view
     */
    public void share(View view) {
        // This public share(View) opens the share popup. The private share() further down reports
        // a finished share to the server.
        if (gardenDetailData == null) {
            return;
        }
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 展示弹窗
     *
     * @param view
     */
    private void showSharePop(View view) {
        // Same guard, fade, focus and placement rules as showOptionPop, but with the share layout.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置背景颜色变暗
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置弹出窗体显示时的动画
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        //设置菜单显示的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        //第一个参数是父View，第二个参数是相对父View的位置，后面两个是坐标
        popupShareWindow.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);

        //设置按钮监听
        setShareButtonListeners(layout);

        //监听关闭事件
        popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupWindow隐藏，改变背景为不透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * 弹窗点击事件
     *
     * @param layout
     */
    private void setShareButtonListeners(final RelativeLayout layout) {
        // Wires the share channels. The two WeChat options only mark the current action and call
        // the helper. QQ builds a share bundle. Weibo sends a text and image message. Link copies
        // share_url to the clipboard. Each one dismisses the popup first.
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = (LinearLayout) layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout) layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout) layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = (LinearLayout) layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout) layout.findViewById(R.id.layout_link);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();

                // The value matches the broadcast action this activity's receiver registers in
                // onResume. A broadcast with that action then reports the share through share().
                WXEntryActivity.currentAction = "GardenDetailActivity";
                // 分享网页到微信
                WxShareUtils.shareWxWeb(GardenDetailActivity.this, share_url, gardenDetailData.user_name,
                        gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();

                WXEntryActivity.currentAction = "GardenDetailActivity";
                // 分享网页到微信朋友圈
                WxShareUtils.shareCircleWeb(GardenDetailActivity.this, share_url, gardenDetailData.user_name,
                        gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();

                // A default-type QQ share uses the author name as the title, the content as the
                // summary, share_url as the target and the avatar URL as the image. The result
                // comes to uiListener, and to onActivityResult under request code 10103.
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, gardenDetailData.user_name);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, gardenDetailData.content);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, gardenDetailData.user_avatr);
                // The app name shown on the QQ share card.
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "SampleApp");
                // 分享网页到QQ
                mTencent.shareToQQ(GardenDetailActivity.this, params, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Weibo's result comes back through onActivityResult, whose final branch passes it
                // to shareHandler with wbShareCallback.
                popupShareWindow.dismiss();

                // 分享到新浪微博
                sendWebPageMessage();
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                // Copies only the constant share URL; no server share report is sent for this
                // channel.
                Utils.copyClip(GardenDetailActivity.this, share_url);
            }
        });
    }

    /**
     * Asks for confirmation and calls deleteGarden only when the dialog's confirm button is
     * pressed. Tapping outside does not close the dialog.
     */
    private void deleteNotice() {
        final CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确定删除该花园吗？", R.style.dialog);

        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                deleteGarden();
            }
        });
        // With this set, the dialog can only be closed through its own buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("删除");
    }

    /**
     * Builds a Weibo message with a text part and an image part and hands it to the handler
     * registered in initView.
     */
    private void sendWebPageMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        // The second argument false is passed to shareMessage as given.
        shareHandler.shareMessage(weiboMessage, false);
    }

    private TextObject getTextObj() {
        // Joins the author name, a dash pair, the content, a "shared from" tag and the link. For
        // example, user_name A and content B give A——B, then the tag, then share_url.
        TextObject textObject = new TextObject();
        textObject.text = gardenDetailData.user_name + "——" + gardenDetailData.content
                + "（分享自 @SampleApp） " + share_url;
        return textObject;
    }

    /**
     * 头像图片
     *
     * @return
     */
    private ImageObject getImageObj() {
        // The avatar is turned into a Bitmap by WxShareUtils.getBitmap from its URL and attached
        // as the Weibo image.
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 网页对象
     *
     * @return
     */
    private WebpageObject getWebpageObj() {
        // Builds a Weibo webpage card with a fresh GUID as its identifier, the author and content
        // as title and description, share_url as the action link and a thumbnail from the avatar.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = gardenDetailData.user_name;
        mediaObject.description = gardenDetailData.content;

        // 设置缩略图
        Bitmap bitmap = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        if (bitmap != null) {
            // A non-null avatar bitmap is scaled to a fixed 120 by 120 thumbnail. A null bitmap is
            // passed on as null.
            bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        }
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "SampleApp";
        return mediaObject;
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies the attribute-based backgrounds, text color and arrow image after a theme
        // switch. The bottom icons and counts that are picked by theme tag elsewhere are not
        // changed in this method.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.view_story_comment_bg), R.attr.custom_attr_round_bg_4);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_sub_3), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_4), R.attr.custom_attr_galaxy_arrow_res);
    }

    /**
     * Reacts to any broadcast matching the "GardenDetailActivity" filter by reporting a share,
     * which then reloads the post.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls the outer private share(), not share(View).
            share();
        }
    }

    public void comment(View view) {
        // A non-empty uid counts as logged in. Otherwise the user is sent to the login flow.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            Intent intent = new Intent(this, GardenCommentActivity.class);
            intent.putExtra("garden_id", garden_id);
            // Request code 1000, with the reload depending on the result code as for the editor.
            startActivityForResult(intent, 1000);
        } else { // 未登录
            LoginUtils.skipToLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Branch order matters. Result code 1000 always reloads. Otherwise request 10103 is QQ and
        // is handled only with RESULT_OK. Every other result, whatever its request code, goes to
        // the Weibo handler.
        super.onActivityResult(requestCode, resultCode, data);

        // Tested before the request code, so any screen that returns 1000 triggers a full reload.
        if (resultCode == 1000) {
            getGardenDetail(true);
        } else if (requestCode == 10103) { // QQ
            // A cancelled QQ result is not passed on to the QQ SDK.
            if (resultCode == RESULT_OK) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else { // 微博
            // Weibo share results arrive here and are dispatched to wbShareCallback.
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    @Override
    protected void onResume() {
        // Registration happens on the first resume only, because receiveBroadCast is non-null
        // after that.
        super.onResume();
        // 只注册一次，在 onDestroy 中注销
        if (receiveBroadCast == null) {
            // The filter's single action is the same string the WeChat share buttons store in
            // WXEntryActivity.currentAction.
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("GardenDetailActivity");
            registerReceiver(receiveBroadCast, filter);
        }

        // The flag is cleared before reloading so the partial refresh runs once per time it is
        // set.
        if (isCommentAdd) {
            isCommentAdd = false;
            getGardenDetail(false);
        }
    }

    public void skipToCommentList(View view) {
        // Opens the full comment list for the same garden_id. Nothing here reloads the post on
        // return.
        Intent intent = new Intent(this, GardenCommentListActivity.class);
        intent.putExtra("garden_id", garden_id);
        startActivity(intent);
    }

    public void candleOption(View view) {
        // Candle toggling requires a logged-in user. Otherwise the user is sent to login.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
            Map<String, String> params = new HashMap<>();
            params.put("garden_id", garden_id);

            String url = "http://api.app.example/api/garden/createPraise";
            // The local icon, count and flag change only after a "200" reply. A non-200 reply
            // shows the server message.
            requestHelper.sendPOSTRequest(url, BaseBean.class, params, true, null);
            requestHelper.setOnResponseListener(new OnResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    if (object == null) {
                        return;
                    }

                    BaseBean data = (BaseBean) object;
                    if (data == null) {
                        return;
                    }

                    if (data.code.equals("200")) {

                        // Set on success, before the local state changes, so
                        // MyFriendDynamicActivity can tell that a garden changed.
                        MyFriendDynamicActivity.isGardenOption = true;

                        if (gardenDetailData != null) {
                            // candles_type "1" means a candle is lit, so this call removes it; any
                            // other value lights one. For example, candles "7" with type "1"
                            // become "6" and "2", while type "2" gives "8" and "1". candles must
                            // parse as an int.
                            if (gardenDetailData.candles_type.equals("1")) { // 取消点蜡
                                if (SPHelper.getThemeTag() == 0) {
                                    image_bottom_candle.setImageResource(R.mipmap.galaxy_comment);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                } else if (SPHelper.getThemeTag() == 1) {
                                    image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                }

                                // The displayed count and the stored string are both set from the
                                // same parsed value.
                                int candles = Integer.parseInt(gardenDetailData.candles);
                                text_bottom_candle_number.setText(String.valueOf(candles - 1));

                                gardenDetailData.candles_type = "2";
                                gardenDetailData.candles = String.valueOf(candles - 1);

                                ToastUtils.showText(GardenDetailActivity.this, "已取消");
                            } else { // 点烛
                                if (SPHelper.getThemeTag() == 0) {
                                    image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_sel);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                } else if (SPHelper.getThemeTag() == 1) {
                                    image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                }

                                // Only the lighting path plays the candle animation.
                                int candles = Integer.parseInt(gardenDetailData.candles);
                                text_bottom_candle_number.setText(String.valueOf(candles + 1));

                                gardenDetailData.candles_type = "1";
                                gardenDetailData.candles = String.valueOf(candles + 1);

                                ToastUtils.showText(GardenDetailActivity.this, "点烛成功");

                                // The animation runs after the icon and count are updated, so it
                                // plays on the selected icon.
                                startCandleAnim(image_bottom_candle, image_circle);
                            }
                        }
                    } else {

                        ToastUtils.showText(GardenDetailActivity.this, data.msg);
                    }
                }

                @Override
                public void onError(VolleyError e) {
                }
            });
        } else {
            LoginUtils.skipToLogin(this);
        }
    }

    /**
     * 点烛启动动画
     *
     * @param imageView
     */
    private void startCandleAnim(final ImageView imageView, final ImageView imageCircle) {
        // The ring view is shown only for this animation; its end listener hides it again.
        imageCircle.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.candle_anim);

        //让动画效果停留在最后一帧
        animation.setFillAfter(true);
        // A repeat count of 1 plays the animation twice. setFillAfter keeps the last frame on the
        // icon afterwards.
        animation.setRepeatCount(1);//只闪动两次

        imageView.startAnimation(animation);

        Animation animationCircle = AnimationUtils.loadAnimation(this, R.anim.candle_anim_circle);
        //让动画效果停留在最后一帧
        animationCircle.setFillAfter(true);
        animationCircle.setRepeatCount(1);//只闪动两次

        // Only the ring animation has a listener; the icon's animation ends on its filled-after
        // last frame.
        animationCircle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the ring at the end undoes the setVisibility at the top of this method.
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageCircle.startAnimation(animationCircle);
    }

    public void recallOption(View view) {

        // Requires login and then a loaded post. It branches on moving_type the same way as the
        // options popup's collect entry.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            if (gardenDetailData == null) {
                return;
            }
            // "1" means already collected, so un-collecting first asks for confirmation.
            if (gardenDetailData.moving_type.equals("1")) {
                cancelNotice();
            } else {
                collectOption();
            }
        } else {
            LoginUtils.skipToLogin(this);
        }
    }

    /**
     * 确认取消收藏
     */
    private void cancelNotice() {
        // Confirmation for un-collecting. Confirming calls collectOption, which flips the state
        // based on the current moving_type.
        final CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确认取消收藏该花园吗？", R.style.dialog);

        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                collectOption();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("确认");
    }

    /**
     * 收藏或取消收藏
     */
    private void collectOption() {
        // The same request is sent both to collect and to un-collect. On a "200" reply the local
        // state flips from whatever moving_type is now. For example, movings "3" with type "1"
        // become "2" and "2", and type "2" gives "4" and "1". movings must parse as an int.
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", garden_id);

        String url = "http://api.app.example/api/garden/createMoving";
        // Network errors are ignored here as well, so a failed request leaves the icon and count
        // unchanged.
        requestHelper.sendPOSTRequest(url, BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    return;
                }

                BaseBean data = (BaseBean) object;
                if (data == null) {
                    return;
                }

                if (data.code.equals("200")) {
                    if (gardenDetailData != null) {
                        // The flip reads moving_type after the reply arrives, not when the button
                        // was pressed.
                        if (gardenDetailData.moving_type.equals("1")) {
                            gardenDetailData.moving_type = "2";
                            if (SPHelper.getThemeTag() == 0) {
                                image_bottom_recall.setImageResource(R.mipmap.story_detail_heart);
                                text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                            } else if (SPHelper.getThemeTag() == 1) {
                                image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_warm);
                                text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                            }

                            // The stored string and the shown count are both derived from one
                            // parsed value, so they stay equal.
                            int movings = Integer.parseInt(gardenDetailData.movings);
                            gardenDetailData.movings = String.valueOf(movings - 1);
                            text_bottom_recall_number.setText(String.valueOf(movings - 1));

                            ToastUtils.showText(GardenDetailActivity.this, "已取消");
                        } else {
                            gardenDetailData.moving_type = "1";
                            if (SPHelper.getThemeTag() == 0) {
                                image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel);
                                text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                            } else if (SPHelper.getThemeTag() == 1) {
                                image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow));
                            }

                            // Collecting raises the count by one and switches to the selected
                            // heart and yellow text for the current theme.
                            int movings = Integer.parseInt(gardenDetailData.movings);
                            gardenDetailData.movings = String.valueOf(movings + 1);
                            text_bottom_recall_number.setText(String.valueOf(movings + 1));

                            ToastUtils.showText(GardenDetailActivity.this, "已添加我的收藏");
                        }
                    }
                } else {

                    ToastUtils.showText(GardenDetailActivity.this, data.msg);
                }
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    private String getGardenIdJson() {
        // Wraps the single id in a JSON array string: garden_id 12, for example, gives ["12"].
        JSONArray bricks = new JSONArray();
        bricks.put(garden_id);
        return bricks.toString();
    }

    // 删除花园
    private void deleteGarden() {
        // Deletes the post after confirmation. On "200" it sets two static flags so other screens
        // can tell a garden changed, then closes this screen.
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // This endpoint gets the id as a JSON array string rather than the plain id used
        // elsewhere.
        params.put("garden_id", getGardenIdJson());

        String url = "http://api.app.example/api/garden/delete";
        requestHelper.sendPOSTRequest(url, BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                BaseBean data = (BaseBean) object;
                if (data == null) {
                    return;
                }
                // The constant is on the left, so a null code counts as a failure and shows the
                // message instead of throwing.
                if (!"200".equals(data.code)) {
                    ToastUtils.showText(GardenDetailActivity.this, data.msg);
                    return;
                }
                // Both static flags are set before finish, so they are already set when the
                // previous screen resumes.
                GardenFragment.isGardenOption = true;
                MyFriendDynamicActivity.isGardenOption = true;
                finish();
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    public void enterGalaxy(View view) {
        // The star id and visibility come from the loaded post.
        if (gardenDetailData == null) {
            return;
        }
        // When star_is_visible is false, a toast says there is no permission to view this memorial
        // and nothing opens.
        if (gardenDetailData.star_is_visible == true) {
            Intent intent = new Intent(this, StarDetailActivity.class);
            intent.putExtra("star_id", gardenDetailData.star_id);
            startActivity(intent);
        } else {
            ToastUtils.showText(this, "暂无权限查看该纪念馆");
        }
    }

    /**
     * 微博回调
     */
    private class BaseWbShareCallback implements WbShareCallback {
        /**
         * A Weibo success first reports the share to the server, which reloads the post and its
         * share count, then shows a toast.
         */
        @Override
        public void onWbShareSuccess() {

            // Cancel and failure only show a toast; no share report is sent.
            share();

            ToastUtils.showText(GardenDetailActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(GardenDetailActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(GardenDetailActivity.this, "分享失败");
        }
    }

    /**
     * QQ share callbacks, with the same split as the Weibo callback: completion reports the share,
     * while error and cancel only show a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

            // Completion reports the share, which then reloads the post.
            share();

            ToastUtils.showText(GardenDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {

            ToastUtils.showText(GardenDetailActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(GardenDetailActivity.this, "分享取消");
        }
    }

    /**
     * Reports one share for this garden. On any parsed reply it sets MyFriendDynamicActivity's
     * flag and reloads the full post, which also refreshes the share count. The reply's code is
     * not checked.
     */
    private void share() {
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", garden_id);

        String url = "http://api.app.example/api/garden/share";
        // false is passed as the helper's flag here, as in doZan.
        helper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        helper.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // Runs for any parsed reply, without testing for "200".
                MyFriendDynamicActivity.isGardenOption = true;
                getGardenDetail(true);
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering after super.onDestroy pairs with the single registration done in onResume.
        super.onDestroy();
        // Unregisters the receiver registered in onResume.
        unregisterReceiver(receiveBroadCast);
    }
}
