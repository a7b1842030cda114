/*
 * Shows a paged, pull-to-refresh list of garden posts fetched by POST from the getList endpoint.
 * It also handles the per-item actions the adapter reports: opening details or pictures, toggling
 * a candle, toggling a collection, reporting, and sharing to WeChat, Moments, QQ, Weibo or the
 * clipboard. The paging fields (offset, limit, isHasLoadedAll) and itemList are shared by the
 * load, refresh and reset paths, and each successful collect or share call reloads from page one
 * through reset(). Sharing stores the chosen post id in share_garden_id, and share() reports that
 * id later, when a QQ or Weibo callback succeeds or when a broadcast with the GardenFragment
 * action arrives. initView has to run before the other handlers, because it creates the adapter,
 * the SDK handlers and the receiver that onDestroy unregisters.
 */
package com.symevik.remes.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.GardenAdapter;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GardenBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener2;
import com.symevik.remes.interfaces.OnGardenOptionClickListener;
import com.symevik.remes.interfaces.OnImageClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.galaxy.ReportActivity;
import com.symevik.remes.ui.garden.GardenDetailActivity;
import com.symevik.remes.ui.garden.GardenPictureDetailActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.wxapi.WXEntryActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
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
 * Extends BaseFragment2, whose notifyByThemeChanged hook is overridden below to pass theme changes
 * on to the adapter.
 */
public class GardenFragment extends BaseFragment2 implements View.OnClickListener {
    private View fragmentView;
    public XRecyclerView recycler_garden;
    /**
     * Backing list shared by reference with GardenAdapter. Pages are appended here and reset()
     * clears it, so each change to it is followed by an adapter notify call.
     */
    private List<GardenBean.GardenData> itemList = new ArrayList<>();
    private GardenAdapter adapter;
    /**
     * Page number sent as offset, not an item offset. It starts at 1, rises by one after each
     * successful page, and returns to 1 in reset().
     */
    private int offset = 1;
    /**
     * Page size. A response with fewer items than this marks the list as fully loaded.
     */
    private int limit = 10;
    /**
     * Set once a short page arrives. After that, onLoadMore stops requesting and only closes the
     * loading footer.
     */
    private boolean isHasLoadedAll = false;
    /**
     * Static so that a reload can be requested from outside this instance. onResume clears it and
     * calls reset() once whenever it is set.
     */
    public static boolean isGardenOption = false;

    private PopupWindow popupShareWindow;

    private ReceiveBroadCast receiveBroadCast;

