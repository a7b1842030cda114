/*
 * Shows one memorial record, identified by the star_id intent extra, and lets the signed-in user
 * interact with it. Start-up fires two independent POST requests. The detail reply fills the
 * header, relatives' avatars, comments and permission labels, then starts a flower-record request.
 * The statistics reply sets the candle, flower and collect counters in the bottom bar. Both
 * replies are cached in galaxyDetailData and statisticsData, which later handlers read, and
 * several handlers return early while the cache they need is still null. Bottom-bar toggles update
 * counts locally after a 200 reply; the gift popup sends flowers, plays an animation and then
 * reloads everything; share, guide and permission popups each keep their own PopupWindow field.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.BuyFlowerBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.NoEnoughNoticeDialog;
import com.symevik.remes.dialog.NumberInputDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog2;
import com.symevik.remes.fragment.GalaxyLeftFragment;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnDialogConfirmClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.MyFriendDynamicActivity;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.galaxy.adapter.CommentAdapter2;
import com.symevik.remes.ui.galaxy.adapter.FlowerAdapter;
import com.symevik.remes.ui.galaxy.adapter.FlowerRecordAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.ui.galaxy.bean.FlowerRecordBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyStatisticsBean;
import com.symevik.remes.ui.galaxy.fragment.MyMovingGalaxyListFragment;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.FastBlurUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.view.MyScrollView;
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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseActivity, whose notifyByThemeChanged hook is overridden near the end. Most colour
 * and image choices elsewhere test SPHelper.getThemeTag() for 0 or 1 and leave the views untouched
 * for any other value.
 */
public class StarDetailActivity extends BaseActivity{

    private ImageView image_bg;
    private ImageView image_avatar;
    private LinearLayout layout_person_info;
    private TextView text_name;
    private TextView text_date;
    private TextView text_desc;
    private TextView text_content;
    private ImageView image_friend1;
    private ImageView image_friend2;
    private ImageView image_friend3;
    private ImageView image_friend4;
    private ImageView image_friend5;
    private ImageView image_friend6;
    private ImageView image_friend7;
    private ImageView image_friend8;
    private ImageView image_friend9;
    private TextView text_friend_number;
    private LinearLayout layout_edit_content;
    private TextView text_friend_option;
    private TextView text_relation_apply;
    private TextView text_comment_number;
    private RecyclerView recycler_comment;
    private ImageView image_bottom_candle;
    private ImageView image_bottom_candle_circle;
    private ImageView image_bottom_flower;
    private ImageView image_bottom_recall;
    private TextView text_bottom_candle_number;
    private TextView text_bottom_flower_number;
    private TextView text_bottom_recall_number;
    /**
     * Memorial id read from the intent in initView. Most requests post it as star_id, and most
     * child screens receive it under the same extra key.
     */
    private String star_id;
    /**
     * Gift popup; the giveFlower reply handler dismisses it, so it must still refer to the open
     * gift popup when that reply arrives.
     */
    private PopupWindow popupWindow;
    /**
     * The share, guide, scan-permission and comment-permission popups each keep a reference so
     * that a second tap while one is showing is ignored.
     */
    private PopupWindow popupShareWindow;
    private PopupWindow guidePopupWindow;
    private PopupWindow popupScanPermissionWindow;
    private PopupWindow popupCommentPermissionWindow;

    private MyScrollView scroll_content;
    private TextView text_location;
    private ImageView star_detail_top_bg;

    private Tencent mTencent;
    private WbShareHandler shareHandler;

    /**
     * Comment list adapter, created once in setRecyclerView over commentList; setCommentData
     * refills that same list and notifies it.
     */
    private CommentAdapter2 adapter;

    /**
     * Backing list shared with adapter. It is cleared and refilled in place and never reassigned,
     * so the adapter keeps seeing the same instance.
     */
    private List<GalaxyDetailBean.CommentData> commentList = new ArrayList<>();
    /**
     * Static flag that other code can set. onResume clears it and reloads the comments, so one set
     * value causes exactly one comments-only refresh the next time this screen resumes.
     */
    public static boolean isCommentAdd = false;
    /**
     * Counters and the user's own candle, flower and collect states from getDetailStatistics, all
     * stored as strings. Null until that reply succeeds; the toggles update it locally after each
     * 200 reply.
     */
    private GalaxyStatisticsBean.GalaxyStatisticsData statisticsData;
    private LinearLayout layout_select_flower_number;
    private TextView text_flower_number;
    private FlowerAdapter flowerAdapter;
    private TextView text_999;
    private TextView text_99;
    private TextView text_25;
    private TextView text_9;
    private TextView text_1;

    /**
     * Landing link carrying star_id and the local nickname. Every share channel and the copy-link
     * action use it as the target.
     */
    public String share_url;
    private RecyclerView recycler_record;
    private FlowerRecordAdapter recordAdapter;
    /**
     * Holds at most the first two flower records for the preview list; the full count is written
     * to a separate label.
     */
    private List<FlowerRecordBean.FlowerRecordData> recordList = new ArrayList<>();
    /**
     * Latest getDetail payload, null until the first successful reply. Its role_type, read_type
     * and commet_type decide which controls, labels and ticks are shown.
     */
    private GalaxyDetailBean.GalaxyDetailData galaxyDetailData;
    /**
     * Gift count for the next send. It is reset to 1 whenever the gift popup's listeners are
     * bound, and changed by the preset buttons or the custom-number dialog.
     */
    private int flowerNumber = 1;

    /**
     * 献花动画图片
     */
    private int[] animFlowerArr = {R.mipmap.anim_flower_free, R.mipmap.anim_flower_1,
            R.mipmap.anim_flower_2, R.mipmap.anim_flower_3, R.mipmap.anim_flower_4,
            R.mipmap.anim_flower_5, R.mipmap.anim_flower_6, R.mipmap.anim_flower_7,
            R.mipmap.anim_flower_8, R.mipmap.anim_flower_9, R.mipmap.anim_flower_10,
            R.mipmap.anim_flower_11};

    /**
     * Whether the count drop-down in the gift popup is open. selectFlowerNumber flips it, and each
     * preset choice sets it back to false.
     */
    private boolean isShowFlowerNumber = false;
    /**
     * Normal-theme item images, indexed by the item's position in flowerList as assigned in
     * getFlowerData. animFlowerArr, the mine and desc arrays and the warm variants all use the
     * same twelve positions.
     */
    private int[] flowerArr = {R.mipmap.flower_free, R.mipmap.flower_1, R.mipmap.flower_2,
            R.mipmap.flower_3, R.mipmap.flower_4, R.mipmap.flower_5, R.mipmap.flower_6,
            R.mipmap.flower_7, R.mipmap.flower_8, R.mipmap.flower_9, R.mipmap.flower_10, R.mipmap.flower_11
    };
    /**
     * Alternate image per position, stored on each item as res_mine by getFlowerData.
     */
    private int[] flowerMineArr = {R.mipmap.flower_free, R.mipmap.flower_1_mine, R.mipmap.flower_2_mine,
            R.mipmap.flower_3_mine, R.mipmap.flower_4_mine, R.mipmap.flower_5_mine, R.mipmap.flower_6_mine,
            R.mipmap.flower_7_mine, R.mipmap.flower_8_mine, R.mipmap.flower_9_mine, R.mipmap.flower_10_mine,
            R.mipmap.flower_11_mine
    };

    /**
     * Warm-theme counterparts, chosen in getFlowerData when the theme tag is 1.
     */
    private int[] flowerArrWarm = {R.mipmap.flower_free_warm, R.mipmap.flower_1_warm, R.mipmap.flower_2_warm,
            R.mipmap.flower_3_warm, R.mipmap.flower_4_warm, R.mipmap.flower_5_warm, R.mipmap.flower_6_warm,
            R.mipmap.flower_7_warm, R.mipmap.flower_8_warm, R.mipmap.flower_9_warm, R.mipmap.flower_10_warm, R.mipmap.flower_11_warm
    };
    private int[] flowerMineArrWarm = {R.mipmap.flower_free_warm, R.mipmap.flower_1_mine_warm,
            R.mipmap.flower_2_mine_warm, R.mipmap.flower_3_mine_warm, R.mipmap.flower_4_mine_warm,
            R.mipmap.flower_5_mine_warm, R.mipmap.flower_6_mine_warm, R.mipmap.flower_7_mine_warm,
            R.mipmap.flower_8_mine_warm, R.mipmap.flower_9_mine_warm, R.mipmap.flower_10_mine_warm,
            R.mipmap.flower_11_mine_warm
    };

    /**
     * Description images per position. getFlowerData uses this single array for both themes, and
     * positions 0 and 1 point to the same resource.
     */
    private int[] flowerDescArr = {R.mipmap.flower_1_desc, R.mipmap.flower_1_desc, R.mipmap.flower_2_desc,
            R.mipmap.flower_3_desc, R.mipmap.flower_4_desc, R.mipmap.flower_5_desc, R.mipmap.flower_6_desc,
            R.mipmap.flower_7_desc, R.mipmap.flower_8_desc, R.mipmap.flower_9_desc, R.mipmap.flower_10_desc, R.mipmap.flower_11_desc
    };

    /**
     * Giftable items from myFlowers, shared by the gift grid adapter and the selection helpers.
     * getFlowerData marks index 0 selected on each load, and sendFlower does nothing while the
     * list is empty.
     */
    private List<FlowerListBean.FlowerData> flowerList = new ArrayList<>();
    private TextView text_scan_permission;
    private TextView text_comment_permission;

