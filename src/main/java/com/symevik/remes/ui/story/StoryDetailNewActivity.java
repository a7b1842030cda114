/*
 * Shows one story by id and lets the reader light a candle, collect it, comment on it or share it.
 * The detail request fills the header image and optional video, then starts the counts request and
 * builds the three tab pages. The counts response fills statisticsData, which drives the candle
 * and collect icons, colours and numbers, and gates the collect action and its entry in the share
 * popup. Sharing goes through the WeChat, QQ and Weibo SDKs or a link copy. A WeChat tap, or QQ
 * and Weibo success callbacks, report the share to the server.
 */
package com.symevik.remes.ui.story;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.boredream.bdvideoplayer.BDVideoView;
import com.boredream.bdvideoplayer.listener.SimpleOnVideoControlListener;
import com.boredream.bdvideoplayer.utils.DisplayUtils;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.MovingActivity;
import com.symevik.remes.ui.galaxy.GalaxyCommentActivity;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.ui.story.bean.StoryStatisticsBean;
import com.symevik.remes.ui.story.bean.VideoDetailInfo;
import com.symevik.remes.ui.story.fragment.StoryTabCommentFragment;
import com.symevik.remes.ui.story.fragment.StoryTabDetailFragment;
import com.symevik.remes.ui.story.fragment.StoryTabRightFragment;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.utils.FragmentSwitchUtils;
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
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Some instance state is declared further down, next to the methods that use it: the share handles
 * and callbacks, statisticsData and the two static comment flags.
 */
public class StoryDetailNewActivity extends BaseActivity {

    /**
     * Overlay shown only while the candle animation runs; startCandleAnim hides it again when its
     * own animation ends.
     */
    private ImageView image_circle;
    private TextView text_bottom_candle_number;
    private ImageView image_bottom_candle;
    private ImageView image_bottom_heart;
    private TextView text_bottom_heart_number;
    private TextView text_bottom_share_number;
    private ImageView image_video_icon;
    private ImageView image_top;

    /**
     * Stays null until the detail request returns code "200". The share, comment and candle
     * handlers return early while it is null, so the bottom bar does nothing before the detail
     * loads.
     */
    public StoryDetailBean.StoryDetailData storyDetailData;
    /**
     * Built by setVideoData only when the detail carries a non-empty video_url; the header tap
     * hands it to the player.
     */
    private VideoDetailInfo videoDetailInfo;
    private BDVideoView video_view;
    private RelativeLayout layout_top;
    /**
     * Read from the intent; when missing or empty, initView skips the detail request, so no tabs
     * or counts ever appear.
     */
    public String story_id;
    /**
     * Initial tab index from the intent, default 0, applied only once the pager is built after the
     * detail loads.
     */
    private int flag = 0;
    /**
     * One-way switch: once the video starts, later header taps do nothing and the header image is
     * never shown again.
     */
    private boolean isVideoShown = false;
    private ViewPager mViewPager;