    private PopupWindow popupOptionWindow;
    private Tencent mTencent;
    private BaseUiListener uiListener = new BaseUiListener();
    private WbShareHandler shareHandler;
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();
    /**
     * Id of the post whose share popup was opened last. share() sends this id, so it has to be set
     * before any share callback or broadcast arrives.
     */
    private String share_garden_id;
    /**
     * Target link for every share channel and for the copy-link option; the post id is not part of
     * it.
     */
    public static final String share_url = "http://share.app.example/#/upload";
    /**
     * Counts share() calls since the last WeChat or Moments click. Those clicks set it to 0, and
     * the receiver reports a share only while it is 0, so repeated broadcasts after one report
     * send nothing more.
     */
    private int shareNumber = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView and both popups look up views inside this layout.
        fragmentView = inflater.inflate(R.layout.fragment_garden, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        // SDK setup comes first, so mTencent and shareHandler exist before any share button can be
        // pressed.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        //微博
        WbSdk.install(getActivity(),
                new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(getActivity());
        // The Weibo handler registers the app here, before shareMessage or doResultIntent is used
        // on it.
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        // The receiver listens on the host activity for the GardenFragment action. It is
        // registered here and removed in onDestroy.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GardenFragment");
        getActivity().registerReceiver(receiveBroadCast, intentFilter);

        recycler_garden = (XRecyclerView) fragmentView.findViewById(R.id.recycler_garden);
        // Both gestures are on. Pull-to-refresh restarts from page one through reset(), and
        // load-more asks for the next page.
        recycler_garden.setPullRefreshEnabled(true);
        recycler_garden.setLoadingMoreEnabled(true);
        recycler_garden.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reset();
            }

            @Override
            public void onLoadMore() {
                // Example with limit 10: pages of 10, 10 and then 3 items set isHasLoadedAll after
                // the third page. The fourth pull only completes the footer and shows the
                // all-loaded toast.
                if ( isHasLoadedAll == false ) {
                    getGardenData(false);
                } else {
                    recycler_garden.loadMoreComplete();
                    ToastUtils.showText(getActivity(), "列表已全部加载完");
                }
            }
        });
        // The adapter is created here, before the first request, so it exists when the response
        // calls notifyDataSetChanged.
        setRecyclerView(recycler_garden ,itemList);
        getGardenData(false);
    }

    /**
     * Clears the items and paging state, then reloads page 1. The clear is notified at once, so
     * the adapter does not keep old rows while the request is in flight. It runs on
     * pull-to-refresh, after a successful collect or share, and from onResume.
     */
    public void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getGardenData(false);
    }

    /**
     * Jumps to the top without reloading; nothing happens when the list is empty.
     */
    public void reset_all() {
        if ( itemList.size()>0 ) {
            recycler_garden.scrollToPosition(0);
        }
    }

    private void setRecyclerView(RecyclerView recycler_garden , List<GardenBean.GardenData> itemList ) {
        recycler_garden.setHasFixedSize(true);
        recycler_garden.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new GardenAdapter(getActivity(), itemList);
        //花园列表内容点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), GardenDetailActivity.class);
                // The reported position is lowered by one before indexing itemList. The post id
                // goes to the detail screen as garden_id.
                intent.putExtra("garden_id", itemList.get(position-1).id);
                startActivity(intent);
            }
        });

        //花园蜡烛以及分享点击事件
        adapter.setOnGalaxyOptionClickListener(new OnGalaxyOptionClickListener2() {
            @Override
            public void onGalaxyCandleClick(int position , ImageView imageCandle ,ImageView imageCircle) {
                // Lighting a candle needs a logged-in user. With an empty uid the user is sent to
                // login and no request is made.
                if ( !TextUtils.isEmpty(SPHelper.getUid()) ) {
                    candleOption(position,imageCandle,imageCircle);
                } else {
                    LoginUtils.skipToLogin(getActivity());
                }
            }

            @Override
            public void onGalaxyFlowerClick(int position) {
                // The flower button opens the same share popup as the share entry in the option
                // menu.
                share(position);
            }
        });

        //花园图片查看详情点击事件
        adapter.setOnImageClickListener(new OnImageClickListener() {
            @Override
            public void onImageClick(int position, int index, ImageView imageView) {
                // Passes both the row position and the index of the tapped picture inside that
                // row.
                selectPic(position,index,imageView);
            }
        });

        //花园item选项点击事件
        adapter.setOnGardenOptionClickListener(new OnGardenOptionClickListener() {
            @Override
            public void onGardenOption(int position) {
                // The popup is anchored on layout_galaxy in the fragment's own view, not on the
                // tapped row.
                showOptionPop(fragmentView.findViewById(R.id.layout_galaxy),position);
            }
        });

        recycler_garden.setAdapter(adapter);
    }

    //设置花园选项POP
    private void showOptionPop(View v , int position) {
        // Taps are ignored while an option popup is showing, so only one is open and
        // popupOptionWindow refers to the visible one.
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_garden_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupOptionWindow.setFocusable(true);
        // An empty background drawable is set together with focus, so an outside touch or the back
        // key can close the popup.
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);

        int location[] = new int[2];
        // The y offset is the negated screen top of the anchor, measured from the bottom edge
        // because of Gravity.BOTTOM. The x offset of 0 lets the full-width popup start at the left
        // edge.
        v.getLocationOnScreen(location);
        popupOptionWindow.showAtLocation(v,
                Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        // Listeners are bound after the popup is shown, for the same position that opened it.
        setOptionButtonListeners(layout,position);
    }

    private void setOptionButtonListeners(RelativeLayout layout , int position) {
        // The item is read once into a final local, so every button acts on this object even if
        // reset() later refills itemList.
        final GardenBean.GardenData gardenDetailData = itemList.get(position);
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layout_garden_moving = (LinearLayout) layout.findViewById(R.id.layout_garden_moving);
        LinearLayout layout_garden_share = (LinearLayout) layout.findViewById(R.id.layout_garden_share);
        LinearLayout layout_garden_remark = (LinearLayout) layout.findViewById(R.id.layout_garden_remark);
        ImageView imageMoving = (ImageView) layout.findViewById(R.id.image_garden_moving);
        ImageView imageShare = (ImageView) layout.findViewById(R.id.image_garden_share);
        ImageView imageRemark = (ImageView) layout.findViewById(R.id.image_garden_remark);
        TextView textMovingOption = (TextView) layout.findViewById(R.id.text_moving_option);


        // Theme tag 0 selects the default icon set and any other value the warm set. A moving_type
        // of "1" means the post is already collected, so the entry offers removal.
        if ( SPHelper.getThemeTag() == 0 ) {
            imageShare.setImageResource(R.mipmap.garden_option_share);
            imageRemark.setImageResource(R.mipmap.garden_tousu);
            if ( gardenDetailData.moving_type.equals("1") ) {
                imageMoving.setImageResource(R.mipmap.garden_shoucang_no);
                textMovingOption.setText("取消收藏");
            } else {
                imageMoving.setImageResource(R.mipmap.garden_shoucang);
                textMovingOption.setText("添加收藏");
            }
        } else {
            imageShare.setImageResource(R.mipmap.garden_option_share_warm);
            imageRemark.setImageResource(R.mipmap.garden_tousu_warm);
            if ( gardenDetailData.moving_type.equals("1") ) {
                imageMoving.setImageResource(R.mipmap.garden_shoucang_no_warm);
                textMovingOption.setText("取消收藏");
            } else {
                imageMoving.setImageResource(R.mipmap.garden_shoucang_warm);
                textMovingOption.setText("添加收藏");
            }
        }

        //取消点击事件
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });

        //收藏，取消收藏点击事件
        layout_garden_moving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // Removal asks for confirmation first, while adding posts at once. Both paths end
                // in the same collectOption request.
                if ( gardenDetailData.moving_type.equals("1") ) {
                    cancelNotice(gardenDetailData);
                } else {
                    collectOption( gardenDetailData);
                }
            }
        });

        //分享点击事件
        layout_garden_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // Closes this popup, then opens the share popup for the same post.
                showSharePop(fragmentView.findViewById(R.id.layout_galaxy),position);
            }
        });

        //举报点击事件
        layout_garden_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                // The report screen receives only the post id, as garden_id.
                intent.putExtra("garden_id", gardenDetailData.id);
                startActivity(intent);
            }
        });
    }

    //弹 取消收藏 对话框
    private void cancelNotice(final GardenBean.GardenData gardenDetailData) {
        // collectOption runs only from the confirm button; dismissing the dialog sends nothing.
        CancelNoticeDialog cancelNoticeDialog = new CancelNoticeDialog(getActivity(), "确认取消收藏该花园吗？" , R.style.dialog);
        cancelNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                collectOption(gardenDetailData);
            }
        });
        // Outside touches do not close the dialog, so one of its buttons has to be used.
        cancelNoticeDialog.setCanceledOnTouchOutside(false);
        cancelNoticeDialog.show();
        cancelNoticeDialog.setDeleteContent("确认");
    }

    //收藏与取消收藏操作
    private void collectOption(final GardenBean.GardenData gardenDetailData ) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("garden_id", gardenDetailData.id);
        gsonRequestHelper.sendPOSTRequest("http://api.app.example/api/garden/createMoving", BaseBean.class,
                params, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean.code.equals("200")) {
                        //成功
                        reset();
                        if ( gardenDetailData.moving_type.equals("1") ) {
                            ToastUtils.showText(getActivity(), "已取消收藏");
                        } else {
                            ToastUtils.showText(getActivity(), "已添加收藏");
                        }
                    } else {
                        ToastUtils.showText(getActivity(), baseBean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    //花园列表图片点击放大
    private void selectPic(int position, int index ,ImageView imageView ) {
        // Copies photo_url into an ArrayList for the intent extra. index tells the viewer which
        // picture to open first; for example, tapping the third picture sends position 2.
        String[] photoUrls = itemList.get(position).photo_url;
        ArrayList<String> urlLists = new ArrayList<String>();
        for (int i = 0; i < photoUrls.length; i++) {
            urlLists.add(photoUrls[i]);
        }

        Intent intent = new Intent(getActivity() , GardenPictureDetailActivity.class);
        intent.putExtra("imageList",urlLists);
        intent.putExtra("position",index);
        startActivity(intent);
    }


    /**
     * Posts to createPraise and, on code 200, changes the local state instead of reloading. If
     * candles_type is "1", it becomes "2" and the count drops by one. Otherwise the animation
     * plays, and after 500 ms candles_type becomes "1" and the count rises by one; for example "7"
     * becomes "6" or "8". candles has to be a decimal integer string, because Integer.parseInt
     * throws otherwise.
     */
    private void candleOption(final int position , final ImageView imageCandle , final ImageView imageCircle ) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("garden_id", itemList.get(position).id);
        gsonRequestHelper.sendPOSTRequest("http://api.app.example/api/garden/createPraise", BaseBean.class,
                params, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            //成功
                            if (itemList.get(position).candles_type.equals("1")) {
                                //取消点烛
                                itemList.get(position).candles_type = "2";
                                int candles = Integer.parseInt(itemList.get(position).candles);
                                itemList.get(position).candles = String.valueOf(candles - 1);
                                ToastUtils.showText(getActivity(), "已取消");
                                // The undo path updates the rows immediately, with no animation.
                                adapter.notifyByThemeChanged();
                            } else {
                                //点烛
                                startCandleAnim(imageCandle,imageCircle);
                                // The delay lets the candle and circle animations run before rows
                                // are rebound with the new state. The Runnable reads itemList by
                                // position when it runs, not when it is posted.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        itemList.get(position).candles_type = "1";
                                        int candles = Integer.parseInt(itemList.get(position).candles);
                                        itemList.get(position).candles = String.valueOf(candles + 1);
                                        ToastUtils.showText(getActivity(), "点烛成功");
                                        adapter.notifyDataSetChanged();
                                    }

                                }, 500);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), baseBean.msg);
                        }
                    }

                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * For theme 0 or 1 the candle icon switches to its selected image; any other tag keeps the
     * current image. Then two animations start together: one on the candle and one on a circle
     * that is shown first and hidden when its animation ends.
     */
    private void startCandleAnim( final ImageView imageCandle , final ImageView imageCircle) {
        if ( SPHelper.getThemeTag() == 0 ) {
            imageCandle.setImageResource(R.mipmap.garden_candle_sel_icon);
        } else if ( SPHelper.getThemeTag() == 1 ) {
            imageCandle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
        }

        imageCircle.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim);
        animation.setFillAfter(true);
        // repeatCount 1 plays each animation twice, and fillAfter keeps the last frame until the
        // view is rebound.
        animation.setRepeatCount(1);
        imageCandle.startAnimation(animation);

        //开启圆形扩大动画
        Animation animation2 = AnimationUtils.loadAnimation(getActivity(),R.anim.candle_anim_circle);
        animation2.setFillAfter(true);
        animation2.setRepeatCount(1);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the circle after its second run; otherwise fillAfter would leave it on
                // screen.
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageCircle.startAnimation(animation2);
    }

    private void share(int position ) {
        showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
    }

    private void showSharePop(View v , int position) {
        // Same guard as the option popup: a second tap while the share popup is visible does
        // nothing.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        int location[] = new int[2];
        v.getLocationOnScreen(location);
        popupShareWindow.showAtLocation(v,
                Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        setShareButtonListeners(layout,position);
    }

    private void setShareButtonListeners(RelativeLayout layout , int position) {
        final GardenBean.GardenData gardenDetailData = itemList.get(position);
        // Stored in a field because share() runs later, from a callback or broadcast, and has no
        // position to look up.
        share_garden_id = gardenDetailData.id;
        TextView text_cancel = (TextView)layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = (LinearLayout)layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout)layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout)layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina  = (LinearLayout)layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout)layout.findViewById(R.id.layout_link);

        //取消点击事件
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        //微信点击事件
        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Sets the counter to zero so that the next GardenFragment broadcast reports this
                // share. currentAction is set to the same string as the receiver's action filter.
                shareNumber = 0;
                WXEntryActivity.currentAction = "GardenFragment";
                WxShareUtils.shareWxWeb(getActivity(),share_url ,
                        gardenDetailData.user_name , gardenDetailData.content , gardenDetailData.user_avatr , null);
            }
        });

        //朋友圈点击事件
        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Same setup as the WeChat button; only the target (Moments) differs.
                shareNumber = 0;
                WXEntryActivity.currentAction = "GardenFragment";
                WxShareUtils.shareCircleWeb(getActivity(),share_url ,
                        gardenDetailData.user_name , gardenDetailData.content , gardenDetailData.user_avatr , null);
            }
        });


        //QQ点击事件
        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                Bundle params = new Bundle();
                // Default QQ share type, with the author name as title, the content as summary,
                // share_url as target and the avatar URL as image. The result goes to uiListener.
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, gardenDetailData.user_name);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, gardenDetailData.content);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, gardenDetailData.user_avatr);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");

                mTencent.shareToQQ(getActivity(), params, uiListener);
            }
        });

        //微博点击事件
        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Weibo shares text plus the avatar image; the result returns through doShareWb to
                // wbShareCallback.
                sendWebPageMessage(gardenDetailData);
            }
        });

        //复制链接
        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                //粘贴到剪贴板
                Utils.copyClip(getActivity(),share_url);
            }
        });
    }


    //微博分享WebObject
    private WebpageObject getWebpageObj(GardenBean.GardenData gardenDetailData) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = gardenDetailData.user_name;
        mediaObject.description = gardenDetailData.content;
        Bitmap bitmap = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        Bitmap bmp = null;
        if (null != bitmap) {
            bmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        }
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }


    /**
     * Builds the multi-message from the text and image objects below and hands it to the handler
     * registered in initView.
     */
    private void sendWebPageMessage(GardenBean.GardenData gardenDetailData) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(gardenDetailData);
        weiboMessage.imageObject = getImageObj(gardenDetailData);
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(GardenBean.GardenData gardenDetailData) {
        TextObject textObject = new TextObject();
        // Example: user_name "A" and content "B" give A——B, then the attribution suffix and
        // share_url.
        textObject.text = gardenDetailData.user_name + "——" + gardenDetailData.content + "（分享自 @Remes静夜思） " + share_url;
        return textObject;
    }

    private ImageObject getImageObj(GardenBean.GardenData gardenDetailData) {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * QQ result listener. Only onComplete reports the share to the server through share(); error
     * and cancel just show a toast.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            share();
            ToastUtils.showText(getActivity(),"分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(getActivity(),"分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(getActivity(),"分享取消");
        }
    }

    /**
     * 微博分享回调接口
     */
    private class BaseWbShareCallback implements WbShareCallback {
        /**
         * Like the QQ listener, only a successful Weibo share calls share().
         */
        @Override
        public void onWbShareSuccess() {
            share();
            ToastUtils.showText(getActivity(), "分享成功");
        }
        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(getActivity(), "分享取消");
        }
        @Override
        public void onWbShareFail() {
            ToastUtils.showText(getActivity(), "分享失败");
        }
    }

    /**
     * Hands a result Intent to the QQ SDK together with uiListener, which then picks the complete,
     * error or cancel branch.
     */
    public void doShareQq(Intent data ) {
        mTencent.handleLoginData(data,uiListener);
    }

    /**
     * Hands a Weibo result Intent to the share handler, which calls back into wbShareCallback.
     */
    public void doShareWb(Intent data ) {
        shareHandler.doResultIntent(data, wbShareCallback);
    }


    /**
     * Increments shareNumber before sending, so a broadcast arriving during the request is
     * ignored. It posts share_garden_id to the share endpoint with the toast flag false. Any
     * success reply reloads the list without checking its code, and errors are silent.
     */
    public void share() {
        shareNumber++;
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("garden_id", share_garden_id );
        gsonRequestHelper.sendPOSTRequest("http://api.app.example/api/garden/share", BaseBean.class,
                params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                reset();
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag before reset(), so one request causes exactly one reload.
        if ( isGardenOption ) {
            isGardenOption = false;
            reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView on the same activity.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * 获取数据
     */
    private void getGardenData(boolean isToast) {
        // Requests page offset with limit items. isToast is passed unchanged to GsonRequestHelper.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        gsonRequestHelper.sendPOSTRequest("http://api.app.example/api/garden/getList", GardenBean.class, map, isToast, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError volleyError) {
                // Errors still end both the refresh and load-more indicators, so the list does not
                // stay in a loading state.
                recycler_garden.loadMoreComplete();
                recycler_garden.refreshComplete();
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GardenBean gardenBean = (GardenBean) response;
                    if (gardenBean != null) {
                        if (gardenBean.code.equals("200")) {
                            List<GardenBean.GardenData> list = gardenBean.data;
                            // A full page keeps loading enabled. Anything shorter, including an
                            // empty page, marks the end; for example, limit 10 with 6 items sets
                            // isHasLoadedAll to true.
                            if (list.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                            }
                            itemList.addAll(list);

                            adapter.notifyDataSetChanged();
                            // offset rises only on success, so a failed page is requested again on
                            // the next pull.
                            offset++;
                            recycler_garden.loadMoreComplete();
                            recycler_garden.refreshComplete();

                        } else {
                            // A non-200 code shows the server message, adds nothing and leaves
                            // offset unchanged.
                            ToastUtils.showText(getActivity(), gardenBean.msg);
                            recycler_garden.loadMoreComplete();
                            recycler_garden.refreshComplete();
                        }
                    } else {
                        recycler_garden.loadMoreComplete();
                        recycler_garden.refreshComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void notifyByThemeChanged() {
        // adapter is null until onCreateView has run, so theme changes before that are ignored.
        if ( adapter != null ) {
            adapter.notifyByThemeChanged();
        }
    }

    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the share only when share() has not run since the last WeChat or Moments
            // click; later broadcasts find shareNumber above zero and do nothing.
            if ( shareNumber == 0 ) {
                share();
            }
        }
    }

}