    /**
     * Sets the layout and status bar before initView, because initView looks up views in that
     * layout and immediately starts the network loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_star_detail);

        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView(){
        // The QQ and Weibo SDK objects are prepared first because the share popup and
        // onActivityResult call mTencent and shareHandler directly.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xFFFF9500);

        // Nothing here checks the extra, so the starting screen has to supply star_id.
        star_id = getIntent().getStringExtra("star_id");
        // Built once at start-up, so a nickname change made while this screen is open does not
        // reach shared links.
        share_url = "http://landing.example/#/ofriendShare?star_id="+star_id+"&user_name="+SPHelper.getNickname();
        scroll_content = (MyScrollView) findViewById(R.id.scroll_content);
        // Fades the title bar in over the first 78dp of scroll and shows the title text once fully
        // opaque.
        scroll_content.setOnMyScrollListener(new MyScrollView.MyScrollViewListener() {
            @Override
            public void onMyScrollView(int t, int oldScrollViewTop, boolean isBottom) {
                // Alpha grows linearly with the scroll offset. If 78dp converts to 234 px, t = 117
                // gives 0.5 with the title hidden, and t = 234 or more gives 1 or above, which
                // makes the title text visible.
                float alpha = (float) t / DensityUtil.dip2px(StarDetailActivity.this,78);
                findViewById(R.id.title_bg).setAlpha(alpha);
                if(alpha >= 1){
                    findViewById(R.id.text_title).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.text_title).setVisibility(View.GONE);
                }
            }
        });
        image_bg = (ImageView) findViewById(R.id.image_bg);
        star_detail_top_bg = (ImageView) findViewById(R.id.star_detail_top_bg);

        image_avatar = (ImageView) findViewById(R.id.image_avatar);
        // Default avatar per theme, shown until ImageLoader replaces it with data.avatr after the
        // detail reply.
        if(SPHelper.getThemeTag() == 0){
            image_avatar.setImageResource(R.mipmap.image_default_avatar);
        }else if(SPHelper.getThemeTag() == 1){
            image_avatar.setImageResource(R.mipmap.image_default_avatar_warm);
        }
        layout_person_info = (LinearLayout) findViewById(R.id.layout_person_info);
        text_name = (TextView) findViewById(R.id.text_name);
        text_date = (TextView) findViewById(R.id.text_date);
        text_desc = (TextView) findViewById(R.id.text_desc);
        text_content = (TextView) findViewById(R.id.text_content);
        text_location = (TextView) findViewById(R.id.text_location);
        image_friend1 = (ImageView) findViewById(R.id.image_friend1);
        image_friend2 = (ImageView) findViewById(R.id.image_friend2);
        image_friend3 = (ImageView) findViewById(R.id.image_friend3);
        image_friend4 = (ImageView) findViewById(R.id.image_friend4);
        image_friend5 = (ImageView) findViewById(R.id.image_friend5);
        image_friend6 = (ImageView) findViewById(R.id.image_friend6);
        image_friend7 = (ImageView) findViewById(R.id.image_friend7);
        image_friend8 = (ImageView) findViewById(R.id.image_friend8);
        image_friend9 = (ImageView) findViewById(R.id.image_friend9);
        text_friend_number = (TextView) findViewById(R.id.text_friend_number);
        layout_edit_content = (LinearLayout) findViewById(R.id.layout_edit_content);
        text_friend_option = (TextView) findViewById(R.id.text_friend_option);
        text_relation_apply = (TextView) findViewById(R.id.text_relation_apply);
        text_comment_number = (TextView) findViewById(R.id.text_comment_number);
        text_scan_permission = (TextView) findViewById(R.id.text_scan_permission);
        text_comment_permission = (TextView) findViewById(R.id.text_comment_permission);
        recycler_comment = (RecyclerView) findViewById(R.id.recycler_comment);
        // The comment adapter must exist before getStarDetail runs, since setCommentData calls
        // adapter.notifyDataSetChanged.
        setRecyclerView(recycler_comment,commentList);

        image_bottom_candle = (ImageView) findViewById(R.id.image_bottom_candle);
        image_bottom_candle_circle = (ImageView) findViewById(R.id.image_bottom_candle_circle);

        image_bottom_flower = (ImageView) findViewById(R.id.image_bottom_flower);
        image_bottom_recall = (ImageView) findViewById(R.id.image_bottom_recall);
        text_bottom_candle_number = (TextView) findViewById(R.id.text_bottom_candle_number);
        text_bottom_flower_number = (TextView) findViewById(R.id.text_bottom_flower_number);
        text_bottom_recall_number = (TextView) findViewById(R.id.text_bottom_recall_number);

        // Only looked up here; its adapter is attached later in the detail reply because
        // FlowerRecordAdapter needs the memorial name.
        recycler_record = (RecyclerView) findViewById(R.id.recycler_record);

        // Detail and statistics are requested independently and can complete in either order.
        getStarDetail(true);

        getStatistics();

        // The flag is cleared before the delayed show, so later visits skip the guide even if this
        // one never displays it.
        if(SPHelper.getFirstEnterDetail()){
            SPHelper.setFirstEnterDetail(false);
            // Runs 500 ms later, after onCreate has returned, so the bottom bar's screen position
            // is read then instead of during setup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuidePop(findViewById(R.id.layout_detail_bottom));
                }
            },500);
        }
    }

    /**
     * Shows the first-visit guide anchored to the bottom bar; a call while it is already showing
     * does nothing.
     */
    public void showGuidePop(View v){
        if(guidePopupWindow != null && guidePopupWindow.isShowing()){
            return;
        }
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_guide_detail,null);
        guidePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopupWindow.setFocusable(true);
        // A non-null background drawable together with focusability lets outside taps and the back
        // key dismiss the popup on older Android releases.
        guidePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        // Places the popup 60dp above the anchor's top edge in screen coordinates: with the anchor
        // at y = 1800 px and 60dp = 180 px, the popup's top is at y = 1620.
        v.getLocationOnScreen(location);
        //参数是相对于屏幕整体的位置
        guidePopupWindow.showAtLocation(v,Gravity.NO_GRAVITY, location[0], location[1] - DensityUtil.dip2px(this,60));
        // Listeners are bound after the popup is shown.
        setGuideButtonListeners(view);
    }

    /**
     * The guide has no buttons of its own: a tap anywhere on layout_pop dismisses it.
     */
    private void setGuideButtonListeners(RelativeLayout view) {

        FrameLayout layout_pop = (FrameLayout) view.findViewById(R.id.layout_pop);

        layout_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopupWindow.dismiss();
            }
        });
    }

    /**
     * Called on each full detail refresh, so it replaces recordAdapter with a new one bound to the
     * same recordList and the current name. galaxyDetailData must already be set.
     */
    private void setRecordRecyclerView(RecyclerView recyclerView, List<FlowerRecordBean.FlowerRecordData> recordList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list moves with the outer MyScrollView instead of
        // scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recordAdapter = new FlowerRecordAdapter(this,recordList,galaxyDetailData.name);
        recyclerView.setAdapter(recordAdapter);
    }

    /**
     * Binds the comment list once from initView; unlike the record adapter, it is not recreated on
     * refresh.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyDetailBean.CommentData> commentList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new CommentAdapter2(this,commentList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing until the first detail reply, because role_type comes from galaxyDetailData.
     */
    public void skipToOldPicture(View v){
        if(galaxyDetailData == null){
            return;
        }
        Intent intent = new Intent(this, OldPictureActivity.class);
        intent.putExtra("star_id",star_id);
        intent.putExtra("role_type",galaxyDetailData.role_type);
        startActivity(intent);
    }

    /**
     * Same guard and extras as skipToOldPicture, opening MemoryActivity instead.
     */
    public void skipToMemory(View v){
        if(galaxyDetailData == null){
            return;
        }
        Intent intent = new Intent(this, MemoryActivity.class);
        intent.putExtra("star_id",star_id);
        intent.putExtra("role_type",galaxyDetailData.role_type);
        startActivity(intent);
    }

    /**
     * Started for request 2000. A child that returns result code 2000 triggers a full detail
     * refresh in onActivityResult.
     */
    public void skipToBuildingPerson(View v){
        if(galaxyDetailData == null){
            return;
        }
        Intent intent = new Intent(this, BuildingPersonActivity.class);
        intent.putExtra("star_id",star_id);
        intent.putExtra("role_type",galaxyDetailData.role_type);
        startActivityForResult(intent,2000);
    }

    /**
     * Toggles the user's candle through createPraise; logged-out users are sent to login instead.
     * The same endpoint serves lighting and withdrawing, and the local direction comes from
     * statisticsData.candles_type once the reply code is 200.
     */
    public void candleOption(View v){
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            final GsonRequestHelper helper = new GsonRequestHelper(this);
            Map<String,String> map = new HashMap<>();
            map.put("star_id",star_id);
            helper.sendPOSTRequest("http://backend.example/api/galaxy/createPraise",
                    BaseBean.class,
                    map,
                    true,
                    null);
            helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    if(response != null){
                        BaseBean ob = (BaseBean) response;
                        if(ob != null){
                            if(ob.code.equals("200")){
                                // Raises static refresh flags on GalaxyLeftFragment and
                                // MyFriendDynamicActivity for any 200 reply, whether lighting or
                                // withdrawing.
                                GalaxyLeftFragment.isUpdate = true;
                                MyFriendDynamicActivity.isGardenOption = true;
                                if(statisticsData != null){
                                    // Any state other than "1" counts as unlit, so lighting sets
                                    // "1" and withdrawing sets "2". The ConfigManager static
                                    // copies are kept in step with statisticsData.
                                    if(!statisticsData.candles_type.equals("1")){
                                        statisticsData.candles_type = "1";
                                        ConfigManager.candles_type = "1";
                                        if(SPHelper.getThemeTag() == 0){
                                            image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_sel);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                        }else if(SPHelper.getThemeTag() == 1){
                                            image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                        }
                                        // candles must be a decimal integer string; for example
                                        // "7" becomes "8" in statisticsData, ConfigManager and the
                                        // label.
                                        int candles = Integer.parseInt(statisticsData.candles);
                                        statisticsData.candles = String.valueOf(candles + 1);
                                        ConfigManager.candles = statisticsData.candles;
                                        text_bottom_candle_number.setText(String.valueOf(candles + 1));
                                        ToastUtils.showText(StarDetailActivity.this,"点烛成功");
                                        // The animation plays only when lighting; withdrawing just
                                        // resets the icon and colour.
                                        startCandleAnim(image_bottom_candle);
                                    }else{
                                        statisticsData.candles_type = "2";
                                        ConfigManager.candles_type = "2";
                                        if(SPHelper.getThemeTag() == 0){
                                            image_bottom_candle.setImageResource(R.mipmap.galaxy_comment);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                        }else if(SPHelper.getThemeTag() == 1){
                                            image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm);
                                            text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                        }
                                        // Withdrawing decrements the same way, so "8" goes back to
                                        // "7".
                                        int candles = Integer.parseInt(statisticsData.candles);
                                        statisticsData.candles = String.valueOf(candles - 1);
                                        ConfigManager.candles = statisticsData.candles;
                                        text_bottom_candle_number.setText(String.valueOf(candles - 1));
                                        ToastUtils.showText(StarDetailActivity.this,"已取消");
                                    }
                                }
                            }else{
                                // A non-200 reply shows the server's message and leaves local
                                // state unchanged. onError is empty, so a failed request changes
                                // nothing and shows nothing.
                                ToastUtils.showText(StarDetailActivity.this,ob.msg);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }else{
            LoginUtils.skipToLogin(this);
        }
    }

    /**
     * Plays the lit-candle effect: the icon and a separate circle each run their own animation,
     * and the circle is hidden again when its animation ends.
     */
    private void startCandleAnim(ImageView image_bottom_candle) {
        image_bottom_candle_circle.setVisibility(View.VISIBLE);
        Animation animation1 = AnimationUtils.loadAnimation(this,R.anim.candle_anim);
        animation1.setFillAfter(true);//停留在动画结束位置
        // A repeat count of 1 plays each animation twice in total; fillAfter keeps the icon at its
        // final frame.
        animation1.setRepeatCount(1);
        image_bottom_candle.startAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(StarDetailActivity.this,R.anim.candle_anim_circle);
        animation2.setFillAfter(true);
        animation2.setRepeatCount(1);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the circle has an end listener; the icon keeps its last transformed state
                // because of fillAfter.
                image_bottom_candle_circle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        image_bottom_candle_circle.startAnimation(animation2);
    }

    /**
     * Opens the gift popup for signed-in users; the gift itself is sent later from the popup's
     * send button.
     */
    public void flowerOption(View v){
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            send_flower();
        }else{
            LoginUtils.skipToLogin(StarDetailActivity.this);
        }
    }

    /**
     * 取消收藏的确认弹框
     */
    private void cancelNotice() {
        // Confirmation before removing a collection. Confirming calls collectOption, which flips
        // the state because recalls_type is currently "1".
        CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确认取消收藏该纪念馆吗？",R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                collectOption();
            }
        });
        // Outside taps do not close the dialog, so the user has to choose explicitly.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setDeleteContent("确认");
    }

    /**
     * Adding happens at once, while removing (recalls_type "1") goes through cancelNotice; both
     * end in collectOption. Nothing happens until statistics have loaded.
     */
    public void recallOption(View v){
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            if(statisticsData == null){
                return;
            }
            if(statisticsData.recalls_type.equals("1")){
                cancelNotice();
            }else{
                collectOption();
            }
        }else{
            LoginUtils.skipToLogin(this);
        }
    }

    /**
     * Toggles the collected state through createRecall. The same endpoint is used both ways, and
     * the local direction comes from statisticsData.recalls_type.
     */
    private void collectOption(){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        helper.sendPOSTRequest("http://backend.example/api/galaxy/createRecall",
                BaseBean.class,
                map,
                true,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    BaseBean ob = (BaseBean) response;
                    if(ob != null){
                        if(ob.code.equals("200")){
                            // Sets MyMovingGalaxyListFragment.isAddMoving on any 200 reply; unlike
                            // the candle toggle, no ConfigManager copy is updated.
                            MyMovingGalaxyListFragment.isAddMoving = true;
                            if(statisticsData != null){
                                if(!statisticsData.recalls_type.equals("1")){
                                    statisticsData.recalls_type = "1";
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                    // recalls must parse as an integer: "3" becomes "4" on adding
                                    // and returns to "3" on removing.
                                    int recalls = Integer.parseInt(statisticsData.recalls);
                                    statisticsData.recalls = String.valueOf(recalls + 1);
                                    text_bottom_recall_number.setText(String.valueOf(recalls + 1));
                                    ToastUtils.showText(StarDetailActivity.this,"已添加到收藏");
                                }else{
                                    statisticsData.recalls_type = "2";
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_warm);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                    int recalls = Integer.parseInt(statisticsData.recalls);
                                    statisticsData.recalls = String.valueOf(recalls - 1);
                                    text_bottom_recall_number.setText(String.valueOf(recalls - 1));
                                    ToastUtils.showText(StarDetailActivity.this,"已取消");
                                }
                            }
                        }else{
                            ToastUtils.showText(StarDetailActivity.this,ob.msg);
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
     * Treats a tap the same as the system back key.
     */
    public void back(View v){
        onBackPressed();
    }

    /**
     * Loads getDetail. isRefresh true fills the whole page and restarts the flower-record load;
     * false updates only the comment count and list, which is what onActivityResult with result
     * 1000 and onResume's comment flag ask for.
     */
    private void getStarDetail(final boolean isRefresh){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        helper.sendPOSTRequest("http://backend.example/api/galaxy/getDetail",
                GalaxyDetailBean.class,
                map,
                false,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    GalaxyDetailBean ob = (GalaxyDetailBean) response;
                    if(ob != null){
                        if(ob.code.equals("200")){
                            GalaxyDetailBean.GalaxyDetailData data = ob.data;
                            // Cached before the null check, so a reply without data clears the
                            // previous detail and the null guards in the click handlers apply
                            // again.
                            galaxyDetailData = data;
                            if(data != null){
                                if(isRefresh){
                                    ImageLoader.getInstance().displayImage(data.avatr,image_avatar, RemesApp.avatar_options);
                                    text_name.setText(data.name);
                                    // Only the part before the first hyphen is kept, so
                                    // "1930-05-01" and "2018-10-12" show as "1930 - 2018".
                                    text_date.setText(getYear(data.dateOfBirth) + " - "+ getYear(data.dateOfDeath));
                                    text_desc.setText("\" " +data.epitaph + " \"" );
                                    text_content.setText(data.briefIntroduction);
                                    // gender "1" selects one label and any other non-empty value
                                    // selects the other; an empty or null gender falls back to the
                                    // same label as "1".
                                    if(!TextUtils.isEmpty(data.gender)){
                                        if(data.gender.equals("1")){
                                            ((TextView)findViewById(R.id.text_person_detail)).setText("关于他");
                                        }else{
                                            ((TextView)findViewById(R.id.text_person_detail)).setText("关于她");
                                        }
                                    }else{
                                        ((TextView)findViewById(R.id.text_person_detail)).setText("关于他");
                                    }
                                    //加载完之后截取详情高度
                                    text_desc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // Measured heights are valid only after layout, which
                                            // is why this runs in a global-layout callback:
                                            // image_bottom_bg takes layout_bottom's height, e.g.
                                            // 640 px. The listener stays registered, so later
                                            // layout passes repeat it.
                                            int top_height = findViewById(R.id.layout_top).getMeasuredHeight();
                                            int bottom_height = findViewById(R.id.layout_bottom).getMeasuredHeight();
                                            findViewById(R.id.image_bottom_bg).getLayoutParams().height =  bottom_height;
                                            if(SPHelper.getThemeTag() == 0){
                                                findViewById(R.id.image_bottom_bg).setBackgroundResource(R.mipmap.detail_bottom_bg);
                                            }else if(SPHelper.getThemeTag() == 1){
                                                findViewById(R.id.image_bottom_bg).setBackgroundResource(R.mipmap.detail_bottom_bg_warm);
                                            }
                                        }
                                    });
                                    // star_families drives the nine avatar slots; setFriendData
                                    // reads its size, so the list must not be null.
                                    List<GalaxyDetailBean.FamilyData> familyList = data.star_families;
                                    setFriendData(familyList);

                                    List<GalaxyDetailBean.FlowerData> flowerList = data.star_flowers;
                                    setFlowerData(flowerList);

                                    text_comment_number.setText("（" + data.star_commets_count + "）");
                                    List<GalaxyDetailBean.CommentData> list = data.star_commets;
                                    setCommentData(list);

                                    // applys is shown as a badge. Exactly "0" hides it; any other
                                    // string is shown as the badge text.
                                    String applys = data.applys;
                                    if(applys.equals("0")){
                                        text_relation_apply.setVisibility(View.GONE);
                                    }else{
                                        text_relation_apply.setVisibility(View.VISIBLE);
                                        text_relation_apply.setText(applys);
                                    }

                                    // The location row is shown only for a non-empty
                                    // recallingPlace; cemeteryPosition passes this same place
                                    // along with its coordinate.
                                    if(!TextUtils.isEmpty(data.recallingPlace)){
                                        text_location.setText(data.recallingPlace);
                                        findViewById(R.id.layout_location).setVisibility(View.VISIBLE);
                                    }else{
                                        findViewById(R.id.layout_location).setVisibility(View.GONE);
                                    }

                                    // Role and both permission codes are reapplied on every full
                                    // refresh, so a change made in a child screen shows after it
                                    // returns result 2000.
                                    galaxyPermissionSetting(data.role_type);

                                    scanAndCommentPermissionShown(data.read_type,data.commet_type);

                                    // The record adapter has to be created before getFlowerRecord,
                                    // whose reply calls recordAdapter.notifyDataSetChanged.
                                    setRecordRecyclerView(recycler_record,recordList);
                                    getFlowerRecord();
                                }else{
                                    // Comments-only path: count and list are refreshed, while
                                    // header, relatives, role and records stay as they were.
                                    text_comment_number.setText("(" + data.star_commets_count + ")");
                                    List<GalaxyDetailBean.CommentData> list = data.star_commets;
                                    setCommentData(list);
                                }
                            }
                        }else{
                            ToastUtils.showText(StarDetailActivity.this,ob.msg);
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
     * Fetches flower gifts for this memorial and previews the first two; the count label shows how
     * many records the reply held.
     */
    private void getFlowerRecord() {
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        // Asks for a single page with a limit of 100, so the label counts the records in this page
        // rather than a server total.
        map.put("offset","1");
        map.put("limit","100");
        helper.sendPOSTRequest("http://backend.example/api/galaxy/getGiveFlowerList",
                FlowerRecordBean.class,
                map,
                false,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    FlowerRecordBean ob = (FlowerRecordBean) response;
                    if(ob != null){
                        if(ob.code.equals("200")){
                            List<FlowerRecordBean.FlowerRecordData> list = ob.data;
                            // Example: a reply with 5 records keeps records 0 and 1 and labels the
                            // section (5); a reply with 2 or fewer keeps all of them.
                            if(list.size() > 2){
                                recordList.clear();
                                recordList.add(list.get(0));
                                recordList.add(list.get(1));
                                recordAdapter.notifyDataSetChanged();
                            }else{
                                recordList.clear();
                                recordList.addAll(list);
                                recordAdapter.notifyDataSetChanged();
                            }
                            ((TextView)findViewById(R.id.text_send_flower_number)).setText("（" + list.size() + "）");

                            // An empty preview shows the no-flower text in place of the list.
                            if(recordList.size() == 0){
                                findViewById(R.id.text_no_flower).setVisibility(View.VISIBLE);
                                recycler_record.setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.text_no_flower).setVisibility(View.GONE);
                                recycler_record.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A non-200 reply is treated like an empty result: hint shown, list
                            // hidden, count 0, plus the server message.
                            findViewById(R.id.text_no_flower).setVisibility(View.VISIBLE);
                            recycler_record.setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.text_send_flower_number)).setText("（"+0+"）");
                            ToastUtils.showText(StarDetailActivity.this,ob.msg);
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
     * Maps permission codes "1", "2" and "3" to fixed labels; any other value leaves the label's
     * previous text. setScanPermission and setCommentPermission repeat the same mapping after a
     * change.
     */
    private void scanAndCommentPermissionShown(String read_type, String commet_type) {
        if(read_type.equals("1")){
            text_scan_permission.setText("任何人可以查看");
        }else if(read_type.equals("2")){
            text_scan_permission.setText("允许故人亲友查看");
        }else if(read_type.equals("3")){
            text_scan_permission.setText("仅自己查看");
        }

        if(commet_type.equals("1")){
            text_comment_permission.setText("任何人可以留言");
        }else if(commet_type.equals("2")){
            text_comment_permission.setText("允许故人亲友留言");
        }else if(commet_type.equals("3")){
            text_comment_permission.setText("不允许留言");
        }
    }

    /**
     * role_type "1" gets the edit and permission rows; "2" and every other value hide them. The
     * relation row is visible in all three branches, and only its action label differs, matching
     * the three branches in friendOption.
     */
    private void galaxyPermissionSetting(String role_type) {
        if(role_type.equals("1")){
            layout_edit_content.setVisibility(View.VISIBLE);
            text_friend_option.setText("亲友管理");
            findViewById(R.id.layout_permission_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_relation_option).setVisibility(View.VISIBLE);
        }else if(role_type.equals("2")){
            findViewById(R.id.layout_relation_option).setVisibility(View.VISIBLE);
            text_friend_option.setText("查看更多");
            layout_edit_content.setVisibility(View.GONE);
            findViewById(R.id.layout_permission_setting).setVisibility(View.GONE);
        }else{
            findViewById(R.id.layout_relation_option).setVisibility(View.VISIBLE);
            text_friend_option.setText("申请加入");
            layout_edit_content.setVisibility(View.GONE);
            findViewById(R.id.layout_permission_setting).setVisibility(View.GONE);
        }
    }

    /**
     * Starts the editor for request 2000; when it returns result code 2000, onActivityResult
     * reloads the whole page.
     */
    public void editContent(View v){
        Intent intent = new Intent(this,GalaxyContentEditActivity.class);
        intent.putExtra("star_id",star_id);
        startActivityForResult(intent,2000);
    }

    /**
     * Reads galaxyDetailData without a guard, so it must not run before the detail reply has
     * arrived.
     */
    public void cemeteryPosition(View v){
        Intent intent = new Intent(this,CemeteryPositionActivity.class);
        intent.putExtra("recallingCoordinate",galaxyDetailData.recallingCoordinate);
        intent.putExtra("recallingPlace",galaxyDetailData.recallingPlace);
        startActivity(intent);
    }

    /**
     * Branches on role_type like galaxyPermissionSetting: "1" opens the management screen for
     * request 2000, "2" opens the same screen without a result, and anything else opens the apply
     * screen.
     */
    public void friendOption(View v){
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            if(galaxyDetailData == null){
                return;
            }
            String role_type = galaxyDetailData.role_type;
            if(role_type.equals("1")){
                Intent intent = new Intent(this,GalaxyRelationManageActivity.class);
                intent.putExtra("role_type",role_type);
                intent.putExtra("star_id",star_id);
                startActivityForResult(intent,2000);
            }else if(role_type.equals("2")){
                Intent intent = new Intent(this,GalaxyRelationManageActivity.class);
                intent.putExtra("role_type",role_type);
                intent.putExtra("star_id",star_id);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this,GalaxyRelationApplyActivity.class);
                intent.putExtra("star_id",star_id);
                startActivity(intent);
            }
        }else{
            LoginUtils.skipToLogin(StarDetailActivity.this);
        }
    }

    /**
     * Loads getDetailStatistics, caches it in statisticsData and mirrors the candle and flower
     * values into ConfigManager's static fields before styling the three bottom-bar buttons.
     */
    private void getStatistics(){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        helper.sendPOSTRequest("http://backend.example/api/galaxy/getDetailStatistics",
                GalaxyStatisticsBean.class,
                map,
                false,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    GalaxyStatisticsBean ob = (GalaxyStatisticsBean) response;
                    if(ob != null){
                        if(ob.code.equals("200")){
                            GalaxyStatisticsBean.GalaxyStatisticsData data = ob.data;
                            // Stored before the null check, so a reply without data leaves
                            // statisticsData null and the toggles then skip their local update.
                            statisticsData = data;
                            if(data != null){
                                // Only the candle and flower pairs go to ConfigManager; recalls
                                // stay local to statisticsData.
                                ConfigManager.candles_type = data.candles_type;
                                ConfigManager.candles = data.candles;
                                ConfigManager.flowers_type = data.flowers_type;
                                ConfigManager.flowers = data.flowers;

                                // Each state string "1" selects the highlighted icon and colour,
                                // and any other value selects the plain ones; the theme tag then
                                // picks the default or warm variant.
                                if(data.candles_type.equals("1")){//已点烛
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_sel);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm_sel);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                }else{
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_candle.setImageResource(R.mipmap.galaxy_comment_warm);
                                        text_bottom_candle_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }

                                if(data.flowers_type.equals("1")){//已献花
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_flower.setImageResource(R.mipmap.galaxy_zan_sel);
                                        text_bottom_flower_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_flower.setImageResource(R.mipmap.galaxy_zan_warm_sel);
                                        text_bottom_flower_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                }else{
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_flower.setImageResource(R.mipmap.galaxy_zan);
                                        text_bottom_flower_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_flower.setImageResource(R.mipmap.galaxy_zan_warm);
                                        text_bottom_flower_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }

                                if(data.recalls_type.equals("1")){//已收藏
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow_normal));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_sel_warm);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.text_yellow));
                                    }
                                }else{
                                    if(SPHelper.getThemeTag() == 0){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color));
                                    }else if(SPHelper.getThemeTag() == 1){
                                        image_bottom_recall.setImageResource(R.mipmap.story_detail_heart_warm);
                                        text_bottom_recall_number.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
                                    }
                                }
                                // Candles and recalls are shown as received, but flowers go
                                // through parseBigNumber, so 2500 flowers show in thousands while
                                // 2500 candles show as 2500.
                                text_bottom_candle_number.setText(data.candles);
                                text_bottom_flower_number.setText(parseBigNumber(data.flowers));
                                text_bottom_recall_number.setText(data.recalls);
                            }
                        }else{
                            ToastUtils.showText(StarDetailActivity.this,ob.msg);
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
     * 大于1000的显示
     * @param num
     * @return
     */
    private String parseBigNumber(String num) {
        // num must parse as an int. Only values strictly above 1000 are shortened, so "1000" stays
        // "1000" while "2500" becomes Utils.formatTwo(2.5f).
        if(Integer.parseInt(num) > 1000){
            return Utils.formatTwo(Integer.valueOf(num)/1000.0f);
        }
        return "" + num;
    }

    /**
     * Fills nine fixed avatar slots from the relatives list in order and writes the total, e.g.
     * "（12人）" for 12 relatives.
     */
    private void setFriendData(List<GalaxyDetailBean.FamilyData> familyList) {
        text_friend_number.setText("（"+ familyList.size() +"人）");
        // Zero relatives hides the avatar row and shows the no-family hint; each branch from 1 to
        // 8 shows exactly that many slots and hides the rest.
        if(familyList.size() == 0){
            findViewById(R.id.layout_relation_list).setVisibility(View.GONE);
            findViewById(R.id.text_no_family).setVisibility(View.VISIBLE);

            image_friend1.setVisibility(View.GONE);
            image_friend2.setVisibility(View.GONE);
            image_friend3.setVisibility(View.GONE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);
        }else if(familyList.size() == 1){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.GONE);
            image_friend3.setVisibility(View.GONE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
        }else if(familyList.size() == 2){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.GONE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
        }else if(familyList.size() == 3){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.GONE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
        }else if(familyList.size() == 4){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.GONE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(3).user_avatr,image_friend4,RemesApp.avatar_options);
        }else if(familyList.size() == 5){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.GONE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(3).user_avatr,image_friend4,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(4).user_avatr,image_friend5,RemesApp.avatar_options);
        }else if(familyList.size() == 6){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.GONE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(3).user_avatr,image_friend4,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(4).user_avatr,image_friend5,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(5).user_avatr,image_friend6,RemesApp.avatar_options);
        }else if(familyList.size() == 7){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.VISIBLE);
            image_friend8.setVisibility(View.GONE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(3).user_avatr,image_friend4,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(4).user_avatr,image_friend5,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(5).user_avatr,image_friend6,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(6).user_avatr,image_friend7,RemesApp.avatar_options);
        }else if(familyList.size() == 8){
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.VISIBLE);
            image_friend8.setVisibility(View.VISIBLE);
            image_friend9.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(3).user_avatr,image_friend4,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(4).user_avatr,image_friend5,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(5).user_avatr,image_friend6,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(6).user_avatr,image_friend7,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(7).user_avatr,image_friend8,RemesApp.avatar_options);
        }else{
            // Nine or more relatives: every slot shows, filled from indexes 0 to 8, so a list of
            // 12 shows the first nine while the label still says 12.
            findViewById(R.id.layout_relation_list).setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_family).setVisibility(View.GONE);

            image_friend1.setVisibility(View.VISIBLE);
            image_friend2.setVisibility(View.VISIBLE);
            image_friend3.setVisibility(View.VISIBLE);
            image_friend4.setVisibility(View.VISIBLE);
            image_friend5.setVisibility(View.VISIBLE);
            image_friend6.setVisibility(View.VISIBLE);
            image_friend7.setVisibility(View.VISIBLE);
            image_friend8.setVisibility(View.VISIBLE);
            image_friend9.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(familyList.get(0).user_avatr,image_friend1,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(1).user_avatr,image_friend2,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(2).user_avatr,image_friend3,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(3).user_avatr,image_friend4,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(4).user_avatr,image_friend5,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(5).user_avatr,image_friend6,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(6).user_avatr,image_friend7,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(7).user_avatr,image_friend8,RemesApp.avatar_options);
            ImageLoader.getInstance().displayImage(familyList.get(8).user_avatr,image_friend9,RemesApp.avatar_options);
        }
    }

    private void setFlowerData(List<GalaxyDetailBean.FlowerData> flowerList) {

        if(flowerList.size() == 0){
        }else{
            StringBuffer sb = new StringBuffer();
            for(int i = 0;i < flowerList.size();i++){
                // The last name is appended without a trailing semicolon, so three givers produce
                // "a;b;c".
                if(i == flowerList.size() - 1){
                    sb.append(flowerList.get(i).user_name);
                }else{
                    sb.append(flowerList.get(i).user_name + ";");
                }
            }
        }
    }

    /**
     * An empty list only toggles visibility and leaves commentList and the adapter as they were; a
     * non-empty list replaces the contents in place.
     */
    private void setCommentData(List<GalaxyDetailBean.CommentData> familyList) {

        if(familyList.size() == 0){
            findViewById(R.id.text_no_comment).setVisibility(View.VISIBLE);
            recycler_comment.setVisibility(View.GONE);
        }else{
            findViewById(R.id.text_no_comment).setVisibility(View.GONE);
            recycler_comment.setVisibility(View.VISIBLE);

            // Refilled rather than replaced because adapter holds this same instance.
            commentList.clear();
            commentList.addAll(familyList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回2018-10-12的2018
     * @param date
     * @return
     */
    private String getYear(String date){
        // Returns the text before the first hyphen: "2018-10-12" gives "2018", and a value without
        // a hyphen is returned whole.
        return date.split("-")[0];
    }

    /**
     * Builds the blurred bitmap on a new thread and hands it back with runOnUiThread, because
     * views may be touched only from the UI thread.
     */
    private void setBlurPic(final String resourceUri){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = FastBlurUtil.GetUrlBitmap(resourceUri,8);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        image_bg.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * Anchors the gift popup to the root background view.
     */
    private void send_flower(){
        showFlowerPop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Shows the gift popup at the bottom and dims the activity window to 40% alpha until it is
     * dismissed; a call while it is showing does nothing.
     */
    private void showFlowerPop(View v){
        if(popupWindow != null && popupWindow.isShowing()){
            return;
        }
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_send_flower,null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Dimming is done through the window's alpha attribute; onDismiss below sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        // With bottom-left gravity, the y offset is the negative of the anchor's screen top, so an
        // anchor whose top is at y = 0 puts the popup flush with the bottom edge.
        v.getLocationOnScreen(location);
        //参数是相对于屏幕整体的位置
        popupWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Listeners are bound on every show, which also resets flowerNumber and builds a new item
        // grid.
        setButtonListeners(view);

        // Restores full window alpha however the popup closes: outside tap, back key, a successful
        // send or the my-flowers link.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setButtonListeners(RelativeLayout view) {
        // Every opening starts from one unit, whatever count the last gift used.
        flowerNumber = 1;

        ((TextView)view.findViewById(R.id.text_missing_value)).setText(SPHelper.getMissingValue());

        RelativeLayout layout_flower_number = (RelativeLayout) view.findViewById(R.id.layout_flower_number);
        layout_select_flower_number = (LinearLayout) view.findViewById(R.id.layout_select_flower_number);
        text_flower_number = (TextView) view.findViewById(R.id.text_flower_number);
        TextView text_send_flower = (TextView) view.findViewById(R.id.text_send_flower);
        text_999 = (TextView) view.findViewById(R.id.text_999);
        text_99 = (TextView) view.findViewById(R.id.text_99);
        text_25 = (TextView) view.findViewById(R.id.text_25);
        text_9 = (TextView) view.findViewById(R.id.text_9);
        text_1 = (TextView) view.findViewById(R.id.text_1);
        LinearLayout layout_my_flower = (LinearLayout) view.findViewById(R.id.layout_my_flower);

        RelativeLayout send_flower_bg = (RelativeLayout) view.findViewById(R.id.send_flower_bg);
        // The panel is screen-wide with a fixed 1.28 ratio: a 1080 px screen gives a 1080 x 1382
        // px panel after the int cast.
        send_flower_bg.getLayoutParams().width = SPHelper.getScreenWidth();
        send_flower_bg.getLayoutParams().height = (int)(SPHelper.getScreenWidth() * 1.28);

        ImageView image_up_arrow = (ImageView) view.findViewById(R.id.image_up_arrow);

        if(SPHelper.getThemeTag() == 0){
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            layout_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up);
        }else if(SPHelper.getThemeTag() == 1){
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            layout_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp_warm);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp_warm);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up_warm);
        }

        // Dismisses first so the dim is restored before MyFlowerActivity opens.
        layout_my_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(StarDetailActivity.this,MyFlowerActivity.class);
                startActivity(intent);
            }
        });

        RecyclerView recycler_flower = (RecyclerView) view.findViewById(R.id.recycler_flower);
        // A fresh decoration and adapter are attached on each opening because the popup view is
        // newly inflated each time.
        setFlowerRecyclerView(recycler_flower);

        /**
         * 选择显示赠送多少束
         */
        layout_flower_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlowerNumber(layout_select_flower_number);
            }
        });
        // text_999 is the custom entry: setUnit labels it as custom, and a tap opens
        // NumberInputDialog instead of choosing 999.
        text_999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();//输入自定义几束
            }
        });
        // The preset counts 99, 25, 9 and 1 close the drop-down, clear isShowFlowerNumber and show
        // the bare number; the unit appears only on the buttons.
        text_99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 99;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 25;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 9;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 1;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });

        text_send_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlower();
            }
        });
    }

    /**
     * 显示输入对话框
     */
    private void showInputDialog() {
        // The drop-down is hidden before the dialog opens; isShowFlowerNumber is reset only when
        // the user confirms.
        layout_select_flower_number.setVisibility(View.GONE);
        NumberInputDialog dialog = new NumberInputDialog(StarDetailActivity.this,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogConfirmClickListener(new OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String content) {
                // content must be an integer string; the parsed value becomes the gift count, so
                // "120" sends 120.
                flowerNumber = Integer.parseInt(content);
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        dialog.show();
    }

    /**
     * Picks the unit suffix for the preset buttons from the selected position: 0 to 6 use 束, 7 and
     * 8 use 份, 9 uses 个, 10 uses 只, and 11 or above uses 辆. For example, position 8 labels the
     * buttons 1份 to 99份.
     */
    private void setUnit(){
        int position = getSelectedFlowerPosition();
        if(position <= 6){
            text_1.setText("1束");
            text_9.setText("9束");
            text_25.setText("25束");
            text_99.setText("99束");
            text_999.setText("自定义");
        }else if(position <= 8){
            text_1.setText("1份");
            text_9.setText("9份");
            text_25.setText("25份");
            text_99.setText("99份");
            text_999.setText("自定义");
        }else if(position == 9){
            text_1.setText("1个");
            text_9.setText("9个");
            text_25.setText("25个");
            text_99.setText("99个");
            text_999.setText("自定义");
        }else if(position == 10){
            text_1.setText("1只");
            text_9.setText("9只");
            text_25.setText("25只");
            text_99.setText("99只");
            text_999.setText("自定义");
        }else{
            text_1.setText("1辆");
            text_9.setText("9辆");
            text_25.setText("25辆");
            text_99.setText("99辆");
            text_999.setText("自定义");
        }
    }

    /**
     * Returns the first item flagged as selected, or item 0 when none is. Callers must make sure
     * flowerList is not empty, as sendFlower does.
     */
    private FlowerListBean.FlowerData getSelectedFlower() {
        for(int i = 0; i < flowerList.size();i++){
            FlowerListBean.FlowerData data = flowerList.get(i);
            if(data.isSelected){
                return data;
            }
        }
        return flowerList.get(0);
    }

    /**
     * Posts the chosen item id and flowerNumber to giveFlower. A 200 reply closes the popup; then
     * data.type "1" plays the animation, and any other type opens NoEnoughNoticeDialog for the
     * selected item.
     */
    private void sendFlower() {
        // Guards getSelectedFlower, which would otherwise index into an empty list.
        if(flowerList.isEmpty()){
            return;
        }
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        // The id comes from the selected item and the count from flowerNumber as a decimal string,
        // e.g. flower_num "25".
        map.put("flower_id",getSelectedFlower().id);
        map.put("flower_num",flowerNumber + "");
        helper.sendPOSTRequest("http://backend.example/api/galaxy/giveFlower",
                BuyFlowerBean.class,
                map,
                false,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    BuyFlowerBean bean = (BuyFlowerBean) response;
                    if(bean != null){
                        if(bean.code.equals("200")){
                            popupWindow.dismiss();
                            if(bean.data.type.equals("1")){
                                MyFriendDynamicActivity.isGardenOption = true;
                                GalaxyLeftFragment.isUpdate = true;
                                // Without statistics, the animation and local counter update are
                                // skipped, though the refresh flags above were already raised.
                                if(statisticsData != null){
                                    showAnim(bean);
                                }
                            }else{
                                showSendFailureDialog();
                            }
                        }else{
                            ToastUtils.showText(StarDetailActivity.this,bean.msg);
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
     * Shows the gift animation for the selected item and stops it after 3 s. On end, it bumps the
     * local flower state and reloads detail, statistics and the item list.
     */
    private void showAnim(final BuyFlowerBean bean) {
        // The animation image is indexed by the selected position, so flowerList must not be
        // longer than the twelve entries of animFlowerArr.
        final FlowerAnimDialog dialog = new FlowerAnimDialog(this,animFlowerArr[getSelectedFlowerPosition()],R.style.dialog);
        // Not cancelable; the Handler below calls endAnim 3000 ms after startAnim.
        dialog.setCancelable(false);
        dialog.setOnAnimEndListener(new FlowerAnimDialog.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                statisticsData.flowers_type = "1";
                ConfigManager.flowers_type = "1";
                int flowers = Integer.parseInt(statisticsData.flowers);
                // Example: flowers "40" and flowerNumber 25 give "65" in statisticsData and
                // ConfigManager; the getStatistics call below later replaces it with the server's
                // value.
                statisticsData.flowers = String.valueOf(flowers + flowerNumber);
                ConfigManager.flowers = statisticsData.flowers;

                // Full reload so that the records and counters reflect the gift. getFlowerData
                // also resets the selection to item 0 once its reply is processed.
                getStarDetail(true);
                getStatistics();
                getFlowerData();

                // Reads the current selection and galaxyDetailData.name; the success dialog is
                // skipped for position 0.
                if(getSelectedFlowerPosition() != 0){
                    showSendSuccessDialog(galaxyDetailData.name, bean.data.acoin, bean.data.integral);
                }
            }
        });
        dialog.show();
        dialog.startAnim();
        // The Handler is created on the UI thread here, so endAnim runs there 3000 ms after the
        // animation starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.endAnim();
            }
        },3000);
    }

    /**
     * Index of the first selected item, or 0 when none is selected or the list is empty.
     */
    private int getSelectedFlowerPosition() {
        for(int i = 0; i < flowerList.size();i++){
            if(flowerList.get(i).isSelected){
                return i;
            }
        }
        return 0;
    }

    /**
     * Opened after a 200 reply whose data.type is not "1". It receives the selected position and
     * item and cannot be closed by an outside tap.
     */
    private void showSendFailureDialog() {
        int i = getSelectedFlowerPosition();
        FlowerListBean.FlowerData data = getSelectedFlower();
        NoEnoughNoticeDialog dialog = new NoEnoughNoticeDialog(this,i,data,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * acoin and integral from the gift reply arrive here as acoin and growth. The dialog also gets
     * the selected item's name and position, and starts its own animation after show().
     */
    private void showSendSuccessDialog(String galaxyName, String acoin, String growth) {
        FlowerListBean.FlowerData data = getSelectedFlower();
        String flowerName = data.name;
        int position = getSelectedFlowerPosition();
        SuccessNoticeDialog2 dialog = new SuccessNoticeDialog2(this,position,flowerName,galaxyName,acoin,growth,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.startDialogAnim();
    }

    /**
     * Three-column grid. The spacing splits what is left after three 86dp cells into four equal
     * gaps, counting both edges.
     */
    private void setFlowerRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        recyclerView.setNestedScrollingEnabled(false);

        // Example: a 1080 px screen at density 3 makes each cell 258 px, 1080 - 774 = 306, and 306
        // / 4 gives 76 px per gap after integer division.
        int spacingWith = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this,86) * 3) / 4;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacingWith, true));
        recyclerView.setNestedScrollingEnabled(false);

        flowerAdapter = new FlowerAdapter(this,flowerList);
        // selectFlower must run before setUnit, which reads the new selection.
        flowerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectFlower(position);
                setUnit();
            }
        });
        recyclerView.setAdapter(flowerAdapter);
    }

    /**
     * Clears every flag and sets only the tapped one, so at most one item is selected; an
     * out-of-range position leaves none selected, and the helpers then fall back to index 0.
     */
    private void selectFlower(int position) {
        for(int i = 0; i < flowerList.size();i++){
            FlowerListBean.FlowerData data = flowerList.get(i);
            if(i == position){
                data.isSelected = true;
            }else{
                data.isSelected = false;
            }
        }
        flowerAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the count drop-down and keeps isShowFlowerNumber in step with its visibility.
     */
    private void selectFlowerNumber(LinearLayout layout_select_flower_number) {
        if(isShowFlowerNumber){
            layout_select_flower_number.setVisibility(View.GONE);
        }else{
            layout_select_flower_number.setVisibility(View.VISIBLE);
        }
        isShowFlowerNumber = !isShowFlowerNumber;
    }

    /**
     * Loads the user's giftable items, attaches per-position images for the current theme, selects
     * index 0 and swaps the items into flowerList.
     */
    private void getFlowerData() {
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        // scene "all" is the only parameter; no star_id is sent, so the list does not depend on
        // this memorial.
        map.put("scene","all");
        helper.sendPOSTRequest("http://backend.example/api/user/myFlowers",
                FlowerListBean.class,
                map,
                false,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    FlowerListBean bean = (FlowerListBean) response;
                    if(bean != null){
                        if(bean.code.equals("200")){
                            List<FlowerListBean.FlowerData> data = bean.data;
                            // Item i gets the i-th entry of each resource array, so position
                            // decides image, animation and unit label. With a theme tag other than
                            // 0 or 1, the images are left unset.
                            for(int i = 0;i < data.size();i++){
                                if(SPHelper.getThemeTag() == 0){
                                    data.get(i).res = flowerArr[i];
                                    data.get(i).res_mine = flowerMineArr[i];
                                    data.get(i).res_desc = flowerDescArr[i];
                                }else if(SPHelper.getThemeTag() == 1){
                                    data.get(i).res = flowerArrWarm[i];
                                    data.get(i).res_mine = flowerMineArrWarm[i];
                                    data.get(i).res_desc = flowerDescArr[i];
                                }

                                // Selection is reset to index 0 on every load, so an earlier
                                // choice does not survive a reload.
                                if(i == 0){
                                    data.get(i).isSelected = true;
                                }else{
                                    data.get(i).isSelected = false;
                                }
                            }
                            // Filled in place; a new FlowerAdapter is built over this list each
                            // time the gift popup opens.
                            flowerList.clear();
                            flowerList.addAll(data);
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
     * Needs the detail reply, since the share texts use its name, epitaph and avatar.
     */
    public void share(View v){
        if(galaxyDetailData == null){
            return;
        }
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * Same dim-and-restore pattern as the gift popup, anchored to the root background.
     */
    private void showSharePop(View v){
        if(popupShareWindow != null && popupShareWindow.isShowing()){
            return;
        }
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_detail_menu_other,null);
        popupShareWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //参数是相对于屏幕整体的位置
        popupShareWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setShareButtonListeners(view);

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
     * Lays out the share sheet: five share targets plus comment, collect, join and report actions,
     * whose visibility depends on role_type and the collected state.
     */
    private void setShareButtonListeners(RelativeLayout view) {

        TextView text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = (LinearLayout) view.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout) view.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout) view.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = (LinearLayout) view.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout) view.findViewById(R.id.layout_link);

        LinearLayout layout_jubao = (LinearLayout) view.findViewById(R.id.layout_jubao);
        LinearLayout layout_moving = (LinearLayout) view.findViewById(R.id.layout_moving);
        LinearLayout layout_add_friend = (LinearLayout) view.findViewById(R.id.layout_add_friend);
        LinearLayout layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);

        ViewGroup.LayoutParams moving_params = layout_moving.getLayoutParams();
        ViewGroup.LayoutParams add_friend_params = layout_add_friend.getLayoutParams();
        ViewGroup.LayoutParams comment_params = layout_comment.getLayoutParams();
        ViewGroup.LayoutParams jubao_params = layout_jubao.getLayoutParams();

        // Each of the four action cells gets a quarter of the width left after five 25dp units: on
        // a 1080 px screen at density 3, (1080 - 375) / 4.0 = 176.25, stored as 176.
        int i = (int)((SPHelper.getScreenWidth() - DensityUtil.dip2px(StarDetailActivity.this,25) * 5) / 4.0);
        comment_params.width = i;
        add_friend_params.width = i;
        moving_params.width = i;
        jubao_params.width = i;

        // role_type "1" sees comment only; "2" adds report and collect.
        if(galaxyDetailData.role_type.equals("1")){
            layout_comment.setVisibility(View.VISIBLE);
            layout_jubao.setVisibility(View.GONE);
            layout_moving.setVisibility(View.GONE);
            layout_add_friend.setVisibility(View.GONE);
        }else if(galaxyDetailData.role_type.equals("2")){
            layout_comment.setVisibility(View.VISIBLE);
            layout_jubao.setVisibility(View.VISIBLE);
            layout_moving.setVisibility(View.VISIBLE);
            layout_add_friend.setVisibility(View.GONE);
        }else{
            // Other viewers also get join. Collect is hidden only when statisticsData says "1", so
            // it shows while statistics have not loaded.
            layout_comment.setVisibility(View.VISIBLE);
            layout_jubao.setVisibility(View.VISIBLE);
            layout_add_friend.setVisibility(View.VISIBLE);
            if(statisticsData != null && statisticsData.recalls_type.equals("1")){//已收藏
                layout_moving.setVisibility(View.GONE);
            }else{
                layout_moving.setVisibility(View.VISIBLE);
            }
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // Both Wx channels report the share to the server right after handing off, whereas QQ and
        // Weibo report from their success callbacks.
        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareWxWeb(StarDetailActivity.this,share_url,"【"+ galaxyDetailData.name+"】纪念馆",galaxyDetailData.epitaph,galaxyDetailData.avatr,null);
                doShareOption();
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleWeb(StarDetailActivity.this,share_url,"【"+ galaxyDetailData.name+"】纪念馆",galaxyDetailData.epitaph,galaxyDetailData.avatr,null);
                doShareOption();
            }
        });

        // Share parameters go in a Bundle under the keys the QQ SDK reads; the outcome arrives
        // through uiListener.
        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();

                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title","【"+ galaxyDetailData.name+"】纪念馆");
                bundle.putString("summary",galaxyDetailData.epitaph);
                bundle.putString("targetUrl",share_url);
                bundle.putString("imageUrl",galaxyDetailData.avatr);
                bundle.putString("appName","星空纪念");
                mTencent.shareToQQ(StarDetailActivity.this,bundle,uiListener);
            }
        });

        // Weibo text-and-image share; onActivityResult passes unmatched results to shareHandler
        // with wbShareCallback.
        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                sendWebPageMessage();
            }
        });

        // Copies share_url to the clipboard without reporting a share to the server.
        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                Utils.copyClip(StarDetailActivity.this,share_url);
            }
        });

        // Goes through comment(), so the login check and request 1000 apply.
        layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                comment(v);
            }
        });

        // Goes through recallOption, so removing a collection still asks for confirmation.
        layout_moving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                recallOption(v);
            }
        });

        // The join request is login-gated here too, like the fallback branch of friendOption.
        layout_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                if(!TextUtils.isEmpty(SPHelper.getUid())){
                    Intent intent = new Intent(StarDetailActivity.this,GalaxyRelationApplyActivity.class);
                    intent.putExtra("star_id",star_id);
                    startActivity(intent);
                }else{
                    LoginUtils.skipToLogin(StarDetailActivity.this);
                }
            }
        });

        // The report screen opens without a login check.
        layout_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                Intent intent = new Intent(StarDetailActivity.this,ReportActivity.class);
                intent.putExtra("star_id",star_id);
                startActivity(intent);
            }
        });
    }

    //分享多个
    private void sendWebPageMessage(){

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image are combined in one message; the text carries the memorial name, epitaph
        // and share_url.
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();

        shareHandler.shareMessage(weiboMessage, false);
    }

    //分享多个的文字
    private TextObject getTextObj(){
        TextObject textObject = new TextObject();
        // Example: name A and epitaph B give "【A】纪念馆——B（分享自 @星空纪念）" followed by the link.
        textObject.text = "【"+ galaxyDetailData.name+"】纪念馆——"+galaxyDetailData.epitaph+"（分享自 @星空纪念）" + share_url;
        return textObject;
    }

    /**
     * Builds the image part from the avatar URL through WxShareUtils.getBitmap.
     */
    private ImageObject getImageObj(){
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(WxShareUtils.getBitmap(galaxyDetailData.avatr));
        return imageObject;
    }

    //分享一个
    private WebpageObject getWebpageObj(){
        // Link-card form: title, description, a 120 x 120 px thumbnail scaled from the avatar, and
        // share_url as the action.
        WebpageObject weiboObj = new WebpageObject();
        weiboObj.identify = Utility.generateGUID();
        weiboObj.title = galaxyDetailData.name;
        weiboObj.description = galaxyDetailData.epitaph;
        Bitmap bitmap = WxShareUtils.getBitmap(galaxyDetailData.avatr);
        Bitmap thumbBmp = null;
        // A null avatar bitmap leaves the thumbnail null instead of being scaled.
        if(bitmap != null){
            thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        }
        weiboObj.setThumbImage(thumbBmp);
        weiboObj.actionUrl = share_url;
        return weiboObj;
    }

    /**
     * Tells the server that a share happened; both callbacks ignore the reply.
     */
    private void doShareOption(){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        helper.sendPOSTRequest("http://backend.example/api/galaxy/share",
                BaseBean.class,
                map,
                false,
                null);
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
     * Reapplies themed backgrounds, images and text colours through MarioResourceHelper for the
     * views that take their look from theme attributes. The bottom-bar icons set through
     * SPHelper.getThemeTag checks are not among them.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg2);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr(star_detail_top_bg,R.attr.custom_attr_star_detail_bg);

        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.layout_detail_bottom),R.attr.custom_attr_app_navigation_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.title_bg),R.attr.custom_attr_star_detail_title_bg);

        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_sub_1),R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_sub_2),R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_sub_3),R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_sub_4),R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_sub_5),R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_sub_6),R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_friend_option,R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_scan_permission,R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_comment_permission,R.attr.custom_attr_galaxy_sub_text_color);

        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_1),R.attr.custom_attr_galaxy_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_2),R.attr.custom_attr_galaxy_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_3),R.attr.custom_attr_galaxy_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_4),R.attr.custom_attr_galaxy_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_5),R.attr.custom_attr_galaxy_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_6),R.attr.custom_attr_galaxy_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_sub_7),R.attr.custom_attr_galaxy_arrow_res);

        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.layout_galaxy_bottom_comment),R.attr.custom_attr_round_bg_4);

        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_location,R.attr.custom_attr_galaxy_sub_text_color);

        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.title_mini_bg1),R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.title_mini_bg2),R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.title_mini_bg3),R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.title_mini_bg4),R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.title_mini_bg5),R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr((View) findViewById(R.id.title_mini_bg6),R.attr.custom_attr_star_detail_mini_title_bg);
    }

    /**
     * Opens the comment composer for request 1000; a result code of 1000 on return reloads only
     * the comments.
     */
    public void comment(View v){
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            Intent intent = new Intent(StarDetailActivity.this,GalaxyCommentActivity.class);
            intent.putExtra("star_id",star_id);
            startActivityForResult(intent,1000);
        }else{
            LoginUtils.skipToLogin(StarDetailActivity.this);
        }
    }

    /**
     * The full comment list needs no login here.
     */
    public void skipToMoreComment(View v){
        Intent intent = new Intent(StarDetailActivity.this,GalaxyCommentListActivity.class);
        intent.putExtra("star_id",star_id);
        startActivity(intent);
    }

    /**
     * Dispatches on resultCode for 1000 and 2000, which the child screens return, and on
     * requestCode 10103 for the QQ flow; everything else goes to the Weibo handler. Because
     * resultCode is checked first, a QQ result is recognised only when its resultCode is neither
     * 1000 nor 2000.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1000){
            getStarDetail(false);
        }else if(resultCode == 2000){
            getStarDetail(true);
        }else if(requestCode == 10103){
            if(resultCode == RESULT_OK){
                mTencent.handleLoginData(data, uiListener);
            }
        }else{
            // Any other result, including a child screen that returns no code, is passed to the
            // Weibo handler.
            shareHandler.doResultIntent(data,wbShareCallback);
        }
    }

    /**
     * Kept as fields so that the same instances serve the share calls and onActivityResult.
     */
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();
    private BaseUiListener uiListener = new BaseUiListener();

    private class BaseWbShareCallback implements WbShareCallback{

        @Override
        public void onWbShareSuccess() {
            // A confirmed Weibo share is reported through doShareOption before the toast.
            doShareOption();
            ToastUtils.showText(StarDetailActivity.this,"分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(StarDetailActivity.this,"分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(StarDetailActivity.this,"分享失败");
        }
    }

    /**
     * QQ share callbacks; onComplete reports the share like the Weibo success path.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doShareOption();
            ToastUtils.showText(StarDetailActivity.this,"分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showText(StarDetailActivity.this,"分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(StarDetailActivity.this,"分享取消");
        }
    }

    /**
     * Runs on every return to this screen: a pending comment flag triggers a comments-only reload,
     * and a signed-in user's item list is refreshed so the next gift popup has current items.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before reloading, so each set causes a single refresh.
        if(isCommentAdd){
            isCommentAdd = false;
            getStarDetail(false);
        }

        //已登录时刷新鲜花列表
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            getFlowerData();
        }
    }

    /**
     * Opens the read-permission picker; its tick comes from galaxyDetailData.read_type, so the
     * detail reply must have arrived.
     */
    public void scanPermissionSetting(View v){
        showScanPermissionWindow(findViewById(R.id.custom_id_app_background));
    }

    private void showScanPermissionWindow(View v){
        if(popupScanPermissionWindow != null && popupScanPermissionWindow.isShowing()){
            return;
        }
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_scan_permission,null);
        popupScanPermissionWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        popupScanPermissionWindow.setFocusable(true);
        popupScanPermissionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupScanPermissionWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //参数是相对于屏幕整体的位置
        popupScanPermissionWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setScanPermissionButtonListeners(view);

        popupScanPermissionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * Shows a tick for the current read_type. Each option moves the tick at once and posts the new
     * code; the popup closes only after a 200 reply.
     */
    private void setScanPermissionButtonListeners(RelativeLayout view) {

        TextView text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        TextView text_all_can_scan = (TextView) view.findViewById(R.id.text_all_can_scan);
        TextView text_relation_can_scan = (TextView) view.findViewById(R.id.text_relation_can_scan);
        TextView text_self_can_scan = (TextView) view.findViewById(R.id.text_self_can_scan);
        final ImageView image_all_can_scan = (ImageView) view.findViewById(R.id.image_all_can_scan);
        final ImageView image_relation_can_scan = (ImageView) view.findViewById(R.id.image_relation_can_scan);
        final ImageView image_self_can_scan = (ImageView) view.findViewById(R.id.image_self_can_scan);

        if(galaxyDetailData.read_type.equals("1")){
            image_all_can_scan.setVisibility(View.VISIBLE);
            image_relation_can_scan.setVisibility(View.GONE);
            image_self_can_scan.setVisibility(View.GONE);
        }else if(galaxyDetailData.read_type.equals("2")){
            image_all_can_scan.setVisibility(View.GONE);
            image_relation_can_scan.setVisibility(View.VISIBLE);
            image_self_can_scan.setVisibility(View.GONE);
        }else if(galaxyDetailData.read_type.equals("3")){
            image_all_can_scan.setVisibility(View.GONE);
            image_relation_can_scan.setVisibility(View.GONE);
            image_self_can_scan.setVisibility(View.VISIBLE);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupScanPermissionWindow.dismiss();
            }
        });

        text_all_can_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_scan.setVisibility(View.VISIBLE);
                image_relation_can_scan.setVisibility(View.GONE);
                image_self_can_scan.setVisibility(View.GONE);
                setScanPermission("1");
            }
        });

        text_relation_can_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_scan.setVisibility(View.GONE);
                image_relation_can_scan.setVisibility(View.VISIBLE);
                image_self_can_scan.setVisibility(View.GONE);
                setScanPermission("2");
            }
        });

        text_self_can_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_scan.setVisibility(View.GONE);
                image_relation_can_scan.setVisibility(View.GONE);
                image_self_can_scan.setVisibility(View.VISIBLE);
                setScanPermission("3");
            }
        });
    }

    /**
     * Posts only read_type to setPermission. A non-200 reply shows the server message and leaves
     * the popup and its moved tick as they are.
     */
    private void setScanPermission(final String read_type){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        map.put("read_type",read_type);
        helper.sendPOSTRequest("http://backend.example/api/galaxy/setPermission",
                BaseBean.class,
                map,
                true,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    BaseBean ob = (BaseBean) response;
                    if(ob != null){
                        if(ob.code.equals("200")){
                            popupScanPermissionWindow.dismiss();
                            ToastUtils.showText(StarDetailActivity.this,"查看权限设置成功");
                            // Updating the cache keeps the tick correct when the picker is
                            // reopened, without reloading the detail.
                            galaxyDetailData.read_type = read_type;
                            if(read_type.equals("1")){
                                text_scan_permission.setText("任何人可以查看");
                            }else if(read_type.equals("2")){
                                text_scan_permission.setText("允许故人亲友查看");
                            }else if(read_type.equals("3")){
                                text_scan_permission.setText("仅自己查看");
                            }
                        }else{
                            ToastUtils.showText(StarDetailActivity.this,ob.msg);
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
     * Opens the full flower-record list for signed-in users once the detail has loaded, passing
     * the memorial name.
     */
    public void skipToFlowerRecord(View view){
        if(!TextUtils.isEmpty(SPHelper.getUid())){
            if(galaxyDetailData == null){
                return;
            }
            Intent intent = new Intent(StarDetailActivity.this,FlowerRecordActivity.class);
            intent.putExtra("star_id", star_id);
            intent.putExtra("galaxy_name",galaxyDetailData.name);
            startActivity(intent);
        }else{
            LoginUtils.skipToLogin(this);
        }
    }

    /**
     * Comment-permission counterpart of scanPermissionSetting, with the same popup handling.
     */
    public void commentPermissionSetting(View v){
        showCommentPermissionWindow(findViewById(R.id.custom_id_app_background));
    }

    private void showCommentPermissionWindow(View v){
        if(popupCommentPermissionWindow != null && popupCommentPermissionWindow.isShowing()){
            return;
        }
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_comment_permission,null);
        popupCommentPermissionWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        popupCommentPermissionWindow.setFocusable(true);
        popupCommentPermissionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupCommentPermissionWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //参数是相对于屏幕整体的位置
        popupCommentPermissionWindow.showAtLocation(v,Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setCommentPermissionButtonListeners(view);

        popupCommentPermissionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
     * Same tick logic as the read picker, driven by commet_type: 1 for anyone, 2 for relatives, 3
     * for nobody.
     */
    private void setCommentPermissionButtonListeners(RelativeLayout view) {

        TextView text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        TextView text_all_can_comment = (TextView) view.findViewById(R.id.text_all_can_comment);
        TextView text_relation_can_comment = (TextView) view.findViewById(R.id.text_relation_can_comment);
        TextView text_can_not_comment = (TextView) view.findViewById(R.id.text_can_not_comment);
        final ImageView image_all_can_comment = (ImageView) view.findViewById(R.id.image_all_can_comment);
        final ImageView image_relation_can_comment = (ImageView) view.findViewById(R.id.image_relation_can_comment);
        final ImageView image_can_not_comment = (ImageView) view.findViewById(R.id.image_can_not_comment);

        if(galaxyDetailData.commet_type.equals("1")){
            image_all_can_comment.setVisibility(View.VISIBLE);
            image_relation_can_comment.setVisibility(View.GONE);
            image_can_not_comment.setVisibility(View.GONE);
        }else if(galaxyDetailData.commet_type.equals("2")){
            image_all_can_comment.setVisibility(View.GONE);
            image_relation_can_comment.setVisibility(View.VISIBLE);
            image_can_not_comment.setVisibility(View.GONE);
        }else if(galaxyDetailData.commet_type.equals("3")){
            image_all_can_comment.setVisibility(View.GONE);
            image_relation_can_comment.setVisibility(View.GONE);
            image_can_not_comment.setVisibility(View.VISIBLE);
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCommentPermissionWindow.dismiss();
            }
        });

        text_all_can_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_comment.setVisibility(View.VISIBLE);
                image_relation_can_comment.setVisibility(View.GONE);
                image_can_not_comment.setVisibility(View.GONE);
                setCommentPermission("1");
            }
        });

        text_relation_can_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_comment.setVisibility(View.GONE);
                image_relation_can_comment.setVisibility(View.VISIBLE);
                image_can_not_comment.setVisibility(View.GONE);
                setCommentPermission("2");
            }
        });

        text_can_not_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_all_can_comment.setVisibility(View.GONE);
                image_relation_can_comment.setVisibility(View.GONE);
                image_can_not_comment.setVisibility(View.VISIBLE);
                setCommentPermission("3");
            }
        });
    }

    /**
     * Posts only commet_type to the same setPermission endpoint. On 200 it closes the popup and
     * updates galaxyDetailData and the label; otherwise it shows the server message.
     */
    private void setCommentPermission(final String commet_type) {
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> map = new HashMap<>();
        map.put("star_id",star_id);
        map.put("commet_type",commet_type);
        helper.sendPOSTRequest("http://backend.example/api/galaxy/setPermission",
                BaseBean.class,
                map,
                true,
                null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    BaseBean ob = (BaseBean) response;
                    if(ob != null){
                        if(ob.code.equals("200")){
                            popupCommentPermissionWindow.dismiss();
                            ToastUtils.showText(StarDetailActivity.this,"留言权限设置成功");
                            // Cached so that reopening the picker ticks the new choice without a
                            // detail reload.
                            galaxyDetailData.commet_type = commet_type;
                            if(commet_type.equals("1")){
                                text_comment_permission.setText("任何人可以留言");
                            }else if(commet_type.equals("2")){
                                text_comment_permission.setText("允许故人亲友留言");
                            }else if(commet_type.equals("3")){
                                text_comment_permission.setText("不允许留言");
                            }
                        }else{
                            ToastUtils.showText(StarDetailActivity.this,ob.msg);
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
