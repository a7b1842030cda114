/*
 * Shows a paginated feed of star and garden entries and lets the user act on each one: light or
 * withdraw a candle, collect or uncollect a garden, report it, share it to WeChat, QQ or Weibo, or
 * send flowers to a star. The feed lives in dynamicList, which the adapter renders directly;
 * getDynamicList appends pages, and reset clears the list and reloads from page 1 after
 * pull-to-refresh, a collect change, a reported share or a resume with isGardenOption set. Actions
 * open bottom popups anchored to the app background view and then send a POST whose success
 * handler patches the item or reloads. Finished shares are reported through share(), reached from
 * the QQ and Weibo callbacks or from a broadcast whose action matches the value written to
 * WXEntryActivity.currentAction. The flower popup reads flowerList, fetched by getFlowerData and
 * given theme-specific images by list index.
 */
package com.symevik.remes.ui.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.BuyFlowerBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.NoEnoughNoticeDialog;
import com.symevik.remes.dialog.NumberInputDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog2;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnDialogConfirmClickListener;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener2;
import com.symevik.remes.interfaces.OnGardenOptionNewClickListener;
import com.symevik.remes.interfaces.OnImageClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.FriendDynamicAdapter;
import com.symevik.remes.ui.friend.bean.DynamicBean;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.galaxy.ReportActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.adapter.FlowerAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.ui.garden.GardenDetailActivity;
import com.symevik.remes.ui.garden.GardenPictureDetailActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.wxapi.WXEntryActivity;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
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
 * Extends BaseActivity and overrides its notifyByThemeChanged hook at the end to re-skin the
 * background and the adapter rows.
 */
public class MyFriendDynamicActivity extends BaseActivity {

    /**
     * Target page used by each share channel and by the copy-link option; only the title, text and
     * image change per item.
     */
    public static final String share_url = "http://share.sample-app.example/#/upload";
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_dynamic;
    /**
     * Static, so it outlives any one instance and any code can set it; onResume clears it and then
     * calls reset, so each set produces one reload.
     */
    public static boolean isGardenOption = false;
    private FriendDynamicAdapter dynamicAdapter;
    /**
     * Backing list shared by reference with FriendDynamicAdapter; it is changed in place (clear,
     * addAll, field edits) and the adapter is notified afterwards, so the reference must not be
     * replaced.
     */
    private List<DynamicBean.DynamicData> dynamicList=new ArrayList<DynamicBean.DynamicData>();
    /**
     * Page number sent as the offset query parameter: starts at 1, advances by one after each
     * successful page and returns to 1 in reset. With limit 20, the third request asks for
     * offset=3&limit=20.
     */
    private int offset=1;
    private int limit=20;
    /**
     * Set when a page returns fewer than limit items; while true, push-to-load-more stops instead
     * of requesting. A last page of exactly 20 leaves it false, so one more request is made and
     * the empty page that follows sets it.
     */
    private boolean isHasLoadedAll=false;

    private WbShareHandler shareHandler;
    private Tencent mTencent;
    private BaseUiListener uiListener=new BaseUiListener();
    private BaseWbShareCallback wbShareCallback=new BaseWbShareCallback();
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Garden id captured when a share popup is built; share() reports this id, so it belongs to
     * the item of the most recently opened share popup.
     */
    private String share_garden_id;
    /**
     * Counts reports sent by share() since the last WeChat button tap; those buttons reset it to 0
     * and the broadcast receiver reports only while it is 0, so repeated broadcasts after one
     * share lead to a single report.
     */
    private int shareNumber=0;
    /**
     * Each popup field holds the last window shown; its show method checks it and refuses to open
     * a second sheet while one is visible.
     */
    private PopupWindow popupShareWindow;
    private PopupWindow popupOptionWindow;

