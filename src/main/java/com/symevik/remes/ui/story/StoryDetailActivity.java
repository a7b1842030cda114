/*
 * Shows one story: a header image that can turn into an inline video, the title, date and text, an
 * embedded web page, cards for related stars, the comment list, a bottom bar with candle, collect
 * and comment counts, and a share sheet. In onCreate, initView wires the views and share SDKs,
 * reads the story from the launching intent, loads the web page and requests the detail. A
 * successful full detail response fills the views and then requests the statistics, which set the
 * bottom-bar counts and icons. The storyDetailData and statisticsData fields stay null until those
 * responses arrive, and the user actions check them before doing anything. Comment results and
 * share callbacks come back through onActivityResult and onResume.
 */
package com.symevik.remes.ui.story;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.boredream.bdvideoplayer.BDVideoView;
import com.boredream.bdvideoplayer.listener.SimpleOnVideoControlListener;
import com.boredream.bdvideoplayer.utils.DisplayUtils;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.MovingActivity;
import com.symevik.remes.ui.galaxy.GalaxyCommentActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.story.adapter.CustomPagerAdapter;
import com.symevik.remes.ui.story.adapter.StoryCommentAdapter;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.ui.story.bean.StoryStatisticsBean;
import com.symevik.remes.ui.story.bean.VideoDetailInfo;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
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

/**
 * Activity for one story. Its state is filled in two network steps (detail, then statistics), and
 * its handlers read that state.
 */
public class StoryDetailActivity extends BaseActivity {

    /**
     * 评论成功后添加评论
     */
    public static boolean isCommentAdd;

    /**
     * Created once in setRecyclerView. It is handed the commentList instance itself, so clearing
     * and refilling that list and then calling notifyDataSetChanged redraws the comments.
     */
    private StoryCommentAdapter adapter;

    /**
     * The same list object the adapter holds. It is never reassigned, only cleared and refilled,
     * so the adapter keeps seeing the current comments.
     */
    private List<GalaxyDetailBean.CommentData> commentList = new ArrayList<>();

    /**
     * Read from the "storyData" intent extra in initView. Its story_id is used for the web page
     * URL, the share URL and the detail, statistics and share-count requests.
     */
    private StoryListBean.StoryData storyData;

    private RelativeLayout layout_top;

    /**
     * Holds the most recent share sheet so showSharePop can refuse to open a second one while it
     * is showing. The click handlers use it to dismiss the sheet.
     */
    private PopupWindow popupShareWindow;

    private ViewPager star_viewpager;

    private WebView mWebView;

    private TextView text_title;
    private TextView text_date;
    private TextView text_content;

    private TextView text_no_comment;
    private RecyclerView recycler_comment;

    private ImageView image_top;

    private BDVideoView video_view;
    /**
     * One-way switch: set to true on the first header tap that starts the video. Nothing resets
     * it, so later taps do nothing.
     */
    private boolean isVideoShown = false;/*图片是否被替换为视频*/

    private ImageView image_video_icon;/*图片视频标志*/

    /**
     * Stays null until the first detail response with code "200". share, comment,
     * skipToRelativeInfo and skipToCommentList return early while it is null. Its id, title,
     * content and img_url feed comments and shares.
     */
    private StoryDetailBean.StoryDetailData storyDetailData;

    /**
     * Built by setVideoData only when the detail has a non-empty video_url. That is the same
     * condition the header tap checks before it passes this to startPlayVideo.
     */
    private VideoDetailInfo videoDetailInfo;

    /**
     * Stays null until getStatistics succeeds. candleOption and movingOption then change it in
     * place (type flag and count) after each successful toggle, so the share sheet and later
     * toggles see the new state without another fetch.
     */
    private StoryStatisticsBean.StoryStatisticsData statisticsData;

