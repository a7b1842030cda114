/*
 * Serves as the app's entry screen. It plays a randomly chosen looping background video under a
 * random sentence, shows a three-page guide on first entry, and offers login, register and visitor
 * entry. At creation it records screen size and scale factors, creates the local database if its
 * file is missing, and registers with the WeChat API. Meanwhile it fetches a shuffled
 * background-music list and, for a stored uid, sends a clock-in request. After a timed fade it
 * moves stored users straight to MainActivity. Result codes from login and register, and the back
 * key, decide whether it closes, passes a result up or ends the process.
 */
package com.symevik.remes;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.BgmBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.sqlite.DBHelper;
import com.symevik.remes.sqlite.FileClass;
import com.symevik.remes.ui.galaxy.FlowerRecordActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.mine.MessageActivity;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 闪屏页面
 */
public class LoadingActivity extends AppCompatActivity implements View.OnClickListener {
    // 获取屏幕宽度
    public static int screenWidth;
    // 获取屏幕高度
    public static int screenHeight;
    // 宽度缩放
    public static double scaleRate_W;
    // 高度缩放
    public static double scaleRate;
    // 视频文件
    private VideoView myVideoView;
    // 是否退出后返回
    private boolean isExit;
    // 随机语句
    private String[] sentenceArr;
    // 标识
    private String flag;
    // 视频索引
    public static int video_index;
    // 微信
    private IWXAPI api;
    // 登录标识
    public static final String LOADING_LOGIN = "loading_login";
    // viewpager
    private ViewPager viewPager;
    // viewpager 数组
    private List<View> viewList;
    // 加载xml文件
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A launcher MAIN intent reaching an activity that is not its task's root means the app is
        // already running; finishing here brings the existing task forward instead of stacking a
        // second entry screen. The later steps must run in this order: setContentView before any
        // findViewById, and sentenceArr loaded before initView indexes it.
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // flag
        RemesApp.flag = 0;
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_loading);
        // 加载随机语句
        sentenceArr = getResources().getStringArray(R.array.loading_sentence);
        TopBarUtils.initStatusBar(this);
        getScreenMatrix();
        intiSqlite();
        regToWx();
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        flag = getIntent().getStringExtra("flag");
        isExit = getIntent().getBooleanExtra("isExit", false);
        if (!TextUtils.isEmpty(flag)) {
            findViewById(R.id.image_back).setVisibility(View.VISIBLE);
            findViewById(R.id.text_enter).setVisibility(View.GONE);
        } else {
            findViewById(R.id.image_back).setVisibility(View.GONE);
            findViewById(R.id.text_enter).setVisibility(View.VISIBLE);
        }
        // 设置字体样式
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/apple_type.ttf");
        // 每日一言
        TextView text_guide = (TextView) findViewById(R.id.text_guide);
        // 取随机数组的值
        String guide = sentenceArr[Utils.getRandom13()];
        // Utils.getRandom13 must return an index inside the loading_sentence array, or this line
        // throws.
        text_guide.setText(guide);
        // 登录
        TextView text_login = (TextView) findViewById(R.id.text_login);
        text_login.setTypeface(typeface);
        // 注册
        TextView text_create = (TextView) findViewById(R.id.text_create);
        text_create.setTypeface(typeface);
        // 访客
        TextView text_enter = (TextView) findViewById(R.id.text_enter);
        text_enter.setTypeface(typeface);
        // 视频文件
        myVideoView = (VideoView) findViewById(R.id.videoView);
        // 设置尺寸
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pinning all four edges to the parent stretches the VideoView over the whole layout
        // instead of leaving it at its measured size.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myVideoView.setLayoutParams(layoutParams);

        // 获取视频随机索引
        video_index = Utils.getRandomFive();
        // 播放视频
        // 获取随机播放的视频
        final String videoPath = Uri.parse(ConfigManager.VIDEO_BG_ARR[video_index]).toString();
        // video_index is public static, so other screens can read which clip was picked here;
        // videoPath is final because the completion listener reuses it.
        myVideoView.setVideoPath(videoPath);
        // 播放
        myVideoView.start();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting again once prepared and setting looping keeps the clip repeating
                // without reloading it.
                mp.start();
                //设置循环
                mp.setLooping(true);
            }
        });
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 重新播放
                myVideoView.setVideoPath(videoPath);
                // If playback does end, the same clip is reloaded by path and restarted.
                myVideoView.start();
            }
        });

        // 进入App
        findViewById(R.id.layout_loading_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap skips the timed wait, but only under the same condition as the delayed
                // jump in initAnim: not first entry and a stored uid.
                if (!SPHelper.getFirstEnter() && !TextUtils.isEmpty(SPHelper.getUid())) {
                    // 跳转到首页
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // 获取音乐
        getBgm();
        // viewPager must be assigned before initViewPager, which sets the adapter on it and
        // captures it in the last page's listener.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // 加载页面
        initViewPager();
        // The guide is forced visible only on first entry; otherwise it keeps the visibility the
        // layout gives it.
        if (SPHelper.getFirstEnter()) {
            viewPager.setVisibility(View.VISIBLE);
        }
        // 是否已登录
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            // A stored uid counts as logged in: entry buttons are hidden and the daily clock-in
            // request is sent.
            findViewById(R.id.text_enter).setVisibility(View.GONE);
            findViewById(R.id.layout_login).setVisibility(View.GONE);
            // 执行打卡操作
            clockin();
        } else {
            findViewById(R.id.text_enter).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        }

        // 退出后返回时直接隐藏加载层，否则播放淡出动画
        if (isExit) {
            findViewById(R.id.layout_loading).setVisibility(View.GONE);
        } else {
            // Posting to the main-thread queue runs the fade after onCreate has returned, once the
            // activity has finished starting.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initAnim();
                }
            });
        }
    }

    /**
     * 创建ViewPager
     */
    private void initViewPager() {
        // Only the third page has a click listener, so the guide can be left only from its last
        // page.
        viewList = new ArrayList<>();
        // 获取布局
        View view1 = inflater.inflate(R.layout.pager_guide_1, null);
        View view2 = inflater.inflate(R.layout.pager_guide_2, null);
        View view3 = inflater.inflate(R.layout.pager_guide_3, null);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        // 进入
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    // 跳转到首页
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // With no uid, hiding the pager uncovers the login and register buttons below
                    // it.
                    viewPager.setVisibility(View.GONE);
                }
            }
        });

        ViewPagerAdatper viewPagerAdatper = new ViewPagerAdatper(viewList);
        viewPager.setAdapter(viewPagerAdatper);
    }

    /**
     * 获取背景音乐
     */
    private void getBgm() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        requestHelper.sendPOSTRequest("http://backend.example/api/galaxy/bgm", BgmBean.class, new HashMap<String, String>(), false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Only the shuffled list is kept: the shared ConfigManager.bmgList is cleared and
                // refilled, so errors, which are ignored, leave the previous list in place.
                BgmBean bgmBean = (BgmBean) response;
                List<BgmBean.BgmData> oldList = bgmBean.data;
                List<BgmBean.BgmData> newList = createRandomList(oldList, oldList.size());
                // 清空
                ConfigManager.bmgList.clear();
                ConfigManager.bmgList.addAll(newList);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 生成随机顺序的列表
     */
    private List<BgmBean.BgmData> createRandomList(List<BgmBean.BgmData> oldList, int maxInt) {
        // Shuffles by rejection: random indices are drawn and each new one is recorded in the
        // map's keys, until maxInt distinct indices are found. Example with 3 items a, b, c: the
        // draws 2, 2, 0, 1 add c, skip the repeated 2, then add a and b, giving [c, a, b]. With an
        // empty list and maxInt 0 the loop never runs and an empty list comes back.
        Map<Integer, String> map = new HashMap<Integer, String>();
        List<BgmBean.BgmData> dataList = new ArrayList<>();
        int size = maxInt;
        while (map.size() < size) {
            int index = (int) (Math.random() * oldList.size());
            if (!map.containsKey(index)) {
                map.put(index, "");
                dataList.add(oldList.get(index));
            }
        }
        return dataList;
    }

    /**
     * 设置动画
     */
    private void initAnim() {
        // Fades the loading layer from fully opaque to transparent over 3000 ms; fillAfter keeps
        // it transparent after the animation instead of snapping back.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setFillAfter(true);
        findViewById(R.id.layout_loading).startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation arg0) {
            }
        });
        Handler handler = new Handler();
        // The 4000 ms delay outlasts the 3000 ms fade, so the layer is disabled and removed only
        // after it is invisible. The jump to MainActivity then follows the same rule as the tap
        // handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.layout_loading).setClickable(false);
                findViewById(R.id.layout_loading).setEnabled(false);
                findViewById(R.id.layout_loading).setVisibility(View.GONE);
                if (!SPHelper.getFirstEnter() && !TextUtils.isEmpty(SPHelper.getUid())) {
                    // 跳转到首页
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 4000);

    }

    /**
     * 微信注册
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAipi的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appid注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 初始化数据库
     */
    private void intiSqlite() {
        // 初始化数据文件
        FileClass inFile = new FileClass();
        // Only when FileClass reports no existing file is a DBHelper built with version 1 and
        // closed at once.
        if (!inFile.fileIsExists()) {
            // 创建sqlite
            DBHelper dbHelper = new DBHelper(this, 1);
            dbHelper.close();
        }
    }

    /**
     * 获取屏幕矩阵
     */
    private void getScreenMatrix() {
        // Scale factors compare the screen with a 750 by 1334 design size. For example, 1080 by
        // 1920 pixels gives scaleRate_W 1.44 and scaleRate about 1.439. Both are kept in static
        // fields and also stored as floats in SPHelper for other screens.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取宽度
        screenWidth = dm.widthPixels;
        //获取高度
        screenHeight = dm.heightPixels;
        //当前手机宽高与设计高度的缩放比例
        scaleRate_W = screenWidth * 1d / 750;
        scaleRate = screenHeight * 1d / 1334;
        SPHelper.setScaleRate((float) scaleRate);
        SPHelper.setScaleRate_W((float) scaleRate_W);
        SPHelper.setScreenWidth(screenWidth);
        SPHelper.setScreenHeight(screenHeight);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Routes on the "type" extra, with no navigation when it is absent. "star" and any unknown
        // type pass id as star_id, "story" wraps id in a StoryData, and "system" ignores id.
        // Unknown types open FlowerRecordActivity with an empty galaxy_name.
        super.onNewIntent(intent);
        String type = intent.getStringExtra("type");
        if (type == null) {
            return;
        }
        String id = intent.getStringExtra("id");
        Intent nextIntent = null;
        if (type.equals("star")) {
            // 跳转到火花详情
            nextIntent = new Intent(this, StarDetailActivity.class);
            nextIntent.putExtra("star_id", id);
        } else if (type.equals("story")) {
            // 跳转到故事详情
            StoryListBean.StoryData storyData = new StoryListBean.StoryData();
            storyData.story_id = id;
            nextIntent = new Intent(this, StoryDetailActivity.class);
            nextIntent.putExtra("storyData", storyData);
        } else if (type.equals("system")) {
            // 系统消息
            nextIntent = new Intent(this, MessageActivity.class);
        } else {
            // 其他消息类型
            nextIntent = new Intent(this, FlowerRecordActivity.class);
            nextIntent.putExtra("star_id", id);
            nextIntent.putExtra("galaxy_name", "");
        }
        startActivity(nextIntent);
    }

    /**
     * 屏蔽点击事件
     */
    public void loadingClick(View view) {
        // Clears clickable and enabled on the loading layer so it stops taking touches.
        findViewById(R.id.layout_loading).setClickable(false);
        findViewById(R.id.layout_loading).setEnabled(false);
    }

    /**
     * 进行打卡
     */
    private void clockin() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(LoadingActivity.this);
        requestHelper.sendPOSTRequest("http://backend.example/api/user/clockIn", BaseBean.class, new HashMap<String, String>(), false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Only code "200" stores true; any other code stores false. A network error
                // changes nothing, so the last stored clock-in state remains.
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // 打卡成功
                            SPHelper.setClockin(true);
                        } else {
                            SPHelper.setClockin(false);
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
    public void onClick(View v) {

    }

    /**
     * 登录
     */
    public void login(View view) {
        // The current flag is forwarded, or LOADING_LOGIN when none was given, so the login screen
        // can tell where it was opened from; request code 100.
        Intent intent = new Intent(this, LoginActivity.class);
        if (!TextUtils.isEmpty(flag)) {
            intent.putExtra("flag", flag);
        } else {
            intent.putExtra("flag", LOADING_LOGIN);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * 注册
     */
    public void register(View view) {
        // Request code 200; the outcome is handled by resultCode in onActivityResult.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 200);
    }

    /**
     * 访客
     */
    public void enterByVisitor(View view) {
        // 清除登录信息
        SPHelper.setUid("");
        SPHelper.setLoginUserId("");
        SPHelper.setMissingValue("");
        // 页面跳转
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. 2000 and 3000 are passed on to this screen's
        // caller before finishing; 100, 4000 and 200 just finish. Any other code keeps the screen
        // open.
        if (resultCode == 100) {
            finish();
        } else if (resultCode == 2000) {
            setResult(2000);
            finish();
        } else if (resultCode == 3000) {
            setResult(3000);
            finish();
        } else if (resultCode == 4000) {
            finish();
        } else if (resultCode == 200) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back-key event, not on auto-repeats. In return mode it gives the
        // caller 1000; otherwise it finishes and ends the process. Returning true consumes the
        // key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (!TextUtils.isEmpty(flag)) {
                setResult(1000);
                finish();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回
     */
    public void back(View view) {
        // Reports 1000, the same code the back key gives in return mode.
        setResult(1000);
        finish();
    }

    /**
     * 自定义ViewPagerAdapter
     */
    public class ViewPagerAdatper extends PagerAdapter {
        /**
         * Holds a fixed list of prebuilt pages. instantiateItem returns the page view itself as
         * its key, which is why isViewFromObject compares by identity and destroyItem removes the
         * view at that position.
         */
        private List<View> mViewList;

        public ViewPagerAdatper(List<View> viewList) {
            this.mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }
    }
}