    private TabPageAdapter pagerAdapter;
    /**
     * Order must match fragmentList: index 0 detail, 1 right, 2 comments.
     */
    private String[] titles = {"相关文章", "关联人物", "评论"};
    /**
     * Empty until initPagerAdapter runs; onResume checks this before it looks up the comment page
     * by index.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private TabLayout indicator;
    /**
     * Sticky tab strip, shown only when the app bar is almost fully collapsed.
     */
    private View layout_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail_new);
        TopBarUtils.initStatusBar(this);
        // All view lookups, SDK setup and the first network request happen inside initView.
        initView();
    }

    public void initView() {
        // The QQ and Weibo handles are created before any share button can exist, because the
        // popup's listeners and onActivityResult use them directly.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", SCOPE));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        story_id = getIntent().getStringExtra("story_id");
        flag = getIntent().getIntExtra("flag", 0);

        // Built once at creation with the nickname stored at that moment; every share channel and
        // the link copy reuse this same string.
        share_url = "http://share.storyapp.example/#/storyFX?story_id=" + story_id + "&user_name=" + SPHelper.getNickname();

        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        // The header takes the full screen width and 0.66 of it as height; for example, 1080 px
        // wide gives (int) 712.8 = 712 px tall.
        layout_top.getLayoutParams().width = SPHelper.getScreenWidth();
        layout_top.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 0.66);
        text_bottom_candle_number = (TextView) findViewById(R.id.text_bottom_candle_number);
        text_bottom_heart_number = (TextView) findViewById(R.id.text_bottom_heart_number);
        text_bottom_share_number = (TextView) findViewById(R.id.text_bottom_share_number);
        image_bottom_candle = (ImageView) findViewById(R.id.image_bottom_candle);
        image_circle = (ImageView) findViewById(R.id.image_circle);
        image_bottom_heart = (ImageView) findViewById(R.id.image_bottom_heart);
        image_top = (ImageView) findViewById(R.id.image_top);

        // Placeholder image until the real one loads; theme tag 0 and 1 each pick their own, and
        // other tags keep the layout's image.
        if (SPHelper.getThemeTag() == 0) {
            image_top.setImageResource(R.mipmap.image_default);
        } else if (SPHelper.getThemeTag() == 1) {
            image_top.setImageResource(R.mipmap.image_default_warm);
        }

        image_video_icon = (ImageView) findViewById(R.id.image_video_icon);
        // video_view is looked up after this listener is set, but the listener only reads it on a
        // tap, after initView has returned.
        image_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does something only after the detail has loaded with a video URL; the
                // first such tap swaps the image and play icon for the player.
                if (storyDetailData != null && !TextUtils.isEmpty(storyDetailData.video_url)) {
                    if (!isVideoShown) {
                        isVideoShown = true;
                        image_video_icon.setVisibility(View.GONE);
                        image_top.setVisibility(View.GONE);
                        video_view.setVisibility(View.VISIBLE);
                        video_view.startPlayVideo(videoDetailInfo);
                    }
                }
            }
        });
        video_view = (BDVideoView) findViewById(R.id.video_view);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (TabLayout) findViewById(R.id.indicator);
        // Tag 0 gets its own tab text colours; any other tag falls into the else branch.
        if (SPHelper.getThemeTag() == 0) {
            indicator.setTabTextColors(0xff999999, 0xffffffff);
        } else {
            indicator.setTabTextColors(0xffe3dbcb, 0xffffffff);
        }
        layout_tab = findViewById(R.id.layout_tab);

        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to minus the scroll range when
                // collapsed, so allHeight is the distance still left to collapse. With a range of
                // 600 and an offset of -450, allHeight is 150, so the title alpha is 0.25 and the
                // tab strip stays hidden. At an offset of -580, allHeight is 20, which is within
                // 30, so the strip shows.
                int allHeight = appBarLayout.getTotalScrollRange() + verticalOffset;
                float alpha = (float) allHeight / appBarLayout.getTotalScrollRange();
                findViewById(R.id.layout_title_top).setAlpha(alpha);

                if (allHeight <= 30) {
                    layout_tab.setVisibility(View.VISIBLE);
                } else {
                    layout_tab.setVisibility(View.GONE);
                }
            }
        });

        // Without an id nothing is requested, and the screen keeps the placeholder with no tabs.
        if (!TextUtils.isEmpty(story_id)) {
            getStoryDetail();
        }
    }

    /**
     * Runs from the detail success callback. The order of the three adds fixes the tab indices
     * that onResume and skipToCommentList rely on.
     */
    private void initPagerAdapter() {
        fragmentList.add(StoryTabDetailFragment.newInstance());
        fragmentList.add(StoryTabRightFragment.newInstance());
        fragmentList.add(StoryTabCommentFragment.newInstance());
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);
        pagerAdapter = new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // With three pages, a limit of 2 keeps every page alive, so switching tabs never recreates
        // a fragment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        indicator.setupWithViewPager(mViewPager);
        // ViewPager clamps an out-of-range index, so a bad flag lands on the first or last tab.
        mViewPager.setCurrentItem(flag);
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the screen.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Posts story_id and waits for the detail. On success it updates the header, then starts the
     * counts request and builds the tabs, in that order.
     */
    private void getStoryDetail() {
        GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("story_id", story_id);
        mGsonRequestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/getDetail", StoryDetailBean.class, postParams,
                true, null);
        mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // A null response, or a code other than "200", leaves storyDetailData null; the
                // latter also shows the server's msg as a toast.
                if (response == null) {
                    return;
                }
                StoryDetailBean data = (StoryDetailBean) response;
                if (data == null) {
                    return;
                }
                if (data.code.equals("200")) {
                    StoryDetailBean.StoryDetailData storyDetailData = data.data;
                    // The local variable shadows the field, so the field has to be assigned
                    // through the outer instance.
                    StoryDetailNewActivity.this.storyDetailData = storyDetailData;
                    ImageLoader.getInstance().displayImage(storyDetailData.img_url, image_top, RemesApp.options);

                    // The play icon is shown only when a video URL exists; setVideoData prepares
                    // the player data the header tap will need.
                    if (!TextUtils.isEmpty(storyDetailData.video_url)) {
                        image_video_icon.setVisibility(View.VISIBLE);
                        setVideoData(storyDetailData.video_url);
                    } else {
                        image_video_icon.setVisibility(View.GONE);
                    }

                    // Counts and tabs load only after a successful detail. A failed detail leaves
                    // both absent and the bottom-bar actions inert.
                    getStatistics();
                    initPagerAdapter();
                } else {
                    ToastUtils.showText(StoryDetailNewActivity.this, data.msg);
                }
            }

            // Network errors are ignored; the screen stays in its pre-load state.
            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player gets lifecycle calls even when the story has no video, since video_view is
        // always looked up in initView.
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

        // The window goes full screen in landscape and returns to normal in portrait, matching the
        // player's orientation toggle.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first rotates to portrait, and does nothing while the player is
        // locked. Only in portrait does it leave the screen.
        if (!DisplayUtils.isPortrait(StoryDetailNewActivity.this)) {
            if (!video_view.isLock()) {
                DisplayUtils.toggleScreenOrientation(StoryDetailNewActivity.this);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wraps the URL with an empty title. The player's back button goes through the same back
     * handling as the system key, and its full-screen button toggles orientation.
     */
    private void setVideoData(String videoPath) {
        videoDetailInfo = new VideoDetailInfo();
        videoDetailInfo.videoPath = videoPath;
        videoDetailInfo.title = "";

        video_view.setOnVideoControlListener(new SimpleOnVideoControlListener() {
            @Override
            public void onBack() {
                StoryDetailNewActivity.this.onBackPressed();
            }

            @Override
            public void onFullScreen() {
                DisplayUtils.toggleScreenOrientation(StoryDetailNewActivity.this);
            }

            @Override
            public void onRetry(int playType) {

            }
        });
    }

    /**
     * Posts story_id for the counts and themes the bottom bar from the answer. Called only after a
     * successful detail, so storyDetailData is already set when this result arrives.
     */
    private void getStatistics() {
        GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("story_id", story_id);
        mGsonRequestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/getDetailStatistics", StoryStatisticsBean.class, postParams,
                false, null);
        mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                StoryStatisticsBean data = (StoryStatisticsBean) response;
                if (data == null) {
                    return;
                }
                if (data.code.equals("200")) {
                    StoryStatisticsBean.StoryStatisticsData storyStatisticsData = data.data;
                    // The field is assigned before the null check, so a "200" answer with no data
                    // clears any earlier counts and makes the candle and collect actions do
                    // nothing.
                    statisticsData = storyStatisticsData;

                    if (storyStatisticsData == null) {
                        return;
                    }
                    // "1" is treated as the selected state; any other value shows the unselected
                    // icon. candleOption flips the value between "1" and "2".
                    if (storyStatisticsData.candles_type.equals("1")) {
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
                    // Same selected and unselected rule for the collect (heart) state;
                    // movingOption flips it between "1" and "2".
                    if (storyStatisticsData.movings_type.equals("1")) {
                        if (SPHelper.getThemeTag() == 0) {
                            image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel);
                            text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                        } else if (SPHelper.getThemeTag() == 1) {
                            image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                            text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow));
                        }
                    } else {
                        if (SPHelper.getThemeTag() == 0) {
                            image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_gray);
                            text_bottom_heart_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                        } else if (SPHelper.getThemeTag() == 1) {
                            image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_warm);
                            text_bottom_heart_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                        }
                    }

                    // The comment icon and count have no selected state and only follow the theme.
                    if (SPHelper.getThemeTag() == 0) {
                        ((ImageView) findViewById(R.id.image_story_comment)).setImageResource(R.mipmap.story_comment_icon);
                        text_bottom_share_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                    } else if (SPHelper.getThemeTag() == 1) {
                        ((ImageView) findViewById(R.id.image_story_comment)).setImageResource(R.mipmap.story_comment_icon_warm);
                        text_bottom_share_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                    }

                    // The counts are shown as the raw strings; the candle and collect toggles
                    // later parse these same strings as integers to add or subtract one.
                    text_bottom_candle_number.setText(storyStatisticsData.candles);
                    text_bottom_heart_number.setText(storyStatisticsData.movings);
                    text_bottom_share_number.setText(storyStatisticsData.comments);
                } else {
                    ToastUtils.showText(StoryDetailNewActivity.this, data.msg);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Kept so a second share tap while the popup is open is ignored, and so each menu button can
     * dismiss it.
     */
    private PopupWindow popupShareWindow;
    public String share_url;

    private Tencent mTencent;
    private WbShareHandler shareHandler;
    /**
     * Weibo permission scope passed to AuthInfo when the SDK is installed in initView.
     */
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";

    /**
     * Sharing needs the loaded title, content and image URL, so nothing happens before the detail
     * arrives.
     */
    public void share(View v) {
        if (storyDetailData == null) {
            return;
        }
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Builds a fresh popup on each open. It dims the window to alpha 0.4 while showing, and the
     * dismiss listener brings it back to 1.
     */
    private void showSharePop(View view) {
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout menu = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_detail_menu_other, null);
        popupShareWindow = new PopupWindow(menu, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // Focusable with a background drawable, so outside taps and the back key close the popup
        // and fire the dismiss listener.
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Anchored at the bottom left, with a y offset that is the negated screen top of the given
        // view, so the offset is 0 when that view starts at the top of the screen.
        popupShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        setShareButtonListeners(menu);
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
     * Wires every button in the share menu. Each one dismisses the popup before acting, so the dim
     * is lifted before any SDK screen or dialog opens.
     */
    private void setShareButtonListeners(RelativeLayout menu) {
        TextView text_cancel = (TextView) menu.findViewById(R.id.text_cancel);

        LinearLayout layout_wx = (LinearLayout) menu.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout) menu.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout) menu.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = (LinearLayout) menu.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout) menu.findViewById(R.id.layout_link);
        LinearLayout layout_jubao = (LinearLayout) menu.findViewById(R.id.layout_jubao);
        LinearLayout layout_moving = (LinearLayout) menu.findViewById(R.id.layout_moving);
        LinearLayout layout_add_friend = (LinearLayout) menu.findViewById(R.id.layout_add_friend);
        LinearLayout layout_comment = (LinearLayout) menu.findViewById(R.id.layout_comment);

        // The report and add-friend entries are hidden; the collect entry's visibility is decided
        // below.
        layout_jubao.setVisibility(View.GONE);
        layout_add_friend.setVisibility(View.GONE);

        ViewGroup.LayoutParams jubaoParams = layout_jubao.getLayoutParams();
        ViewGroup.LayoutParams movingParams = layout_moving.getLayoutParams();
        ViewGroup.LayoutParams addFriendParams = layout_add_friend.getLayoutParams();
        ViewGroup.LayoutParams commentParams = layout_comment.getLayoutParams();

        int margin = DensityUtil.dip2px(StoryDetailNewActivity.this, 25);
        // Four equal columns with five gaps of 25 dp. If dip2px gives 75 px on a 1080 px screen,
        // each width is (1080 - 375) / 4 = 176.25, stored as 176.
        double width = (SPHelper.getScreenWidth() - margin * 5) / 4.0;

        commentParams.width = (int) width;
        addFriendParams.width = (int) width;
        movingParams.width = (int) width;
        jubaoParams.width = (int) width;

        // The collect button is hidden until the counts request has filled statisticsData, and
        // when the story is already collected.
        if (statisticsData == null || statisticsData.movings_type.equals("1")) {
            layout_moving.setVisibility(View.GONE);
        } else {
            layout_moving.setVisibility(View.VISIBLE);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_moving.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // movingOption(View) does its own login and counts checks, so this entry needs no
                // guards of its own.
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
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // The WeChat share is reported to the server as soon as the SDK is called, without
                // waiting for the user to finish.
                WxShareUtils.shareWxWeb(StoryDetailNewActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
                doShareOption();
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Same as the chat share, but for the WeChat moments feed; it is also reported on
                // tap.
                WxShareUtils.shareCircleWeb(StoryDetailNewActivity.this, share_url, storyDetailData.title, storyDetailData.content, storyDetailData.img_url, null);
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
                // The summary is cut to 25 characters plus "..." when longer. A 40-character
                // content sends its first 25 characters and the dots, exactly 25 characters go
                // unchanged, and empty content sends an empty summary.
                if (!TextUtils.isEmpty(storyDetailData.content)) {
                    if (storyDetailData.content.length() > 25) {
                        String substring = storyDetailData.content.substring(0, 25);
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, substring + "...");
                    } else {
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, storyDetailData.content);
                    }
                } else {
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
                }
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, storyDetailData.img_url);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");
                // The share is reported to the server only when uiListener gets onComplete.
                mTencent.shareToQQ(StoryDetailNewActivity.this, params, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Weibo results come back through onActivityResult into wbShareCallback, which
                // reports a success.
                sendWebPageMessage();
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copying the link does not report a share to the server.
                Utils.copyClip(StoryDetailNewActivity.this, share_url);
            }
        });
    }

    /**
     * Both callbacks are created with the activity and reused for every share and for the QQ login
     * result.
     */
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();
    private BaseUiListener uiListener = new BaseUiListener();

    /**
     * Sends text and an image; the Weibo result arrives later through onActivityResult.
     */
    private void sendWebPageMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The title and a fixed tag come first, with share_url at the end of the text.
        textObject.text = storyDetailData.title + "（分享自 @Remes静夜思）" + share_url;
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The bitmap is forced to 120x120 whatever its aspect ratio; when none is obtained, a null
        // image is set.
        Bitmap bitmap = WxShareUtils.getBitmap(storyDetailData.img_url);
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            imageObject.setImageObject(scaledBitmap);
        } else {
            imageObject.setImageObject(null);
        }
        return imageObject;
    }

    /**
     * Builds a webpage card with a fresh GUID, the story title and content, a 120x120 thumbnail
     * when one is obtained, and share_url as the link.
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = storyDetailData.title;
        mediaObject.description = storyDetailData.content;
        Bitmap bitmap = WxShareUtils.getBitmap(storyDetailData.img_url);
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            mediaObject.setThumbImage(scaledBitmap);
        } else {
            mediaObject.setThumbImage(null);
        }
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }

    /**
     * Sends one share count for story_id; the response is ignored either way.
     */
    private void doShareOption() {
        GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(StoryDetailNewActivity.this);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("story_id", story_id);
        mGsonRequestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/share", BaseBean.class, postParams,
                false, null);
        mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Re-applies theme attributes to the page background, the bottom bar and the comment-count
     * background when the theme changes.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper instance = MarioResourceHelper.getInstance(getContext());
        instance.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        instance.setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom), R.attr.custom_attr_app_navigation_bg);
        instance.setBackgroundColorByAttr(findViewById(R.id.view_story_comment_bg), R.attr.custom_attr_round_bg_4);
    }

    /**
     * Login comes first: a logged-out user is sent to login even before the detail loads. The
     * comment screen gets the detail's id rather than the intent's story_id.
     */
    public void comment(View v) {
        String uid = SPHelper.getUid();
        if (!TextUtils.isEmpty(uid)) {
            if (storyDetailData == null) {
                return;
            }
            Intent intent = new Intent(this, GalaxyCommentActivity.class);
            intent.putExtra("story_id", storyDetailData.id);
            startActivity(intent);
        } else {
            LoginUtils.skipToLogin(StoryDetailNewActivity.this);
        }
    }

    /**
     * Static, so the values are shared across every instance and can be set from anywhere;
     * onResume consumes isCommentOption.
     */
    public static boolean isCommentAdd = false;
    public static boolean isCommentOption = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful QQ login result goes to Tencent; every other request code is passed to
        // the Weibo share handler.
        if (requestCode == Constants.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each comment change triggers exactly one
        // refresh. Index 2 is the comment fragment, per the order in initPagerAdapter; the tabs
        // exist only once the detail has loaded.
        if (isCommentOption && !fragmentList.isEmpty()) {
            isCommentOption = false;
            StoryTabCommentFragment fragment = (StoryTabCommentFragment) fragmentList.get(2);
            fragment.getMoreComment(story_id);
        }
    }

    /**
     * Each tap toggles the candle on the server. On "200" the local state and count flip to match.
     * With candles "12" and type "1", the result is type "2", count "11" and a toast. With any
     * other type, it becomes type "1", count "13", a toast and the animation.
     */
    public void candleOption(View v) {
        String uid = SPHelper.getUid();
        if (!TextUtils.isEmpty(uid)) {
            if (storyDetailData == null) {
                return;
            }
            GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(StoryDetailNewActivity.this);
            Map<String, String> postParams = new HashMap<>();
            postParams.put("story_id", storyDetailData.id);
            mGsonRequestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/createPraise", BaseBean.class, postParams,
                    true, null);
            mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    if (response == null) {
                        return;
                    }
                    BaseBean data = (BaseBean) response;
                    if (data == null) {
                        return;
                    }
                    if (data.code.equals("200")) {
                        // If the counts never loaded, the request is still sent, but the icon and
                        // number stay unchanged.
                        if (statisticsData != null) {
                            if (statisticsData.candles_type.equals("1")) {
                                statisticsData.candles_type = "2";
                                if (SPHelper.getThemeTag() == 0) {
                                    image_bottom_candle.setImageResource(R.mipmap.story_detail_candle);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                } else if (SPHelper.getThemeTag() == 1) {
                                    image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_warm);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                }
                                int candleNumber = Integer.parseInt(statisticsData.candles);
                                candleNumber--;
                                statisticsData.candles = String.valueOf(candleNumber);
                                text_bottom_candle_number.setText(String.valueOf(candleNumber));
                                ToastUtils.showText(StoryDetailNewActivity.this, "已取消");
                            } else {
                                statisticsData.candles_type = "1";
                                if (SPHelper.getThemeTag() == 0) {
                                    image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_sel);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                } else if (SPHelper.getThemeTag() == 1) {
                                    image_bottom_candle.setImageResource(R.mipmap.story_detail_candle_sel_warm);
                                    text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                }
                                int candleNumber = Integer.parseInt(statisticsData.candles);
                                candleNumber++;
                                statisticsData.candles = String.valueOf(candleNumber);
                                text_bottom_candle_number.setText(String.valueOf(candleNumber));
                                ToastUtils.showText(StoryDetailNewActivity.this, "点烛成功");
                                // The animation plays only when lighting, never when cancelling.
                                startCandleAnim(image_bottom_candle, image_circle);
                            }
                        }
                    } else {
                        ToastUtils.showText(StoryDetailNewActivity.this, data.msg);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                }
            });
        } else {
            LoginUtils.skipToLogin(StoryDetailNewActivity.this);
        }
    }

    /**
     * Null until the counts load. The toggles update it in place, so it stays the source of the
     * current state for later taps and for the share popup.
     */
    private StoryStatisticsBean.StoryStatisticsData statisticsData;

    /**
     * Both animations keep their end frame and repeat once, so each plays twice. The circle
     * parameter shadows the field of the same name, and only the circle's end hides it.
     */
    private void startCandleAnim(ImageView image_candle, ImageView image_circle) {
        image_circle.setVisibility(View.VISIBLE);
        Animation anim_candle = AnimationUtils.loadAnimation(this, R.anim.candle_anim);
        anim_candle.setFillAfter(true);
        anim_candle.setRepeatCount(1);
        image_candle.startAnimation(anim_candle);
        Animation anim_circle = AnimationUtils.loadAnimation(this, R.anim.candle_anim_circle);
        anim_circle.setFillAfter(true);
        anim_circle.setRepeatCount(1);
        anim_circle.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image_circle.setVisibility(View.GONE);
            }
        });
        image_circle.startAnimation(anim_circle);
    }

    /**
     * Confirmation before removing a collect. Touching outside does not close the dialog;
     * confirming sends the same toggle request as an add.
     */
    private void cancelNotice() {
        CancelNoticeDialog dialog = new CancelNoticeDialog(StoryDetailNewActivity.this,
                "确认取消收藏该专题文章吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                movingOption();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("确认");
    }

    /**
     * Click handler. Removal goes through the dialog, while adding is sent directly. Nothing
     * happens until the counts have loaded into statisticsData.
     */
    public void movingOption(View v) {
        // The login check runs before the counts check, so logged-out users go to login even while
        // the counts are still loading.
        String uid = SPHelper.getUid();
        if (!TextUtils.isEmpty(uid)) {
            if (statisticsData == null) {
                return;
            }
            if (statisticsData.movings_type.equals("1")) {
                cancelNotice();
            } else {
                movingOption();
            }
        } else {
            LoginUtils.skipToLogin(StoryDetailNewActivity.this);
        }
    }

    /**
     * Reached only with statisticsData set, which happens only after a successful detail, so
     * storyDetailData.id is available. The server toggles the collect, and this method mirrors it
     * locally.
     */
    private void movingOption() {
        GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(StoryDetailNewActivity.this);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("story_id", storyDetailData.id);
        mGsonRequestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/createMoving", BaseBean.class, postParams,
                true, null);
        mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                BaseBean data = (BaseBean) response;
                if (data == null) {
                    return;
                }
                if (data.code.equals("200")) {
                    // Any successful toggle marks the collection list for a refresh.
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
                            // With movings "5" and type "1", removing gives type "2" and count
                            // "4"; adding from any other type gives type "1" and count "6".
                            int moving = Integer.parseInt(statisticsData.movings);
                            moving--;
                            statisticsData.movings = String.valueOf(moving);
                            text_bottom_heart_number.setText(String.valueOf(moving));
                            ToastUtils.showText(StoryDetailNewActivity.this, "已取消");
                        } else {
                            statisticsData.movings_type = "1";
                            if (SPHelper.getThemeTag() == 0) {
                                image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel);
                                text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                            } else if (SPHelper.getThemeTag() == 1) {
                                image_bottom_heart.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                text_bottom_heart_number.setTextColor(getResources().getColor(R.color.text_yellow));
                            }
                            int moving = Integer.parseInt(statisticsData.movings);
                            moving++;
                            statisticsData.movings = String.valueOf(moving);
                            text_bottom_heart_number.setText(String.valueOf(moving));
                            ToastUtils.showText(StoryDetailNewActivity.this, "已添加到收藏");
                        }
                    }
                } else {
                    ToastUtils.showText(StoryDetailNewActivity.this, data.msg);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    public void skipToCommentList(View view) {
        // Jumps to the comments tab, index 2 in the order set in initPagerAdapter.
        mViewPager.setCurrentItem(2);
    }

    /**
     * Receives QQ share results and the forwarded QQ login result; onComplete reports a share to
     * the server before showing its toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            doShareOption();
            ToastUtils.showText(StoryDetailNewActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(StoryDetailNewActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(StoryDetailNewActivity.this, "分享取消");
        }

    }

    /**
     * Receives Weibo share results from onActivityResult; only a success reports a share to the
     * server.
     */
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            doShareOption();
            ToastUtils.showText(StoryDetailNewActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(StoryDetailNewActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(StoryDetailNewActivity.this, "分享失败");
        }
    }

}