    /**
     * Count labels for candles, collections ("movings") and comments. The third one, despite its
     * name, is filled from the comments count.
     */
    private TextView text_bottom_candle_number, text_bottom_heart_number, text_bottom_share_number;/*底部赞数量*/
    private ImageView image_bottom_candle, image_bottom_heart;

    private Tencent mTencent;
    /**
     * Built once in initView from the story id and the stored nickname. Every share channel and
     * copy-link use it, and so does the Weibo text.
     */
    public String share_url;
    /**
     * Weibo share handler registered in initView. onActivityResult passes results that are not
     * handled elsewhere to it, and it reports them to wbShareCallback.
     */
    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_story_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // The QQ handle is created here and used later by the QQ share button and by
        // onActivityResult to deliver QQ results to uiListener.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The handler is registered right after the SDK is installed with the auth info above,
        // before any share can run. Its progress color is an opaque ARGB value.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        // This cast expects the launching intent to carry a StoryListBean.StoryData under
        // "storyData". The next statement reads its story_id right away.
        storyData = (StoryListBean.StoryData) getIntent().getSerializableExtra("storyData");
        share_url = "http://share.example/#/storyFX?story_id=" + storyData.story_id + "&user_name=" + SPHelper.getNickname();
        layout_top = findViewById(R.id.layout_top);
        // The header box is sized to the stored screen width and a height of 0.66 of it. For
        // example, a width of 1080 gives a height of 712 after the int cast drops 712.8's
        // fraction.
        layout_top.getLayoutParams().width = SPHelper.getScreenWidth();
        layout_top.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 0.66);

        text_bottom_candle_number = findViewById(R.id.text_bottom_candle_number);
        text_bottom_heart_number = findViewById(R.id.text_bottom_heart_number);
        text_bottom_share_number = findViewById(R.id.text_bottom_share_number);

        image_bottom_candle = findViewById(R.id.image_bottom_candle);
        image_bottom_heart = findViewById(R.id.image_bottom_heart);

        image_top = findViewById(R.id.image_top);
        // Placeholder header image per theme: tag 0 uses the default image, tag 1 the warm one.
        // Any other tag leaves the layout's own image until the detail response loads the real
        // one.
        if (SPHelper.getThemeTag() == 0)
            image_top.setImageResource(R.mipmap.image_default);
        else if (SPHelper.getThemeTag() == 1)
            image_top.setImageResource(R.mipmap.image_default_warm);

        image_video_icon = findViewById(R.id.image_video_icon);
        // A header tap swaps the image for the video player and starts playback. video_view is
        // assigned just after this listener is registered, and it is only read when a tap happens.
        image_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three must hold: the detail has loaded, it has a video URL (so setVideoData
                // has built videoDetailInfo), and the video is not already shown.
                if (storyDetailData != null && !TextUtils.isEmpty(storyDetailData.video_url) && !isVideoShown) {
                    isVideoShown = true;
                    image_video_icon.setVisibility(View.GONE);
                    image_top.setVisibility(View.GONE);
                    video_view.setVisibility(View.VISIBLE);
                    video_view.startPlayVideo(videoDetailInfo);
                }
            }
        });
        video_view = findViewById(R.id.video_view);

        text_title = findViewById(R.id.text_title);
        text_date = findViewById(R.id.text_date);
        text_content = findViewById(R.id.text_content);

        star_viewpager = findViewById(R.id.star_viewpager);

        text_no_comment = findViewById(R.id.text_no_comment);
        recycler_comment = findViewById(R.id.recycler_comment);
        // The adapter is set up with the empty commentList now. Later detail responses only refill
        // that list.
        setRecyclerView(recycler_comment, commentList);

        mWebView = findViewById(R.id.webview);
        // initWebview builds its URL from storyData, so it has to run after storyData is read from
        // the intent above.
        initWebview();

        // The first request is a full refresh. That fills every section and then chains the
        // statistics request.
        if (storyData != null)
            getStoryDetail(true);
    }

    /**
     * Configures the embedded WebView and loads the story's web page. The background parameter in
     * the URL is chosen by the current theme.
     */
    private void initWebview() {
        WebSettings settings = mWebView.getSettings();
        // Scripts, DOM storage, mixed content (API 21+), file access and script-opened windows are
        // all enabled for the loaded page. The cache mode serves cached copies before going to the
        // network.
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true);  //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true);  //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);         /*缓存的使用策略*/
        settings.setAllowFileAccess(true);      //设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true);             //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");           //设置编码格式

        String url;
        // Theme tag 0 sends one bgcolor value; every other tag, not only 1, sends the other value.
        if (SPHelper.getThemeTag() == 0) {
            url = "http://share.example/#/storyDetail?story_id=" + storyData.story_id + "&bgcolor=1F2436";
            mWebView.loadUrl(url);
        } else {
            url = "http://share.example/#/storyDetail?story_id=" + storyData.story_id + "&bgcolor=83512F";
            mWebView.loadUrl(url);
        }
    }

    /**
     * 设置列表
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyDetailBean.CommentData> commentList) {
        // Nested scrolling is turned off, so the list scrolls with its parent layout instead of on
        // its own.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new StoryCommentAdapter(this, commentList);
        recyclerView.setAdapter(adapter);
    }

    public void back(View v) {
        this.finish();
    }

    /**
     * Fetches the story detail. When isAllRefresh is true, it fills the header, text, comments,
     * star cards and video, then requests statistics. When it is false, only the comment list is
     * updated; that path is used after a comment is added. storyDetailData is replaced on every
     * successful response either way.
     */
    private void getStoryDetail(final boolean isAllRefresh) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("story_id", storyData.story_id);
        // The fourth argument is true here but false for the statistics and share-count requests.
        // Its effect is defined inside GsonRequestHelper.
        helper.sendPOSTRequest("http://api.example/api/story/getDetail", StoryDetailBean.class, paramsMap, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    StoryDetailBean bean = (StoryDetailBean) response;
                    if (bean != null) {
                        // Only code "200" updates the page. Any other code shows the server's msg
                        // as a toast. Network errors reach onError, which does nothing.
                        if (bean.code.equals("200")) {
                            StoryDetailBean.StoryDetailData data = bean.data;
                            storyDetailData = data;

                            if (isAllRefresh) {/*整个页面刷新*/

                                ImageLoader.getInstance().displayImage(data.img_url, image_top, RemesApp.options);
                                text_title.setText(data.title);
                                // created_at is turned into a Y/M/D string by getYMD, for example
                                // "2020-03-05 10:00:00" becomes "2020/03/05".
                                text_date.setText(getYMD(data.created_at));
                                text_content.setText(data.content);

                                List<GalaxyDetailBean.CommentData> comments = data.article_commets;
                                setCommentData(comments);

                                List<StoryDetailBean.StarData> starList = data.article_stars;
                                setStarData(starList);

                                // With a video URL, the play badge is shown and the player info is
                                // prepared. Playback itself waits for a header tap.
                                if (!TextUtils.isEmpty(data.video_url)) {
                                    image_video_icon.setVisibility(View.VISIBLE);
                                    setVideoData(data.video_url);
                                } else {
                                    image_video_icon.setVisibility(View.GONE);
                                }

                                // Statistics are requested only after a full detail load succeeds,
                                // so statisticsData stays null if the detail fails.
                                getStatistics();/*初始化统计信息*/
                            } else {/*评论信息刷新*/
                                List<GalaxyDetailBean.CommentData> comments = data.article_commets;
                                setCommentData(comments);
                            }
                        } else {
                            ToastUtils.showText(StoryDetailActivity.this, bean.msg);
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
    protected void onStop() {
        super.onStop();
        // The video player is told about each activity lifecycle step (start, stop, destroy) so it
        // can follow the screen's state.
        video_view.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        video_view.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        video_view.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait removes the fullscreen window flag and landscape adds it, so the full-screen
        // video has no status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back rotates to portrait instead of leaving, unless the player is locked;
        // while locked, Back does nothing. The activity only closes from portrait.
        if (!DisplayUtils.isPortrait(this)) {
            if (!video_view.isLock()) {
                DisplayUtils.toggleScreenOrientation(this);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the video path with an empty title in videoDetailInfo for the header tap. It also
     * routes the player's back and full-screen buttons to this activity's rotation handling. The
     * retry callback does nothing.
     */
    private void setVideoData(String videoPath) {
        videoDetailInfo = new VideoDetailInfo();
        videoDetailInfo.videoPath = videoPath;
        videoDetailInfo.title = "";
        video_view.setOnVideoControlListener(new SimpleOnVideoControlListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onRetry(int errorCode) {

            }

            @Override
            public void onFullScreen() {
                DisplayUtils.toggleScreenOrientation(StoryDetailActivity.this);
            }
        });
    }

    /**
     * 加载卡片数据
     */
    private void setStarData(final List<StoryDetailBean.StarData> starList) {
        // Empty or null lists hide the related-info block (info, title and divider). Otherwise all
        // three are shown and a pager of star cards is built.
        if (starList != null && starList.size() > 0) {

            findViewById(R.id.layout_relation_info).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_relation_title).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_relation_line).setVisibility(View.VISIBLE);

            CustomPagerAdapter addViewAdapter = new CustomPagerAdapter(this, starList, star_viewpager);
            addViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(StoryDetailActivity.this, StarDetailActivity.class);
                    // The click captures starList and opens the star page with that card's id.
                    intent.putExtra("star_id", starList.get(position).id);
                    startActivity(intent);
                }
            });
            star_viewpager.setAdapter(addViewAdapter);
            // The pager starts on the second page. ViewPager clamps the index to the item count,
            // so a one-item adapter shows item 0.
            star_viewpager.setCurrentItem(1);
        } else {
            findViewById(R.id.layout_relation_info).setVisibility(View.GONE);
            findViewById(R.id.layout_relation_title).setVisibility(View.GONE);
            findViewById(R.id.layout_relation_line).setVisibility(View.GONE);
        }
    }

    /**
     * 加载评论数据
     */
    private void setCommentData(List<GalaxyDetailBean.CommentData> comments) {
        // comments must not be null. An empty list shows the "no comment" text and hides the list,
        // but it does not clear commentList. A non-empty list replaces commentList's contents and
        // redraws.
        if (comments.size() == 0) {
            text_no_comment.setVisibility(View.VISIBLE);
            recycler_comment.setVisibility(View.GONE);
        } else {
            text_no_comment.setVisibility(View.GONE);
            recycler_comment.setVisibility(View.VISIBLE);
            commentList.clear();
            commentList.addAll(comments);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the candle, collect and comment counts and the user's flags for them. It sets the
     * icon and text colour of each bottom-bar item per theme, then the three counts. A type value
     * of "1" means the user has already lit or collected; anything else is drawn as not done.
     */
    private void getStatistics() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("story_id", storyData.story_id);
        helper.sendPOSTRequest("http://api.example/api/story/getDetailStatistics", StoryStatisticsBean.class, paramsMap, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    StoryStatisticsBean bean = (StoryStatisticsBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            StoryStatisticsBean.StoryStatisticsData data = bean.data;
                            statisticsData = data;

                            // A "200" reply with a null data object still clears statisticsData to
                            // null here, which turns off the toggle actions.
                            if (data != null) {
                                /*蜡烛*/
                                if (data.candles_type.equals("1")) {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_sel);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_sel_warm);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                } else {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_candle.setImageResource(R.mipmap.story_detail_candle);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_warm);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }

                                /*收藏心-movings*/
                                if (data.movings_type.equals("1")) {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                } else {
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_warm);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }

                                // The comment icon and its count colour depend only on the theme,
                                // not on any flag.
                                if (SPHelper.getThemeTag() == 0) {
                                    ((ImageView) findViewById(R.id.image_story_comment)).setImageResource(R.mipmap.story_comment_icon);
                                    text_bottom_share_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                } else if (SPHelper.getThemeTag() == 1) {
                                    ((ImageView) findViewById(R.id.image_story_comment)).setImageResource(R.mipmap.story_comment_icon_warm);
                                    text_bottom_share_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                }

                                // The counts are set as strings just as the server sends them. The
                                // toggle handlers later parse these same strings as integers.
                                text_bottom_candle_number.setText(data.candles);
                                text_bottom_heart_number.setText(data.movings);
                                text_bottom_share_number.setText(data.comments);
                            }
                        } else {
                            ToastUtils.showText(StoryDetailActivity.this, bean.msg);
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
     * Expects "YYYY-MM-DD ..." with at least three dash-separated date parts before the first
     * space. Fewer parts throw ArrayIndexOutOfBoundsException. Only the date part is kept and
     * re-joined with slashes, and the time is dropped.
     */
    private String getYMD(String created_at) {
        String[] split = created_at.split(" ");
        String[] split1 = split[0].split("-");
        String date = split1[0] + "/" + split1[1] + "/" + split1[2];
        return date;
    }

    /**
     * 分享
     */
    public void share(View view) {
        // The share sheet needs the loaded title, content and image, so it stays closed until the
        // detail has arrived.
        if (storyDetailData == null) {
            return;
        }
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * pop_menu
     */
    private void showSharePop(View view) {
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        // A new sheet view and PopupWindow are made on each open, and the button listeners are
        // attached to that fresh view.
        RelativeLayout popupWindow_view = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_detail_menu_other, null, false);

        popupShareWindow = new PopupWindow(popupWindow_view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The whole activity window's alpha is lowered to 0.4 while the sheet is open. The dismiss
        // listener puts it back to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 使其聚集
        popupShareWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        // The y offset passed below is the negative of the anchor's top on screen. For example, an
        // anchor whose top is at 72 px gives an offset of -72 from the bottom edge.
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        popupShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -xy[1]);

        setShareButtonListeners(popupWindow_view);
        // Every way of closing the sheet, whether a button, an outside tap or Back, runs this and
        // restores the window alpha.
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
     * 分享pop_监听器
     */
    private void setShareButtonListeners(RelativeLayout popupWindow_view) {
        // Looks up every button in the sheet. Report and add-friend are hidden, the four lower
        // items get equal widths, the collect entry is shown or hidden from statisticsData, and
        // each button first dismisses the sheet and then does its action.
        TextView text_cancel = popupWindow_view.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = popupWindow_view.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = popupWindow_view.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = popupWindow_view.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = popupWindow_view.findViewById(R.id.layout_sina);
        LinearLayout layout_link = popupWindow_view.findViewById(R.id.layout_link);
        LinearLayout layout_jubao = popupWindow_view.findViewById(R.id.layout_jubao);
        layout_jubao.setVisibility(View.GONE);/*去掉举报*/
        LinearLayout layout_like = popupWindow_view.findViewById(R.id.layout_moving);
        LinearLayout layout_add_friend = popupWindow_view.findViewById(R.id.layout_add_friend);
        layout_add_friend.setVisibility(View.GONE);/*去掉加好友*/
        LinearLayout layout_comment = popupWindow_view.findViewById(R.id.layout_comment);

        ViewGroup.LayoutParams layoutParams1 = layout_jubao.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = layout_like.getLayoutParams();
        ViewGroup.LayoutParams layoutParams3 = layout_add_friend.getLayoutParams();
        ViewGroup.LayoutParams layoutParams4 = layout_comment.getLayoutParams();

        // Four items share the screen width minus five 25dp gaps. For example, with a width of
        // 1080 and 25dp converting to 75 px: (1080 − 375) / 4 = 176.25, cut to 176.
        int itemWide = (int) ((SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 25) * 5) / 4.0);
        layoutParams4.width = itemWide;
        layoutParams3.width = itemWide;
        layoutParams2.width = itemWide;
        layoutParams1.width = itemWide;

        // The collect entry is hidden until getStatistics has filled statisticsData, and when the
        // story is already collected ("1").
        if (statisticsData == null || statisticsData.movings_type.equals("1")) {
            layout_like.setVisibility(View.GONE);
        } else {
            layout_like.setVisibility(View.VISIBLE);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                movingOption(v);
            }
        });

        layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                comment(v);
            }
        });

        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // The share-count report is sent right after the WeChat call returns, without
                // waiting for any share result. The same happens for the moments share below.
                WxShareUtils.shareWxWeb(StoryDetailActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
                doShareOption();
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleWeb(StoryDetailActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
                doShareOption();
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();

                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, storyDetailData.title);
                // The QQ summary is the content cut to 25 characters plus "..." when longer. A
                // 30-character text becomes its first 25 characters followed by "...", 28 in
                // total. Empty or null content sends an empty summary.
                if (!TextUtils.isEmpty(storyDetailData.content)) {
                    if (storyDetailData.content.length() > 25)
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, storyDetailData.content.substring(0, 25) + "...");
                    else
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, storyDetailData.content);
                } else
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, storyDetailData.img_url);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");
                // The QQ outcome comes back through onActivityResult to uiListener, whose
                // onComplete reports the share count.
                mTencent.shareToQQ(StoryDetailActivity.this, params, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                sendWebPageMessage();
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copy link puts share_url on the clipboard and does not report a share.
                Utils.copyClip(StoryDetailActivity.this, share_url);
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Overrides the BaseActivity theme hook. It reapplies the theme attributes to the
        // background, the bottom bar, the two pager backgrounds and the comment box background.
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);

        mHelper.setBackgroundColorByAttr(findViewById(R.id.view_pager_bg1), R.attr.custom_attr_galaxy_info_round_bg_8);
        mHelper.setBackgroundColorByAttr(findViewById(R.id.view_pager_bg2), R.attr.custom_attr_galaxy_info_round_bg_8);
        mHelper.setBackgroundColorByAttr(findViewById(R.id.view_story_comment_bg), R.attr.custom_attr_round_bg_4);
    }

    /**
     * 评论
     */
    public void comment(View view) {
        // Needs a logged-in user (a non-empty uid) and a loaded detail. Without a uid it goes to
        // the login flow. It opens the comment editor with request code 1000.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            if (storyDetailData == null) {
                return;
            }
            Intent intent = new Intent(this, GalaxyCommentActivity.class);
            intent.putExtra("story_id", storyDetailData.id);
            startActivityForResult(intent, 1000);
        } else {
            LoginUtils.skipToLogin(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1000 refreshes only the comments, whatever the request code. The
        // request code the code marks as QQ sharing hands QQ data to uiListener only for -1
        // (RESULT_OK). Every other result goes to the Weibo handler.
        if (resultCode == 1000) {
            getStoryDetail(false);
        } else if (requestCode == 10103) {/*QQ分享*/
            if (resultCode == -1)
                mTencent.handleLoginData(data, uiListener);
        } else
            shareHandler.doResultIntent(data, wbShareCallback);
    }

    /**
     * QQ share listener. Only a completed share reports the share count. Errors and cancels just
     * show a toast.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            doShareOption();
            ToastUtils.showText(StoryDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showText(StoryDetailActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(StoryDetailActivity.this, "分享取消");
        }
    }

    /**
     * One shared instance is used both for shareToQQ and for handleLoginData in onActivityResult.
     */
    private BaseUiListener uiListener = new BaseUiListener();

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared before the refresh, so each time it is set it causes a single
        // comment-only reload on the next resume.
        if (isCommentAdd) {/*恢复后请求数据*/
            isCommentAdd = false;
            getStoryDetail(false);
        }
    }

    /**
     * 点烛操作
     */
    public void candleOption(View view) {
        // Toggles the user's candle. The server call is the same for lighting and for cancelling,
        // and the local state decides which way the interface flips after a "200". Without a uid
        // it goes to login, and without a loaded detail it does nothing.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            if (storyDetailData == null) {
                return;
            }
            GsonRequestHelper helper = new GsonRequestHelper(this);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("story_id", storyDetailData.id);
            helper.sendPOSTRequest("http://api.example/api/story/createPraise", BaseBean.class, paramsMap, true, null);
            helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    if (response != null) {
                        BaseBean bean = (BaseBean) response;
                        if (bean != null) {
                            if (bean.code.equals("200")) {
                                if (statisticsData != null) {
                                    // "1" flips to "2" and the count drops by one; any other value
                                    // flips to "1" and the count rises by one. For example, "12"
                                    // becomes "11" or "13". If statisticsData is still null, the
                                    // server change is not shown.
                                    if (statisticsData.candles_type.equals("1")) {
                                        statisticsData.candles_type = "2";
                                        if (SPHelper.getThemeTag() == 0) {
                                            image_bottom_candle.setImageResource(R.mipmap.story_detail_candle);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                        } else if (SPHelper.getThemeTag() == 1) {
                                            image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_warm);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                        }
                                        // The count string must be an integer, or parseInt throws
                                        // NumberFormatException. The stored string is updated too,
                                        // so a second toggle starts from the new number.
                                        int num = Integer.parseInt(statisticsData.candles);
                                        statisticsData.candles = String.valueOf(num - 1);
                                        text_bottom_candle_number.setText(String.valueOf(num - 1));
                                        ToastUtils.showText(StoryDetailActivity.this, "已取消");
                                    } else {
                                        statisticsData.candles_type = "1";
                                        if (SPHelper.getThemeTag() == 0) {
                                            image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_sel);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                        } else if (SPHelper.getThemeTag() == 1) {
                                            image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_sel_warm);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                        }
                                        int num = Integer.parseInt(statisticsData.candles);
                                        statisticsData.candles = String.valueOf(num + 1);
                                        text_bottom_candle_number.setText(String.valueOf(num + 1));
                                        ToastUtils.showText(StoryDetailActivity.this, "点烛成功");
                                    }
                                }
                            } else {
                                ToastUtils.showText(StoryDetailActivity.this, bean.msg);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        } else {
            LoginUtils.skipToLogin(this);
        }
    }

    /**
     * Asks the user to confirm before removing the collection. Only the confirm button calls the
     * request. Touching outside does not close the dialog.
     */
    private void cancelNotice() {
        final CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确认取消收藏该专题文章吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                movingOption();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The button text is set after show(), which is when a Dialog first creates its content.
        dialog.setDeleteContent("确认");
    }

    /**
     * 收藏操作
     * movings_type
     */
    public void movingOption(View view) {
        // Entry point for collect and un-collect. It needs a uid and loaded statistics. Removing a
        // collection goes through the confirmation dialog first, while adding sends the request
        // right away.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            if (statisticsData == null)
                return;
            if (statisticsData.movings_type.equals("1")) {
                /*点击取消收藏*/
                cancelNotice();
            } else {/*点击收藏*/
                movingOption();
            }
        } else {
            LoginUtils.skipToLogin(this);
        }
    }

    private void movingOption() {
        // Sends the collect toggle for storyDetailData.id. After a "200" it flips movings_type
        // between "1" and "2" and moves the count by one in the same way candleOption does, for
        // example "5" to "6" when adding.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("story_id", storyDetailData.id);
        helper.sendPOSTRequest("http://api.example/api/story/createMoving", BaseBean.class, paramsMap, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            // Sets the static refresh flag on MovingActivity after every
                            // successful change.
                            MovingActivity.isRefresh = true;
                            if (statisticsData != null) {
                                if (statisticsData.movings_type.equals("1")) {
                                    statisticsData.movings_type = "2";
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_warm);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                    int num = Integer.parseInt(statisticsData.movings);
                                    statisticsData.movings = String.valueOf(num - 1);
                                    text_bottom_heart_number.setText(String.valueOf(num - 1));
                                    ToastUtils.showText(StoryDetailActivity.this, "已取消");
                                } else {
                                    statisticsData.movings_type = "1";
                                    if (SPHelper.getThemeTag() == 0) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    } else if (SPHelper.getThemeTag() == 1) {
                                        image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                        text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                    int num = Integer.parseInt(statisticsData.movings);
                                    statisticsData.movings = String.valueOf(num + 1);
                                    text_bottom_heart_number.setText(String.valueOf(num + 1));
                                    ToastUtils.showText(StoryDetailActivity.this, "已添加到收藏");
                                }
                            }
                        } else {
                            ToastUtils.showText(StoryDetailActivity.this, bean.msg);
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
     * 关联信息
     */
    public void skipToRelativeInfo(View view) {
        // Both navigation handlers below need the loaded detail and pass its id as "story_id" to
        // the next screen.
        if (storyDetailData == null) {
            return;
        }
        Intent intent = new Intent(this, StoryRelativeInfoActivity.class);
        intent.putExtra("story_id", storyDetailData.id);
        startActivity(intent);
    }

    /**
     * 评论列表
     */
    public void skipToCommentList(View view) {
        if (storyDetailData == null) {
            return;
        }
        Intent intent = new Intent(this, StoryCommentListActivity.class);
        intent.putExtra("story_id", storyDetailData.id);
        startActivity(intent);
    }

    /*发送调用统计接口*/
    private void doShareOption() {
        // Reports one share of this story to the server. The response and any error are ignored.
        // It is called for WeChat right away and for QQ and Weibo from their success callbacks.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("story_id", storyData.story_id);
        helper.sendPOSTRequest("http://api.example/api/story/share", BaseBean.class, paramsMap, false, null);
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
     * 发送微博分享请求
     */
    private void sendWebPageMessage() {
        // The Weibo message carries text (title, a share tag and the share URL) and a thumbnail
        // image. The result arrives through onActivityResult to wbShareCallback.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = storyDetailData.title + "（分享自 @Remes静夜思）" + share_url;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Gets the bitmap from the story image URL through WxShareUtils. When none comes back, the
        // image object is given null.
        Bitmap bmp = WxShareUtils.getBitmap(storyDetailData.img_url);
        if (bmp != null) {
            // Scaled to exactly 120×120 whatever the source ratio, so, for example, a 640×480
            // image is squashed to a square.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            imageObject.setImageObject(thumbBmp);
        } else {
            imageObject.setImageObject(null);
        }
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        // Builds a Weibo web page object: a fresh GUID as its identify, the story title and
        // content, a 120×120 thumbnail when a bitmap can be fetched, and share_url as the link.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = storyDetailData.title;
        mediaObject.description = storyDetailData.content;

        Bitmap bmp = WxShareUtils.getBitmap(storyDetailData.img_url);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            mediaObject.setThumbImage(thumbBmp);
        } else {
            mediaObject.setThumbImage(null);
        }
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }

    /**
     * Passed to shareHandler.doResultIntent in onActivityResult. Only success reports the share
     * count.
     */
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();

    private class BaseWbShareCallback implements WbShareCallback {
        @Override
        public void onWbShareSuccess() {
            doShareOption();
            ToastUtils.showText(StoryDetailActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(StoryDetailActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(StoryDetailActivity.this, "分享失败");
        }
    }
}