    private PopupWindow popupWindow;
    /**
     * Quantity to send; reset to 1 whenever the flower popup is built, then set by the preset
     * buttons or the custom dialog, and added to the star's flower count after a successful send.
     */
    private int flowerNumber = 1;
    private LinearLayout layout_select_flower_number;
    /**
     * Tracks whether layout_select_flower_number is visible; the preset buttons and the custom
     * dialog's confirm clear it when they hide the picker, so the next toggle opens it.
     */
    private boolean isShowFlowerNumber = false;
    private TextView text_999;
    private TextView text_99;
    private TextView text_25;
    private TextView text_9;
    private TextView text_1;
    private TextView text_flower_number;
    /**
     * Flower images for theme tag 0, indexed by the flower's position in the server list;
     * getFlowerData copies entry i into list item i, so the server order must line up with these
     * twelve entries, index 0 being the free flower.
     */
    private int[] flowerArr = {
            R.mipmap.flower_free,
            R.mipmap.flower_1,
            R.mipmap.flower_2,
            R.mipmap.flower_3,
            R.mipmap.flower_4,
            R.mipmap.flower_5,
            R.mipmap.flower_6,
            R.mipmap.flower_7,
            R.mipmap.flower_8,
            R.mipmap.flower_9,
            R.mipmap.flower_10,
            R.mipmap.flower_11
    };
    /**
     * Same indexing as flowerArr, copied into each item's res_mine under theme tag 0.
     */
    private int[] flowerMineArr = {
            R.mipmap.flower_free,
            R.mipmap.flower_1_mine,
            R.mipmap.flower_2_mine,
            R.mipmap.flower_3_mine,
            R.mipmap.flower_4_mine,
            R.mipmap.flower_5_mine,
            R.mipmap.flower_6_mine,
            R.mipmap.flower_7_mine,
            R.mipmap.flower_8_mine,
            R.mipmap.flower_9_mine,
            R.mipmap.flower_10_mine,
            R.mipmap.flower_11_mine
    };
    /**
     * Theme tag 1 counterpart of flowerArr, copied into res.
     */
    private int[] flowerArrWarm = {
            R.mipmap.flower_free_warm,
            R.mipmap.flower_1_warm,
            R.mipmap.flower_2_warm,
            R.mipmap.flower_3_warm,
            R.mipmap.flower_4_warm,
            R.mipmap.flower_5_warm,
            R.mipmap.flower_6_warm,
            R.mipmap.flower_7_warm,
            R.mipmap.flower_8_warm,
            R.mipmap.flower_9_warm,
            R.mipmap.flower_10_warm,
            R.mipmap.flower_11_warm
    };
    /**
     * Theme tag 1 counterpart of flowerMineArr, copied into res_mine.
     */
    private int[] flowerMineArrWarm = {
            R.mipmap.flower_free_warm,
            R.mipmap.flower_1_mine_warm,
            R.mipmap.flower_2_mine_warm,
            R.mipmap.flower_3_mine_warm,
            R.mipmap.flower_4_mine_warm,
            R.mipmap.flower_5_mine_warm,
            R.mipmap.flower_6_mine_warm,
            R.mipmap.flower_7_mine_warm,
            R.mipmap.flower_8_mine_warm,
            R.mipmap.flower_9_mine_warm,
            R.mipmap.flower_10_mine_warm,
            R.mipmap.flower_11_mine_warm
    };
    /**
     * Description images copied into res_desc by position under both theme tags.
     */
    private int[] flowerDescArr = {
            R.mipmap.flower_1_desc,
            R.mipmap.flower_1_desc,
            R.mipmap.flower_2_desc,
            R.mipmap.flower_3_desc,
            R.mipmap.flower_4_desc,
            R.mipmap.flower_5_desc,
            R.mipmap.flower_6_desc,
            R.mipmap.flower_7_desc,
            R.mipmap.flower_8_desc,
            R.mipmap.flower_9_desc,
            R.mipmap.flower_10_desc,
            R.mipmap.flower_11_desc
    };
    /**
     * Flowers the user can send, refilled by getFlowerData and shared by reference with
     * flowerAdapter; selectFlower marks one item as selected, and both lookups fall back to index
     * 0 when none is marked.
     */
    private List<FlowerListBean.FlowerData> flowerList=new ArrayList<FlowerListBean.FlowerData>();
    private FlowerAdapter flowerAdapter;
    /**
     * Animation image per flower position, picked in showAnim with getSelectedFlowerPosition.
     */
    private int[] animFlowerArr = {
            R.mipmap.anim_flower_free,
            R.mipmap.anim_flower_1,
            R.mipmap.anim_flower_2,
            R.mipmap.anim_flower_3,
            R.mipmap.anim_flower_4,
            R.mipmap.anim_flower_5,
            R.mipmap.anim_flower_6,
            R.mipmap.anim_flower_7,
            R.mipmap.anim_flower_8,
            R.mipmap.anim_flower_9,
            R.mipmap.anim_flower_10,
            R.mipmap.anim_flower_11
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_dynamic);
        TopBarUtils.initStatusBar(this);
        // initView looks views up by id, so the content view has to be set first.
        initView();
    }

    public void initView(){
        // The QQ instance and the Weibo share handler are created before any popup can open; the
        // QQ button uses mTencent, while sendWebPageMessage and onActivityResult use shareHandler.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);
        // The receiver listens for the action string that the WeChat buttons store in
        // WXEntryActivity.currentAction; onDestroy unregisters it, pairing each registration with
        // one removal.
        receiveBroadCast=new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DynamicActivity");
        registerReceiver(receiveBroadCast, intentFilter);
        refreshLayout=findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        // Pull-to-refresh discards all loaded pages and starts again from page 1 through reset.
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
        //上拉加载更多
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests only while more pages may exist; otherwise the load-more indicator is
                // stopped here, since no response would come back to stop it.
                if(!isHasLoadedAll){
                    getDynamicList();
                }else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(MyFriendDynamicActivity.this,"列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
        recycler_dynamic=findViewById(R.id.recycler_dynamic);
        // The adapter must exist before getDynamicList runs, because its success handler calls
        // dynamicAdapter.notifyDataSetChanged.
        setRecyclerView(recycler_dynamic,dynamicList);
        getDynamicList();
        // Loads the flower list up front so the flower popup has data when first opened; showAnim
        // loads it again after each successful send.
        getFlowerData();
    }

    /**
     * Clears and notifies before requesting so no stale rows stay on screen while page 1 loads;
     * offset and isHasLoadedAll go back to their start values so getDynamicList fetches page 1.
     */
    private void reset(){
        dynamicList.clear();
        dynamicAdapter.notifyDataSetChanged();
        isHasLoadedAll=false;
        offset=1;
        getDynamicList();
    }

    private void setRecyclerView(RecyclerView view, List<DynamicBean.DynamicData> itemList){
        view.setHasFixedSize(true);
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setNestedScrollingEnabled(false);
        // The adapter gets the same list instance that every handler below indexes by position.
        dynamicAdapter=new FriendDynamicAdapter(this,itemList);
        dynamicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only a type of exactly "star" opens the star detail screen; any other type opens
                // the garden detail screen. The same id field is sent as star_id or as garden_id.
                if(itemList.get(position).type.equals("star")){
                    Intent intent=new Intent(MyFriendDynamicActivity.this, StarDetailActivity.class);
                    intent.putExtra("star_id",itemList.get(position).id);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MyFriendDynamicActivity.this, GardenDetailActivity.class);
                    intent.putExtra("garden_id",itemList.get(position).id);
                    startActivity(intent);
                }
            }
        });
        dynamicAdapter.setOnImageClickListener(new OnImageClickListener() {
            @Override
            public void onImageClick(int position, int photoIndex, ImageView photoImg) {
                // The ImageView argument is not used; the item position and photo index pick the
                // pictures and the start point.
                selectPic(position,photoIndex);
            }
        });

        dynamicAdapter.setOnGardenOptionNewClickListener(new OnGardenOptionNewClickListener() {
            @Override
            public void onGardenOption(int position) {
                // The option sheet is anchored to the root background view, whose screen position
                // sets the popup offset.
                showOptionPop(findViewById(R.id.custom_id_app_background),position);
            }

            @Override
            public void onGardenShareOption(int position) {
                share(position);
            }

            @Override
            public void onGardenCandleOption(int position, ImageView imageView, ImageView imageView1) {
                // Candle and flower actions need a logged-in user: an empty uid from SPHelper
                // sends the user to login and no request is made.
                if(!TextUtils.isEmpty(SPHelper.getUid())){
                    candleOption(position,imageView,imageView1);
                }else {
                    LoginUtils.skipToLogin(MyFriendDynamicActivity.this);
                }
            }
        });
        dynamicAdapter.setOnGalaxyOptionClickListener(new OnGalaxyOptionClickListener2() {
            @Override
            public void onGalaxyCandleClick(int position, ImageView imageCandle, ImageView imageCircle) {
                if(!TextUtils.isEmpty(SPHelper.getUid())){
                    galaxyCandleOption(position,imageCandle,imageCircle);
                }else {
                    LoginUtils.skipToLogin(MyFriendDynamicActivity.this);
                }
            }

            @Override
            public void onGalaxyFlowerClick(int position) {
                if(!TextUtils.isEmpty(SPHelper.getUid())){
                    flowerOption(position);
                }else {
                    LoginUtils.skipToLogin(MyFriendDynamicActivity.this);
                }
            }
        });
        view.setAdapter(dynamicAdapter);
    }

    /**
     * Toggles a candle on a star through one endpoint for both directions, then flips the local
     * state from candles_type, where "1" means lit. Example: a lit star showing 5 turns unlit and
     * shows 4 at once; an unlit star showing 5 plays the animation and shows 6 after 500 ms.
     */
    private void galaxyCandleOption(int position,ImageView imageView, ImageView imageView1) {
        GsonRequestHelper requestHelper=new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", dynamicList.get(position).id);
        requestHelper.sendPOSTRequest("http://api.sample-app.example/api/galaxy/createPraise", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if(response!=null){
                    BaseBean recommendListBean = (BaseBean)response;
                    if(recommendListBean!=null){
                        // Any code other than "200" only shows the server message and leaves the
                        // item as it was.
                        if(recommendListBean.code.equals("200")){
                            if(dynamicList.get(position).candles_type.equals("1")){
                                dynamicList.get(position).candles_type = "2";
                                // star_candle_num is a numeric string; it is parsed, moved by one
                                // and written back as text.
                                int num = Integer.parseInt(dynamicList.get(position).star_candle_num);
                                dynamicList.get(position).star_candle_num = String.valueOf(num - 1);
                                ToastUtils.showText(MyFriendDynamicActivity.this, "已取消");
                                dynamicAdapter.notifyDataSetChanged();
                            }else {
                                startCandleAnim(imageView, imageView1);
                                // The state change waits 500 ms so the candle animation plays
                                // first; notifyDataSetChanged then rebinds every row with the new
                                // values.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dynamicList.get(position).candles_type = "1";
                                        int num = Integer.parseInt(dynamicList.get(position).star_candle_num);
                                        dynamicList.get(position).star_candle_num = String.valueOf(num + 1);
                                        ToastUtils.showText(MyFriendDynamicActivity.this, "点烛成功");
                                        dynamicAdapter.notifyDataSetChanged();
                                    }
                                }, 500);
                            }
                        } else {
                            ToastUtils.showText(MyFriendDynamicActivity.this, recommendListBean.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches the candle icon to its selected look for theme tag 0 or 1 (any other tag keeps the
     * current icon), shows the circle overlay and runs both animations with fill-after and one
     * repeat; the circle is hidden again only when its own animation ends.
     */
    private void startCandleAnim(ImageView imageCandle, ImageView imageCircle) {
        if (SPHelper.getThemeTag() == 0) {
            imageCandle.setImageResource(R.mipmap.galaxy_comment_sel);
        } else if (SPHelper.getThemeTag() == 1) {
            imageCandle.setImageResource(R.mipmap.galaxy_comment_warm_sel);
        }
        imageCircle.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.candle_anim);
        anim.setFillAfter(true);
        anim.setRepeatCount(1);
        imageCandle.startAnimation(anim);
        Animation anim_circle = AnimationUtils.loadAnimation(this, R.anim.candle_anim_circle);
        anim_circle.setFillAfter(true);
        anim_circle.setRepeatCount(1);
        anim_circle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageCircle.startAnimation(anim_circle);
    }

    /**
     * Returns early while the sheet is showing, so a second tap cannot stack popups. The
     * full-width popup is focusable and gets a background drawable so outside touches and back can
     * dismiss it.
     */
    private void showOptionPop(View v,final int position) {
        if(popupOptionWindow!=null&&popupOptionWindow.isShowing()){
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_garden_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupOptionWindow.setFocusable(true);
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 显示PopupWindow
        popupOptionWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0,0-location[1]);
        setOptionButtonListeners(layout,position);
    }

    /**
     * Fills the inflated option sheet for one item: icons follow the theme (tag 0, otherwise the
     * warm set) and the collect row offers remove or add depending on is_move. Every row dismisses
     * the sheet before acting.
     */
    private void setOptionButtonListeners(RelativeLayout layout,final int position) {
        final DynamicBean.DynamicData gardenDetailData = dynamicList.get(position);
        TextView text_cancel = layout.findViewById(R.id.text_cancel);
        LinearLayout layout_garden_moving = layout.findViewById(R.id.layout_garden_moving);
        LinearLayout layout_garden_share = layout.findViewById(R.id.layout_garden_share);
        LinearLayout layout_garden_remark = layout.findViewById(R.id.layout_garden_remark);
        ImageView image_garden_moving = layout.findViewById(R.id.image_garden_moving);
        ImageView image_garden_share = layout.findViewById(R.id.image_garden_share);
        ImageView image_garden_remark = layout.findViewById(R.id.image_garden_remark);
        TextView text_moving_option = layout.findViewById(R.id.text_moving_option);
        if (SPHelper.getThemeTag() == 0) {
            image_garden_share.setImageResource(R.mipmap.garden_option_share);
            image_garden_remark.setImageResource(R.mipmap.garden_tousu);
            if (gardenDetailData.is_move) {
                image_garden_moving.setImageResource(R.mipmap.garden_shoucang_no);
                text_moving_option.setText("取消收藏");
            } else {
                image_garden_moving.setImageResource(R.mipmap.garden_shoucang);
                text_moving_option.setText("添加收藏");
            }
        } else {
            image_garden_share.setImageResource(R.mipmap.garden_option_share_warm);
            image_garden_remark.setImageResource(R.mipmap.garden_tousu_warm);
            if (gardenDetailData.is_move) {
                image_garden_moving.setImageResource(R.mipmap.garden_shoucang_no_warm);
                text_moving_option.setText("取消收藏");
            } else {
                image_garden_moving.setImageResource(R.mipmap.garden_shoucang_warm);
                text_moving_option.setText("添加收藏");
            }
        }
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });

        layout_garden_moving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // A collected garden (is_move true) asks for confirmation first; adding needs
                // none. Both paths end in collectOption, which calls one endpoint for either
                // direction.
                if(gardenDetailData.is_move){
                    cancelNotice(gardenDetailData);
                }else {
                    collectOption(gardenDetailData);
                }
            }
        });

        layout_garden_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                showSharePop(findViewById(R.id.custom_id_app_background),position);
            }
        });

        layout_garden_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // The report screen receives the item's id as garden_id.
                Intent intent = new Intent(MyFriendDynamicActivity.this, ReportActivity.class);
                intent.putExtra("garden_id", gardenDetailData.id);
                startActivity(intent);
            }
        });
    }

    /**
     * Confirmation before removing a garden from the collection; only the confirm callback calls
     * collectOption, so dismissing the dialog leaves the state as it was.
     */
    private void cancelNotice(final DynamicBean.DynamicData gardenDetailData) {
        final CancelNoticeDialog deleteNoticeDialog = new CancelNoticeDialog(this,"确认取消收藏该花园吗？", R.style.dialog);
        deleteNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                collectOption(gardenDetailData);
            }
        });
        deleteNoticeDialog.setCanceledOnTouchOutside(false);
        deleteNoticeDialog.show();
        deleteNoticeDialog.setDeleteContent("确认");
    }

    /**
     * Toggles collection on the server. On "200" the feed reloads, and the toast still reads the
     * captured item's old is_move, since reset empties the list but does not change this object:
     * true before the call gives the removed message, false gives the added one.
     */
    private void collectOption(final DynamicBean.DynamicData gardenDetailData) {
        GsonRequestHelper requestHelper=new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", gardenDetailData.id);
        requestHelper.sendPOSTRequest("http://api.sample-app.example/api/garden/createMoving", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if(response!=null){
                    BaseBean recommendListBean = (BaseBean)response;
                    if(recommendListBean.code.equals("200")){
                        reset();
                        if (gardenDetailData.is_move) {
                            ToastUtils.showText(MyFriendDynamicActivity.this, "已取消收藏");
                        } else {
                            ToastUtils.showText(MyFriendDynamicActivity.this, "已添加收藏");
                        }
                    } else {
                        ToastUtils.showText(MyFriendDynamicActivity.this, recommendListBean.msg);
                    }
                }
            }
        });
    }

    /**
     * Copies the item's photos into an ArrayList, which is Serializable and can travel as an
     * intent extra, and opens the viewer at photoIndex.
     */
    private void selectPic(int position, int photoIndex) {
        List photoList = dynamicList.get(position).photos;
        ArrayList imageList = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            imageList.add(photoList.get(i));
        }
        Intent intent = new Intent(MyFriendDynamicActivity.this, GardenPictureDetailActivity.class);
        intent.putExtra("imageList", imageList);
        intent.putExtra("position", photoIndex);
        startActivity(intent);
    }

    /**
     * Garden counterpart of galaxyCandleOption: same "1"-or-other toggle and 500 ms delay, but it
     * sends garden_id, changes garden_candles_num and rebinds only the touched row with
     * notifyItemChanged.
     */
    private void candleOption(final int position,ImageView imageView, ImageView imageView1) {
        GsonRequestHelper requestHelper=new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", dynamicList.get(position).id);
        requestHelper.sendPOSTRequest("http://api.sample-app.example/api/garden/createPraise", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if(response!=null){
                    BaseBean recommendListBean = (BaseBean)response;
                    if(recommendListBean!=null){
                        if(recommendListBean.code.equals("200")){
                            if(dynamicList.get(position).candles_type.equals("1")){
                                dynamicList.get(position).candles_type = "2";
                                int num = Integer.parseInt(dynamicList.get(position).garden_candles_num);
                                dynamicList.get(position).garden_candles_num = String.valueOf(num - 1);
                                ToastUtils.showText(MyFriendDynamicActivity.this, "已取消");
                                dynamicAdapter.notifyItemChanged(position);
                            }else {
                                startCandleAnim2(imageView, imageView1);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dynamicList.get(position).candles_type = "1";
                                        int num = Integer.parseInt(dynamicList.get(position).garden_candles_num);
                                        dynamicList.get(position).garden_candles_num = String.valueOf(num + 1);
                                        ToastUtils.showText(MyFriendDynamicActivity.this, "点烛成功");
                                        dynamicAdapter.notifyItemChanged(position);
                                    }
                                }, 500);
                            }
                        } else {
                            ToastUtils.showText(MyFriendDynamicActivity.this, recommendListBean.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same sequence as startCandleAnim, using the garden candle icons.
     */
    private void startCandleAnim2(ImageView imageCandle, ImageView imageCircle) {
        if (SPHelper.getThemeTag() == 0) {
            imageCandle.setImageResource(R.mipmap.garden_candle_sel_icon);
        } else if (SPHelper.getThemeTag() == 1) {
            imageCandle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
        }
        imageCircle.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.candle_anim);
        anim.setFillAfter(true);
        anim.setRepeatCount(1);
        imageCandle.startAnimation(anim);
        Animation anim_circle = AnimationUtils.loadAnimation(this, R.anim.candle_anim_circle);
        anim_circle.setFillAfter(true);
        anim_circle.setRepeatCount(1);
        anim_circle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageCircle.startAnimation(anim_circle);
    }

    /**
     * Item share button path; opens the same share sheet as the option sheet's share row. Not the
     * same as share() without arguments, which reports a finished share.
     */
    private void share(int position) {
        showSharePop(findViewById(R.id.custom_id_app_background),position);
    }

    /**
     * Same guard, popup setup and placement as showOptionPop, with the share menu layout.
     */
    private void showSharePop(View v,final int position) {
        if(popupShareWindow!=null&&popupShareWindow.isShowing()){
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 显示PopupWindow
        popupShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0,0-location[1]);
        setShareButtonListeners(layout,position);
    }

    /**
     * Storing share_garden_id here is what links a later report from share() to this item. Every
     * channel uses the item's user name as title, its content as text and the user avatar as
     * image.
     */
    private void setShareButtonListeners(RelativeLayout layout,int position) {
        final DynamicBean.DynamicData gardenDetailData = dynamicList.get(position);
        share_garden_id=gardenDetailData.id;
        TextView text_cancel = layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link = layout.findViewById(R.id.layout_link);


        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });


        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFriendDynamicActivity.this.popupShareWindow.dismiss();
                // Resetting shareNumber arms the broadcast receiver for one report, and
                // currentAction is set to the action string the receiver filters on.
                shareNumber =0;
                WXEntryActivity.currentAction ="DynamicActivity";
                WxShareUtils.shareWxWeb(MyFriendDynamicActivity.this, share_url, gardenDetailData.garden_user_name, gardenDetailData.garden_content, gardenDetailData.garden_user_avatar, null);
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFriendDynamicActivity.this.popupShareWindow.dismiss();
                shareNumber =0;
                WXEntryActivity.currentAction ="DynamicActivity";
                WxShareUtils.shareCircleWeb(MyFriendDynamicActivity.this, share_url, gardenDetailData.garden_user_name, gardenDetailData.garden_content, gardenDetailData.garden_user_avatar, null);
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFriendDynamicActivity.this.popupShareWindow.dismiss();
                // The bundle carries title, summary, target URL, image URL and app name; the
                // outcome returns through uiListener and through onActivityResult.
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, gardenDetailData.garden_user_name);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, gardenDetailData.garden_content);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, gardenDetailData.garden_user_avatar);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");
                mTencent.shareToQQ(MyFriendDynamicActivity.this, params, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFriendDynamicActivity.this.popupShareWindow.dismiss();
                // The Weibo path goes through sendWebPageMessage, since building its image needs a
                // download.
                sendWebPageMessage(gardenDetailData);
            }
        });
        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFriendDynamicActivity.this.popupShareWindow.dismiss();
                // Copy-link has no callback, so it never reaches share() and is not reported.
                Utils.copyClip(MyFriendDynamicActivity.this, share_url);
            }
        });

    }

    /**
     * The share result comes back later through onActivityResult, which hands it to
     * wbShareCallback.
     */
    private void sendWebPageMessage(final DynamicBean.DynamicData gardenDetailData) {
        // 头像要从网络加载，放到子线程，加载完再回主线程分享
        new Thread() {
            @Override
            public void run() {
                final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = getTextObj(gardenDetailData);
                weiboMessage.imageObject=getImageObj(gardenDetailData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareHandler.shareMessage(weiboMessage,false);
                    }
                });
            }
        }.start();
    }

    private TextObject getTextObj(DynamicBean.DynamicData gardenDetailData) {
        TextObject textObject = new TextObject();
        // Joins user name, a dash separator, the content, an attribution note and the share URL in
        // that order; a null name or content would appear as the text "null".
        textObject.text =gardenDetailData.garden_user_name+"——"+gardenDetailData.garden_content+"（分享自 @Remes静夜思） "+share_url;
        return textObject;
    }

    private ImageObject getImageObj(DynamicBean.DynamicData gardenDetailData) {
        ImageObject imageObject=new ImageObject();
        // Runs on the caller's thread; sendWebPageMessage calls it from its worker thread so the
        // image fetch stays off the UI thread.
        Bitmap bitmap= WxShareUtils.getBitmap(gardenDetailData.garden_user_avatar);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }


    // 上报分享后刷新列表
    public  void  share(){
        // shareNumber rises before the request is sent, so a broadcast arriving while it is in
        // flight does not start a second report. Any parsed response reloads the feed whatever its
        // code; errors are ignored.
        shareNumber++;
        GsonRequestHelper requestHelper=new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", share_garden_id);
        requestHelper.sendPOSTRequest("http://api.sample-app.example/api/garden/share", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                reset();
            }
        });
    }


    /**
     * Receives the action registered in initView and reports only if no report has been sent since
     * the last WeChat button tap.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(shareNumber==0){
                share();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the static flag before reset means each set causes exactly one reload.
        if(isGardenOption){
            isGardenOption=false;
            reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiveBroadCast);
    }

    /**
     * QQ share callbacks: only onComplete reports the share; error and cancel just show a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            share();
            ToastUtils.showText(MyFriendDynamicActivity.this,"分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(MyFriendDynamicActivity.this,"分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(MyFriendDynamicActivity.this,"分享取消");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A QQ share result reports when the code also equals
        // the QQ library's ACTIVITY_OK; any other request code goes to the Weibo handler, which
        // calls back into wbShareCallback.
        if (resultCode == RESULT_OK) {

            if (requestCode == Constants.REQUEST_QQ_SHARE) {
                if (resultCode == Constants.ACTIVITY_OK) {
                    share();
                }
            }else {
                shareHandler.doResultIntent(data,wbShareCallback);
            }
        }
    }

    /**
     * Weibo counterpart of BaseUiListener: success reports and toasts, cancel and failure only
     * toast.
     */
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            share();
            ToastUtils.showText(MyFriendDynamicActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(MyFriendDynamicActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(MyFriendDynamicActivity.this, "分享失败");
        }
    }

    /**
     * Fetches page offset of size limit and appends it. Example: after reset, offset 1 returns 20
     * items, isHasLoadedAll stays false and offset becomes 2; a later page of 7 sets it to true.
     * offset advances only on "200", so a failed page is requested again with the same number.
     */
    private void getDynamicList(){
        GsonRequestHelper requestHelper=new GsonRequestHelper(this);
        requestHelper.sendGETRequest("http://api.sample-app.example/api/affection/list?offset="+offset+"&limit="+limit, DynamicBean.class,true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // Both indicators are stopped because the request may have come from
                // pull-to-refresh or from push-to-load.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object response) {
                if(response!=null){
                    DynamicBean personCloudBean= (DynamicBean)response;
                    if(personCloudBean!=null){
                        if(personCloudBean.code.equals("200")){
                            List<DynamicBean.DynamicData> list= personCloudBean.data;
                            if(list.size()==limit){
                                isHasLoadedAll =false;
                            }else {
                                isHasLoadedAll =true;
                            }
                            dynamicList.addAll(list);
                            dynamicAdapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                        }else {
                            ToastUtils.showText(MyFriendDynamicActivity.this,personCloudBean.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Thin chain to the flower popup: flowerOption calls send_flower, which anchors showFlowerPop
     * on the root background view.
     */
    private void flowerOption(int position) {
        send_flower(position);
    }

    private void send_flower(int position) {
        showFlowerPop(findViewById(R.id.custom_id_app_background),position);
    }

    /**
     * Unlike the other sheets, this one dims the window to alpha 0.4 while open and sets alpha
     * back to 1 in its dismiss listener, so every way of closing it, sending or opening My Flowers
     * included, brightens the screen again.
     */
    private void showFlowerPop(View v, final int position) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_send_flower, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //窗口背景变暗
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 显示PopupWindow
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, 0 - location[1]);
        setButtonListeners(layout, position);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //窗口背景变亮
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(attributes);
            }
        });
    }

    /**
     * Binds the newly inflated flower popup. View references go into fields because setUnit and
     * showInputDialog reach them later; each new popup overwrites them, and flowerNumber returns
     * to 1.
     */
    private void setButtonListeners(RelativeLayout layout,final int position) {
        flowerNumber = 1;
        RelativeLayout layout_flower_number = layout.findViewById(R.id.layout_flower_number);
        layout_select_flower_number = layout.findViewById(R.id.layout_select_flower_number);
        text_flower_number = layout.findViewById(R.id.text_flower_number);
        TextView text_missing_value = layout.findViewById(R.id.text_missing_value);
        text_missing_value.setText(SPHelper.getMissingValue());
        TextView text_send_flower = layout.findViewById(R.id.text_send_flower);
        text_999 = layout.findViewById(R.id.text_999);
        text_99 = layout.findViewById(R.id.text_99);
        text_25 = layout.findViewById(R.id.text_25);
        text_9 = layout.findViewById(R.id.text_9);
        text_1 = layout.findViewById(R.id.text_1);
        LinearLayout layout_my_flower = layout.findViewById(R.id.layout_my_flower);
        RelativeLayout send_flower_bg = layout.findViewById(R.id.send_flower_bg);
        send_flower_bg.getLayoutParams().width = SPHelper.getScreenWidth();
        // The panel is as wide as the screen and 1.28 times as tall; a 1080 px screen gives 1080
        // by 1382, the cast dropping the .4.
        send_flower_bg.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 1.28);
        ImageView image_up_arrow = layout.findViewById(R.id.image_up_arrow);
        // Only theme tags 0 and 1 are styled; any other tag keeps the layout's own backgrounds.
        if (SPHelper.getThemeTag() == 0) {
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            layout_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up);
        } else if (SPHelper.getThemeTag() == 1) {
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            layout_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp_warm);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp_warm);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up_warm);
        }
        layout_my_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(MyFriendDynamicActivity.this, MyFlowerActivity.class);
                startActivity(intent);
            }
        });
        RecyclerView recycler_flower=layout.findViewById(R.id.recycler_flower);
        setFlowerRecyclerView(recycler_flower);
        layout_flower_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens or closes the quantity picker.
                selectFlowerNumber(layout_select_flower_number);
            }
        });

        text_999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last quantity button opens the custom-number dialog instead of setting a
                // value.
                showInputDialog();
            }
        });

        text_99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets flowerNumber, hides the picker, clears isShowFlowerNumber and
                // shows the number; the other presets and the custom dialog follow the same four
                // steps.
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
                // Sends to the item at the position captured when the popup was built.
                sendFlower(position);
            }
        });
    }

    /**
     * Hides the picker and asks for a custom quantity; the confirmed text is parsed with
     * Integer.parseInt, so the dialog has to deliver a decimal integer string.
     */
    private void showInputDialog() {
        layout_select_flower_number.setVisibility(View.GONE);
        NumberInputDialog inputDialog = new NumberInputDialog(this, R.style.dialog);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.setOnDialogConfirmClickListener(new OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String versionName) {
                flowerNumber = Integer.parseInt(versionName);
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        inputDialog.show();
    }

    /**
     * Relabels the quantity buttons with the measure word for the selected flower's position: 0 to
     * 6, 7 to 8, 9, 10, and 11 or above each get their own word, and the last button reads custom
     * in every branch. Example: position 8 takes the second branch. Only labels change;
     * flowerNumber is left alone.
     */
    private void setUnit() {
        int position = getSelectedFlowerPosition();
        if (position <= 6) {
            text_1.setText("1束");
            text_9.setText("9束");
            text_25.setText("25束");
            text_99.setText("99束");
            text_999.setText("自定义");
        } else if (position <= 8) {
            text_1.setText("1份");
            text_9.setText("9份");
            text_25.setText("25份");
            text_99.setText("99份");
            text_999.setText("自定义");
        } else if (position == 9) {
            text_1.setText("1个");
            text_9.setText("9个");
            text_25.setText("25个");
            text_99.setText("99个");
            text_999.setText("自定义");
        } else if (position == 10) {
            text_1.setText("1只");
            text_9.setText("9只");
            text_25.setText("25只");
            text_99.setText("99只");
            text_999.setText("自定义");
        } else {
            text_1.setText("1辆");
            text_9.setText("9辆");
            text_25.setText("25辆");
            text_99.setText("99辆");
            text_999.setText("自定义");
        }
    }

    /**
     * Returns the first selected flower, or index 0 when none is marked; flowerList must not be
     * empty, which sendFlower checks before any path that calls this.
     */
    private FlowerListBean.FlowerData getSelectedFlower() {
        for (int i = 0; i < flowerList.size(); i++) {
            if (flowerList.get(i).isSelected) {
                return flowerList.get(i);
            }
        }
        return flowerList.get(0);
    }

    /**
     * Gives flowerNumber of the selected flower to the star at dynamicList[position]. A "200"
     * response closes the popup; data.type "1" then plays the animation, any other type opens the
     * not-enough dialog. Other codes only toast and keep the popup open.
     */
    private void sendFlower(final int position) {
        if (flowerList.isEmpty()) {
            return;
        }
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", dynamicList.get(position).id);
        params.put("flower_id", getSelectedFlower().id);
        params.put("flower_num", flowerNumber + "");
        requestHelper.sendPOSTRequest("http://api.sample-app.example/api/galaxy/giveFlower", BuyFlowerBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BuyFlowerBean baseBean = (BuyFlowerBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            popupWindow.dismiss();
                            if (baseBean.data.type.equals("1")) {
                                showAnim(position,baseBean);
                            } else {
                                showSendFailureDialog();
                            }
                        } else {
                            ToastUtils.showText(MyFriendDynamicActivity.this, baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void showAnim(final int position,final BuyFlowerBean response) {
        // Shows the selected flower's animation in a non-cancellable dialog and ends it after 3000
        // ms. When it ends, the item is marked as flowered and star_flowers_num grows by
        // flowerNumber, for example 12 plus 9 gives 21, and the flower list is requested again.
        final FlowerAnimDialog flowerAnimDialog = new FlowerAnimDialog(this, animFlowerArr[getSelectedFlowerPosition()], R.style.dialog);
        flowerAnimDialog.setCancelable(false);
        flowerAnimDialog.setOnAnimEndListener(new FlowerAnimDialog.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                dynamicList.get(position).is_flower = true;
                int flowerNum = Integer.parseInt(dynamicList.get(position).star_flowers_num);
                dynamicList.get(position).star_flowers_num = String.valueOf(flowerNum + flowerNumber);
                dynamicAdapter.notifyItemChanged(position);
                getFlowerData();
                // Position 0 is the free flower; it gets no success dialog with the coin and
                // points values.
                if(getSelectedFlowerPosition()!=0){
                    showSendSuccessDialog(dynamicList.get(position).star_name, response.data.acoin, response.data.integral);
                }
            }
        });
        flowerAnimDialog.show();
        flowerAnimDialog.startAnim();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flowerAnimDialog.endAnim();
            }
        }, 3000);
    }

    /**
     * Index of the first selected flower, or 0 when none is marked or the list is empty; it picks
     * the animation image and drives setUnit.
     */
    private int getSelectedFlowerPosition() {
        int position = 0;
        for (int i = 0; i < flowerList.size(); i++) {
            if (flowerList.get(i).isSelected) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Shown when the server answers "200" but data.type is not "1"; the dialog gets the selected
     * flower and its position.
     */
    private void showSendFailureDialog() {
        FlowerListBean.FlowerData flower = getSelectedFlower();
        int position = getSelectedFlowerPosition();
        NoEnoughNoticeDialog noEnoughNoticeDialog = new NoEnoughNoticeDialog(this, position, flower,R.style.dialog);
        noEnoughNoticeDialog.setCanceledOnTouchOutside(false);
        noEnoughNoticeDialog.show();
    }

    /**
     * Combines the selected flower's name and position with the star name and the two reward
     * values from the send response.
     */
    private void showSendSuccessDialog(String starName,String acoin,String integral) {
        String flowerName=getSelectedFlower().name;
        int position=getSelectedFlowerPosition();
        SuccessNoticeDialog2 successNoticeDialog = new SuccessNoticeDialog2(this,position,flowerName,starName,acoin,integral,R.style.dialog);
        successNoticeDialog.setCanceledOnTouchOutside(false);
        successNoticeDialog.show();
        successNoticeDialog.startDialogAnim();
    }

    /**
     * Three-column grid; the spacing splits the width left after three 86 dp cells into four gaps.
     * Example: a 1080 px screen at 3x density gives 86 dp = 258 px, and (1080 - 774) / 4 = 76 px.
     * A new adapter is built each time the popup opens.
     */
    private void setFlowerRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        int spacing = (int) ((SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 86) * 3) / 4);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        recyclerView.setNestedScrollingEnabled(false);
        flowerAdapter = new FlowerAdapter(this, flowerList);
        flowerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking a flower moves the highlight and relabels the quantity buttons; the
                // chosen quantity stays as it was.
                selectFlower(position);
                setUnit();
            }
        });
        recyclerView.setAdapter(flowerAdapter);
    }

    /**
     * Marks exactly one flower when position is in range; an out-of-range position clears every
     * mark, and lookups then fall back to index 0.
     */
    private void selectFlower(int position) {
        for (int i = 0; i < flowerList.size(); i++) {
            FlowerListBean.FlowerData flowerData = flowerList.get(i);
            if (i == position) {
                flowerData.isSelected = true;
            } else {
                flowerData.isSelected = false;
            }
        }
        flowerAdapter.notifyDataSetChanged();
    }

    private void selectFlowerNumber(LinearLayout layout) {
        if (isShowFlowerNumber) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        // Visibility and flag change together so the next tap does the opposite.
        isShowFlowerNumber = !isShowFlowerNumber;
    }

    /**
     * Loads all of the user's flowers and, under theme tag 0 or 1, gives item i the images at
     * index i of that theme's arrays, so the list may hold at most twelve items; item 0 is
     * selected. Non-200 responses and errors leave the old list as it was.
     */
    private void getFlowerData() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("scene", "all");
        requestHelper.sendPOSTRequest("http://api.sample-app.example/api/user/myFlowers", FlowerListBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FlowerListBean flowerListBean = (FlowerListBean) response;
                    if (flowerListBean != null) {
                        if (flowerListBean.code.equals("200")) {
                            List<FlowerListBean.FlowerData> list = flowerListBean.data;
                            for (int i = 0; i < list.size(); i++) {
                                if (SPHelper.getThemeTag() == 0) {
                                    list.get(i).res = flowerArr[i];
                                    list.get(i).res_mine = flowerMineArr[i];
                                    list.get(i).res_desc = flowerDescArr[i];
                                } else if (SPHelper.getThemeTag() == 1) {
                                    list.get(i).res = flowerArrWarm[i];
                                    list.get(i).res_mine = flowerMineArrWarm[i];
                                    list.get(i).res_desc = flowerDescArr[i];
                                }
                                if (i == 0) {
                                    list.get(i).isSelected = true;
                                } else {
                                    list.get(i).isSelected = false;
                                }
                            }
                            // Clearing and refilling the same list object keeps flowerAdapter,
                            // which holds this reference, pointing at the new data.
                            flowerList.clear();
                            flowerList.addAll(list);
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler; it only finishes the activity.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        if(dynamicAdapter!=null){
            dynamicAdapter.notifyByThemeChanged();
        }
    }

}
