/*
 * Shows the current user's garden entries as a paged list fetched from the myMoving endpoint with
 * type "2". From the list the user can light or unlight a candle, open an entry or its pictures,
 * add or remove it from their collection, report it, and share it through several targets.
 * getMyMovingList appends each page to itemList, the same list object the GardenAdapter renders.
 * reset() clears that list and reloads from page 1, and runs after a pull-to-refresh, a successful
 * collect toggle and a successful share report. Opening the share popup stores the entry id in
 * share_garden_id, and share() reads it later from the QQ callback or from a broadcast.
 */
package com.symevik.remes.ui.functions.fragment;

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
import com.symevik.remes.bean.GardenBean.GardenData;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.http.ConfigManager;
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
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovingGardenFragment extends BaseFragment2 implements View.OnClickListener {
    private View fragmentView;

    private LinearLayout layout_no_data;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_moving;
    /**
     * Adapter callbacks return positions that index straight into this list, so it must be changed
     * in place to stay in step with what is drawn.
     */
    private List<GardenData> itemList = new ArrayList<>();
    private GardenAdapter adapter;
    private WbShareHandler shareHandler;
    /**
     * offset is sent as a page counter: it starts at 1 and goes up by one per loaded page, not by
     * limit. limit is both the page size requested and the size a page must reach before another
     * page is assumed to exist.
     */
    private int offset = 1, limit = 100;

    /**
     * Each popup is rebuilt every time it is shown; the field is kept so a second tap while it is
     * open does nothing.
     */
    private PopupWindow popupOptionWindow;
    private PopupWindow popupShareWindow;
    /**
     * Receives the result of QQ shares; on completion it reports the share to the server.
     */
    private IUiListener uiListener = new BaseUiListener();
    private Tencent mTencent;
    /**
     * Set when a page comes back shorter than limit, and cleared only by reset(); while true,
     * push-to-load-more only shows a toast.
     */
    private boolean isHasLoadedAll = false;
    /**
     * Every share target and the copy-link option use this one link; the entry's id is not part of
     * it.
     */
    public static final String share_url = "http://www.app-server.example/download/share.html?type=android";

    public static MovingGardenFragment newInstance() {
        return new MovingGardenFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView reads fragmentView, so it must run after this inflate.
        fragmentView = inflater.inflate(R.layout.fragment_moving_garden, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        // Used later only by the QQ option in the share popup.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        //初始化微博
        WbSdk.install(getActivity(), new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // registerApp() must run before shareMessage() is called in sendWebPageMessage; the
        // progress colour is an ARGB int.
        shareHandler = new WbShareHandler(getActivity());
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        layout_no_data = (LinearLayout) fragmentView.findViewById(R.id.layout_no_data);
        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh discards the loaded pages and fetches page 1 again, without a
                // progress dialog because the pull indicator is already showing.
                reset();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads the next page, using the current offset, with a progress dialog; once
                // everything is loaded it just closes the load-more indicator and tells the user
                // the list is complete.
                if (!isHasLoadedAll) {
                    getMyMovingList(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(getActivity(), "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_moving = (RecyclerView) fragmentView.findViewById(R.id.recycler_moving);
        // This creates the adapter, which must exist before the first fetch below, because a
        // successful fetch calls adapter.notifyDataSetChanged().
        setRecyclerView(recycler_moving, itemList);

        getMyMovingList(true);
    }

    private void reset() {
        // The adapter holds this same list instance, so it is notified right after the clear;
        // replacing the field with a new list would leave the adapter on the old one.
        itemList.clear();
        adapter.notifyDataSetChanged();
        // Together with offset = 1 this makes the next push-to-load-more fetch page 2 again after
        // the reload.
        isHasLoadedAll = false;
        offset = 1;
        getMyMovingList(false);
    }

    /**
     * The itemList parameter is the field's own list object, so the click handlers below see later
     * appends and clears.
     */
    private void setRecyclerView(RecyclerView moving, final List<GardenData> itemList) {
        moving.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        moving.setLayoutManager(layoutManager);
        moving.setNestedScrollingEnabled(false);

        adapter = new GardenAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), GardenDetailActivity.class);
                // Passes the tapped entry's id under "garden_id"; GardenDetailActivity and
                // ReportActivity are both given the id under this key.
                intent.putExtra("garden_id", itemList.get(position).id);
                startActivity(intent);
            }
        });

        adapter.setOnGalaxyOptionClickListener(new OnGalaxyOptionClickListener2() {

            @Override
            public void onGalaxyCandleClick(int position, ImageView img, ImageView img_cc) {
                // Lighting a candle needs a stored uid; without one the user is sent to the login
                // flow and no request is made.
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    candleOption(position, img, img_cc);
                } else {
                    LoginUtils.skipToLogin(getActivity());
                }
            }

            @Override
            public void onGalaxyFlowerClick(int position) {
                // The adapter's "flower" callback opens the share popup for that row.
                share(position);
            }
        });

        adapter.setOnImageClickListener(new OnImageClickListener() {

            @Override
            public void onImageClick(int position, int imgPosition, ImageView img) {
                selectPic(position, imgPosition);
            }
        });

        adapter.setOnGardenOptionClickListener(new OnGardenOptionClickListener() {
            @Override
            public void onGardenOption(int position) {
                // Both popups anchor to layout_galaxy from the fragment layout, not to the tapped
                // row.
                showOptionPop(fragmentView.findViewById(R.id.layout_galaxy), position);
            }
        });

        moving.setAdapter(adapter);
    }

    /**
     * 弹出框
     */
    private void showOptionPop(View v, final int position) {
        // Ignores the request while an option popup is already showing, so repeated taps do not
        // stack windows.
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_garden_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus plus a non-null background lets a touch outside the window or the back key dismiss
        // it.
        popupOptionWindow.setFocusable(true);
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // The y offset is the anchor's screen top, negated: an anchor whose top is at 240 px gives
        // showAtLocation a y of -240.
        popupOptionWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        setOptionButtonListeners(layout, position);
    }

    private void setOptionButtonListeners(RelativeLayout layout, int position) {
        // Takes the entry at the moment the popup opens; every listener below uses this object
        // even if the list is reloaded later.
        final GardenData gardenDetailData = itemList.get(position);
        TextView text_cancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layout_garden_moving = (LinearLayout) layout.findViewById(R.id.layout_garden_moving);
        LinearLayout layout_garden_share = (LinearLayout) layout.findViewById(R.id.layout_garden_share);
        LinearLayout layout_garden_remark = (LinearLayout) layout.findViewById(R.id.layout_garden_remark);

        ImageView image_garden_moving = (ImageView) layout.findViewById(R.id.image_garden_moving);
        ImageView image_garden_share = (ImageView) layout.findViewById(R.id.image_garden_share);
        ImageView image_garden_remark = (ImageView) layout.findViewById(R.id.image_garden_remark);

        TextView text_moving_option = (TextView) layout.findViewById(R.id.text_moving_option);

        // Theme tag 0 selects the default icons; any other value selects the warm set.
        if (SPHelper.getThemeTag() == 0) {
            image_garden_share.setImageResource(R.mipmap.garden_option_share);
            image_garden_remark.setImageResource(R.mipmap.garden_tousu);

            // moving_type "1" is treated as already collected, so the popup offers removal; any
            // other value offers adding.
            if (gardenDetailData.moving_type.equals("1")) {
                image_garden_moving.setImageResource(R.mipmap.garden_shoucang_no);
                text_moving_option.setText("取消收藏");
            } else {
                image_garden_moving.setImageResource(R.mipmap.garden_shoucang);
                text_moving_option.setText("添加收藏");
            }
        } else {
            image_garden_share.setImageResource(R.mipmap.garden_option_share_warm);
            image_garden_remark.setImageResource(R.mipmap.garden_tousu_warm);

            if (gardenDetailData.moving_type.equals("1")) {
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
                // Removal goes through a confirmation dialog first, but both paths end in the same
                // collectOption request.
                if (gardenDetailData.moving_type.equals("1")) {
                    cancelNotice(gardenDetailData);
                } else {
                    collectOption(gardenDetailData);
                }
            }
        });

        layout_garden_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // The option popup is closed before the share popup opens for the same position
                // and anchor.
                showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
            }
        });

        layout_garden_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("garden_id", gardenDetailData.id);
                startActivity(intent);
            }
        });
    }

    private void cancelNotice(final GardenData gardenDetailData) {
        // Only the dialog's confirm button sends the request; touches outside it do not close it,
        // and its button label is set after show().
        final CancelNoticeDialog cancelNoticeDialog = new CancelNoticeDialog(getActivity(), "确认取消收藏该花园吗？", R.style.dialog);
        cancelNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                collectOption(gardenDetailData);
            }
        });
        cancelNoticeDialog.setCanceledOnTouchOutside(false);
        cancelNoticeDialog.show();
        cancelNoticeDialog.setDeleteContent("确认");
    }

    private void collectOption(final GardenData gardenDetailData) {
        GsonRequestHelper listener = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", gardenDetailData.id);
        // The request sent to add and to remove is the same, carrying only garden_id; the progress
        // flag is true.
        listener.sendPOSTRequest("http://api.app-server.example/api/garden/createMoving", BaseBean.class, params, true, null);
        listener.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        // After a 200 code the whole list reloads from page 1 so moving_type comes
                        // fresh from the server. The toast is chosen from the old value kept in
                        // gardenDetailData: "1" gives the removed message.
                        reset();
                        if (gardenDetailData.moving_type.equals("1")) {
                            ToastUtils.showText(getActivity(), "已取消收藏");
                        } else {
                            ToastUtils.showText(getActivity(), "已添加收藏");
                        }
                    } else {
                        ToastUtils.showText(getActivity(), bean.msg);
                    }
                }
            }

            // Network errors are ignored here: there is no toast and no reload.
            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    private void selectPic(int position, int imgPosition) {
        // The photos are copied into an ArrayList because the cast below sends it as a
        // Serializable extra. imgPosition tells the viewer which picture to open first.
        String[] photos = itemList.get(position).photo_url;
        List<String> imageList = new ArrayList<>();
        for (int i = 0; i < photos.length; i++) {
            imageList.add(photos[i]);
        }

        Intent intent = new Intent(getActivity(), GardenPictureDetailActivity.class);
        intent.putExtra("imageList", (ArrayList<String>) imageList);
        intent.putExtra("position", imgPosition);
        startActivity(intent);
    }

    /**
     * Toggles the candle for one row and changes its count on the device instead of reloading.
     * candles_type "1" means lit: after a 200 response a lit row becomes "2" and its count drops
     * at once, for example "12" becomes "11". An unlit row plays the animation and becomes "1"
     * with "13" after 500 ms.
     */
    private void candleOption(final int position, final ImageView imageCandle, final ImageView imageCircle) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", itemList.get(position).id);
        gsonRequestHelper.sendPOSTRequest("http://api.app-server.example/api/garden/createPraise", BaseBean.class, params, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            if (itemList.get(position).candles_type.equals("1")) {
                                itemList.get(position).candles_type = "2";
                                // candles is stored as a string, so it is parsed, changed by one
                                // and written back as text.
                                int candles = Integer.parseInt(itemList.get(position).candles);
                                itemList.get(position).candles = String.valueOf(candles - 1);
                                ToastUtils.showText(getActivity(), "已取消");
                                adapter.notifyItemChanged(position);
                            } else {
                                startCandleAnim(imageCandle, imageCircle);
                                // The update and the rebind by notifyItemChanged wait 500 ms, so
                                // the animation starts on the row's current views first.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        itemList.get(position).candles_type = "1";
                                        int candles = Integer.parseInt(itemList.get(position).candles);
                                        itemList.get(position).candles = String.valueOf(candles + 1);

                                        ToastUtils.showText(getActivity(), "点烛成功");

                                        adapter.notifyItemChanged(position);
                                    }
                                }, 500);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), bean.msg);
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
     * Theme tags 0 and 1 each swap in their own selected candle icon; any other tag leaves the
     * image as it was.
     */
    private void startCandleAnim(final ImageView imageCandle, final ImageView imageCircle) {
        if (SPHelper.getThemeTag() == 0) {
            imageCandle.setImageResource(R.mipmap.garden_candle_sel_icon);
        } else if (SPHelper.getThemeTag() == 1) {
            imageCandle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
        }

        imageCircle.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim);
        // fillAfter keeps the last animation frame, and a repeat count of 1 plays each animation
        // twice.
        animation.setFillAfter(true);
        animation.setRepeatCount(1);
        imageCandle.startAnimation(animation);

        final Animation anim_circle = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim_circle);
        anim_circle.setFillAfter(true);
        anim_circle.setRepeatCount(1);
        anim_circle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The halo view shows only while its animation runs and is hidden again when the
                // animation ends.
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageCircle.startAnimation(anim_circle);
    }

    private void share(int position) {
        showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
    }

    /**
     * Any broadcast with the action "MovingGardenFragment" reports a share for share_garden_id.
     * That is the same string the WeChat options assign to WXEntryActivity.currentAction.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            share();
        }
    }

    private ReceiveBroadCast receiveBroadCast;
    /**
     * Holds the id of the entry whose share popup was opened last; share() sends this id whichever
     * callback triggers it.
     */
    private String share_garden_id;

    private void showSharePop(View v, final int position) {
        // Same guard and placement as the option popup, with its own window field.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        popupShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        setShareButtonListeners(layout, position);
    }

    private void setShareButtonListeners(RelativeLayout layout, int position) {
        final GardenData gardenDetailData = itemList.get(position);
        // Written when the popup opens, before any target is chosen, so even a cancelled popup
        // replaces the previous id.
        share_garden_id = gardenDetailData.id;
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
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Sets this static before handing off to WeChat, for both friend and Moments
                // sharing.
                WXEntryActivity.currentAction = "MovingGardenFragment";

                // Uses the author's name as title, the entry text as description and the avatar
                // URL as image, with the shared link as target.
                WxShareUtils.shareWxWeb(getActivity(), share_url, gardenDetailData.user_name, gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WXEntryActivity.currentAction = "MovingGardenFragment";

                WxShareUtils.shareCircleWeb(getActivity(), share_url, gardenDetailData.user_name, gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                final Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", gardenDetailData.user_name);
                bundle.putString("summary", gardenDetailData.content);
                bundle.putString("targetUrl", share_url);
                bundle.putString("imageUrl", gardenDetailData.user_avatr);
                bundle.putString("appName", "Remes静夜思");
                // The outcome arrives in uiListener; only onComplete reports the share to the
                // server.
                mTencent.shareToQQ(getActivity(), bundle, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // The Weibo share builds a webpage message from the same entry fields as the other
                // targets.
                sendWebPageMessage(gardenDetailData);
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copies only the shared link to the clipboard; nothing is reported to the server.
                Utils.copyClip(getActivity(), share_url);
            }
        });
    }

    /**
     * Completion reports the share and then toasts success; error and cancel only toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            share();
            ToastUtils.showText(getActivity(), "分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showText(getActivity(), "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(getActivity(), "分享取消");
        }
    }

    private WebpageObject getWebpageObj(GardenData gardenDetailData) {
        WebpageObject mediaObject = new WebpageObject();
        // Each message gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = gardenDetailData.user_name;
        mediaObject.description = gardenDetailData.content;

        // The avatar becomes a 120 x 120 filtered thumbnail; if getBitmap returns null, no
        // thumbnail is set.
        Bitmap bmp = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            mediaObject.setThumbImage(thumbBmp);
        } else {
            mediaObject.setThumbImage(null);
        }

        // 设置 Webpage 消息的 action
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }

    private void sendWebPageMessage(GardenData gardenDetailData) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(gardenDetailData);
        // The message carries only the webpage object built above.
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Tells the server the entry in share_garden_id was shared, without a progress dialog. Any
     * success callback reloads the list from page 1, whatever the response holds.
     */
    public void share() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", share_garden_id);
        gsonRequestHelper.sendPOSTRequest("http://api.app-server.example/api/garden/share", BaseBean.class, params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                reset();
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // register only once; onDestroy unregisters this single receiver
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("MovingGardenFragment");
            getActivity().registerReceiver(receiveBroadCast, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onResume, on the same activity.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * Requests one page at the current offset and appends it to itemList. A page of exactly limit
     * items keeps loading enabled and anything shorter marks the end. With limit 100, pages of 100
     * and then 40 leave 140 rows and offset 3. A total that is an exact multiple of 100 needs one
     * more, empty request to set isHasLoadedAll.
     */
    private void getMyMovingList(final boolean showProgress) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        params.put("type", "2");

        // showProgress only chooses whether GsonRequestHelper shows a progress dialog; the pull
        // and push indicators are closed in the callbacks below.
        gsonRequestHelper.sendPOSTRequest("http://api.app-server.example/api/user/myMoving", GardenBean.class, params, showProgress, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GardenBean bean = (GardenBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            final List<GardenData> tmpList = bean.data;

                            if (tmpList.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            // The page is appended, never swapped in, so reset() must clear the
                            // list before asking for page 1.
                            itemList.addAll(tmpList);
                            adapter.notifyDataSetChanged();
                            // offset moves on only after a 200 response, so a failed request is
                            // retried with the same page.
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // The empty state depends on the whole list, not this page: an empty
                            // later page keeps the rows already shown.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), bean.msg);
                            // On a non-200 code the list keeps whatever it had, and the
                            // empty-state view is shown only if it had nothing.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the indicators stop; the list, offset and empty-state
                // views stay as they were.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Nothing is redrawn here; popup icons and the candle icon read SPHelper.getThemeTag() each
     * time they are built, so theme changes show up there on next use.
     */
    @Override
    public void notifyByThemeChanged() {

    }
}
