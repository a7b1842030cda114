/*
 * Shows the gardens of one user in a RecyclerView and handles the actions on each row. That user
 * is the relation selected in the hosting RelationActivity, or the logged-in user when none is
 * selected. A POST to the garden list endpoint fills itemList, which is cleared and refilled in
 * place and then redrawn through GardenAdapter. Candle, collect and share actions post to the
 * server and then either patch one item locally or fetch the whole list again. The share popup
 * stores the chosen garden in share_garden_id, which the QQ callback and the broadcast receiver
 * read later when reporting a finished share. The receiver is registered once in onResume and
 * removed in onDestroy.
 */
package com.symevik.remes.ui.relation.fragment;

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
import com.symevik.remes.ui.relation.RelationActivity;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.wxapi.WXEntryActivity;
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

public class RelationCreateGardenListFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView, the popup anchors and the no-data views are
     * all looked up from it, so nothing here may run before onCreateView has returned.
     */
    private View fragmentView;
    private RecyclerView recycler_moving;
    private GardenAdapter adapter;
    /**
     * Backing list handed to GardenAdapter; getMyGardenList clears and refills this same instance,
     * and positions from adapter callbacks index into it.
     */
    private List<GardenBean.GardenData> itemList = new ArrayList();
    /**
     * Paging values sent with each list request; nothing in this class changes them, so every
     * refresh asks again for offset 1 and limit 100.
     */
    private int offset = 1;
    private int limit = 100;
    /**
     * Kept as fields so that a second tap while a popup is showing is ignored, and so that each
     * button listener can dismiss the popup it belongs to.
     */
    private PopupWindow popupOptionWindow, popupShareWindow;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Used as the target link for every share channel and for copy-link; it does not carry the
     * garden id.
     */
    public static final String share_url = "http://www.share-page.example/download/share.html?type=android";
    private Tencent mTencent;
    private WbShareHandler shareHandler;
    /**
     * Receives the result of shareToQQ; only a completed share is reported to the server.
     */
    private BaseUiListener uiListener = new BaseUiListener();
    /**
     * Set when the share popup is built and read later by share(), which may run from a QQ
     * callback or a broadcast after the popup is gone; it is null until a share popup has been
     * opened.
     */
    private String share_garden_id;//分享的花园id

    public static RelationCreateGardenListFragment newInstance() {
        RelationCreateGardenListFragment newFragment = new RelationCreateGardenListFragment();
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_help, container, false);
        initView();
        return fragmentView;
    }

    /**
     * Empties the visible list at once, then fetches again without the loading indicator; if the
     * request fails, the list stays empty.
     */
    public void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        getMyGardenList(false);
    }

    private void initView() {
        // The SDKs are set up before the list exists, so the share handlers are ready before any
        // share popup can be opened; sendWebPageMessage relies on the handler registered here.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        WbSdk.install(getActivity(), new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"));

        shareHandler = new WbShareHandler(getActivity());
        shareHandler.registerApp();
        // Opaque ARGB color for the share progress indicator.
        shareHandler.setProgressColor(0xffff9500);

        recycler_moving = (RecyclerView) fragmentView.findViewById(R.id.recycler_moving);
        setRecyclerView(recycler_moving, itemList);
        // Only this first load shows the loading indicator; the later refreshes in this class pass
        // false.
        getMyGardenList(true);
    }

    /**
     * 配置RecyclerView
     */
    private void setRecyclerView(RecyclerView mRecyclerView, final List<GardenBean.GardenData> itemList) {
        mRecyclerView.setHasFixedSize(true);

        //使用线性布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //创建适配器
        adapter = new GardenAdapter(getActivity(), itemList);
        // Positions passed to these callbacks index itemList directly.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), GardenDetailActivity.class);
                intent.putExtra("garden_id", itemList.get(position).id);
                startActivity(intent);
            }
        });
        adapter.setOnGalaxyOptionClickListener(new OnGalaxyOptionClickListener2() {
            @Override
            public void onGalaxyCandleClick(int position, ImageView imageCandle, ImageView imageCircle) {
                // Lighting a candle needs a logged-in user: an empty uid sends the user to login
                // instead of posting the request.
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    candleOption(position, imageCandle, imageCircle);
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
        adapter.setOnImageClickListener(new OnImageClickListener() {
            @Override
            public void onImageClick(int position, int photoPosition, ImageView view) {
                selectPic(position, photoPosition);
            }
        });
        adapter.setOnGardenOptionClickListener(new OnGardenOptionClickListener() {
            @Override
            public void onGardenOption(int position) {
                // The popup is anchored to the layout_galaxy view of this fragment, not to the
                // tapped row.
                showOptionPop(fragmentView.findViewById(R.id.layout_galaxy), position);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 显示花园操作的弹窗
     */
    private void showOptionPop(View anchor, final int position) {
        // Prevents stacking a second popup on one already showing; otherwise a new PopupWindow is
        // built on every call.
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_garden_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupOptionWindow.setFocusable(true);
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());//设置允许在外点击消失

        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);  //设置动画

        // The negated screen y of the anchor is used as the vertical offset; for example, an
        // anchor top at 300 px gives y = -300 with bottom-left gravity.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupOptionWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        // Listeners are bound after the popup is shown and read the item at this position from
        // itemList at this moment.
        setOptionButtonListeners(layout, position);
    }

    private void setOptionButtonListeners(RelativeLayout layout, final int position) {
        // Captured once, so the collect and report listeners keep using this object even if the
        // list is refreshed while the popup is open.
        final GardenBean.GardenData gardenDetailData = itemList.get(position);

        TextView textCancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layoutMoving = (LinearLayout) layout.findViewById(R.id.layout_garden_moving);
        LinearLayout layoutShare = (LinearLayout) layout.findViewById(R.id.layout_garden_share);
        LinearLayout layoutRemark = (LinearLayout) layout.findViewById(R.id.layout_garden_remark);
        ImageView imageMoving = (ImageView) layout.findViewById(R.id.image_garden_moving);
        ImageView imageShare = (ImageView) layout.findViewById(R.id.image_garden_share);
        ImageView imageRemark = (ImageView) layout.findViewById(R.id.image_garden_remark);
        TextView textMovingOption = (TextView) layout.findViewById(R.id.text_moving_option);

        // Theme tag 0 picks the default icons and any other value picks the warm set; moving_type
        // "1" marks a garden that is already collected, so the entry offers to cancel it instead.
        if (SPHelper.getThemeTag() == 0) {
            imageShare.setImageResource(R.mipmap.garden_option_share);
            imageRemark.setImageResource(R.mipmap.garden_tousu);
            if (gardenDetailData.moving_type.equals("1")) {
                imageMoving.setImageResource(R.mipmap.garden_shoucang_no);
                textMovingOption.setText("取消收藏");
            } else {
                imageMoving.setImageResource(R.mipmap.garden_shoucang);
                textMovingOption.setText("添加收藏");
            }
        } else {
            imageShare.setImageResource(R.mipmap.garden_option_share_warm);
            imageRemark.setImageResource(R.mipmap.garden_tousu_warm);
            if (gardenDetailData.moving_type.equals("1")) {
                imageMoving.setImageResource(R.mipmap.garden_shoucang_no_warm);
                textMovingOption.setText("取消收藏");
            } else {
                imageMoving.setImageResource(R.mipmap.garden_shoucang_warm);
                textMovingOption.setText("添加收藏");
            }
        }

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
            }
        });
        layoutMoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // Cancelling asks for confirmation first, while adding posts at once; both paths
                // end in collectOption.
                if (gardenDetailData.moving_type.equals("1")) {
                    cancelNotice(gardenDetailData);
                } else {
                    collectOption(gardenDetailData);
                }
            }
        });
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
            }
        });
        layoutRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("garden_id", gardenDetailData.id);
                startActivity(intent);
            }
        });
    }

    private void cancelNotice(final GardenBean.GardenData gardenDetailData) {
        // Only the confirm button of this dialog sends the request; closing the dialog any other
        // way changes nothing.
        CancelNoticeDialog dialog = new CancelNoticeDialog(getActivity(), "确认取消收藏该花园吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                collectOption(gardenDetailData);
            }
        });
        dialog.setCanceledOnTouchOutside(false);//点对话框外不消失
        dialog.show();
        dialog.setDeleteContent("确认");
    }

    /**
     * The same request is sent whether adding or cancelling. The captured item is not modified
     * here and the refresh fills itemList with new objects, so its moving_type still holds the
     * state from before the request when the toast wording is chosen.
     */
    private void collectOption(final GardenBean.GardenData gardenDetailData) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params1 = new HashMap<>();
        params1.put("garden_id", gardenDetailData.id);
        requestHelper.sendPOSTRequest("https://api.garden-service.example/api/garden/createMoving", BaseBean.class, params1, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    // Any code other than "200" shows the server's msg and leaves the list
                    // untouched.
                    if (baseBean.code.equals("200")) {
                        getMyGardenList(false);
                        if (gardenDetailData.moving_type.equals("1")) {
                            ToastUtils.showText(getActivity(), "已取消收藏");
                        } else {
                            ToastUtils.showText(getActivity(), "已添加收藏");
                        }
                    } else {
                        ToastUtils.showText(getActivity(), baseBean.msg);
                    }
                }
            }

            // A network failure shows nothing and leaves the list as it was.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 查看大图
     */
    private void selectPic(int position, int photoPosition) {
        // photo_url is copied into an ArrayList so it can travel as a Serializable extra;
        // photoPosition tells the viewer which picture to open first.
        String[] photo_url = itemList.get(position).photo_url;
        List imageList = new ArrayList();
        for (int i = 0; i < photo_url.length; i++) {
            imageList.add(photo_url[i]);
        }
        Intent intent = new Intent(getActivity(), GardenPictureDetailActivity.class);
        intent.putExtra("imageList", (ArrayList) imageList);
        intent.putExtra("position", photoPosition);
        startActivity(intent);
    }

    /**
     * 点击蜡烛
     */
    private void candleOption(final int position, final ImageView imageCandle, final ImageView imageCircle) {
        // Toggles a candle with the same praise request whether lighting or putting it out, then
        // updates the single item locally instead of fetching the list again.
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params1 = new HashMap<>();
        params1.put("garden_id", itemList.get(position).id);
        requestHelper.sendPOSTRequest("https://api.garden-service.example/api/garden/createPraise", BaseBean.class, params1, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // candles_type "1" means lit, so success puts the candle out; for
                            // example, candles "5" becomes "4" and the type becomes "2".
                            if (itemList.get(position).candles_type.equals("1")) {
                                itemList.get(position).candles_type = "2";
                                // candles arrives as a string and is parsed here; a non-numeric
                                // value throws NumberFormatException.
                                int candlesNum = Integer.parseInt(itemList.get(position).candles);
                                candlesNum = candlesNum - 1;
                                itemList.get(position).candles = String.valueOf(candlesNum);
                                ToastUtils.showText(getActivity(), "已取消");
                                adapter.notifyItemChanged(position);
                            } else {
                                // Otherwise the animation plays first and the count rises after
                                // 500 ms, for example from "5" to "6" with type "1";
                                // notifyItemChanged redraws only that row.
                                startCandleAnim(imageCandle, imageCircle);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemList.get(position).candles_type = "1";
                                        int candlesNum = Integer.parseInt(itemList.get(position).candles);
                                        candlesNum = candlesNum + 1;
                                        itemList.get(position).candles = String.valueOf(candlesNum);
                                        ToastUtils.showText(getActivity(), "点烛成功");
                                        adapter.notifyItemChanged(position);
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
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 蜡烛的点烛动画
     */
    private void startCandleAnim(ImageView imageCandle, final ImageView imageCircle) {
        // Tags 0 and 1 select the lit icon for each theme; any other tag leaves the icon as it is.
        if (SPHelper.getThemeTag() == 0) {
            imageCandle.setImageResource(R.mipmap.garden_candle_sel_icon);
        } else if (SPHelper.getThemeTag() == 1) {
            imageCandle.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
        }

        imageCircle.setVisibility(View.VISIBLE);
        Animation candleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim);
        candleAnim.setFillAfter(true);
        // A repeat count of 1 plays each animation twice, and fillAfter keeps the last frame on
        // screen.
        candleAnim.setRepeatCount(1);
        imageCandle.startAnimation(candleAnim);

        Animation circleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim_circle);
        circleAnim.setFillAfter(true);
        circleAnim.setRepeatCount(1);
        circleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The glow circle stays visible only while its animation runs.
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageCircle.startAnimation(circleAnim);
    }

    /**
     * 分享
     */
    private void share(int position) {
        showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
    }

    /**
     * 显示分享的弹窗
     */
    private void showSharePop(View anchor, final int position) {
        // Uses the same single-popup guard and placement as showOptionPop.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());//设置允许在外点击消失

        popupShareWindow.setAnimationStyle(R.style.Popupwindow);  //设置动画

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupShareWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        setShareButtonListeners(layout, position);
    }

    private void setShareButtonListeners(RelativeLayout layout, final int position) {
        final GardenBean.GardenData gardenDetailData = itemList.get(position);
        // Stored so that share() can report this garden after the sharing app returns.
        share_garden_id = gardenDetailData.id;

        TextView textCancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layoutWx = (LinearLayout) layout.findViewById(R.id.layout_wx);
        LinearLayout layoutCircle = (LinearLayout) layout.findViewById(R.id.layout_circle);
        LinearLayout layoutQq = (LinearLayout) layout.findViewById(R.id.layout_qq);
        LinearLayout layoutSina = (LinearLayout) layout.findViewById(R.id.layout_sina);
        LinearLayout layoutLink = (LinearLayout) layout.findViewById(R.id.layout_link);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Tags the share with the same action string the receiver from onResume listens
                // for, so a broadcast carrying it runs share().
                WXEntryActivity.currentAction = "MyCreateGardenListFragment";
                WxShareUtils.shareWxWeb(getActivity(), share_url,
                        gardenDetailData.user_name, gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });
        layoutCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WXEntryActivity.currentAction = "MyCreateGardenListFragment";
                WxShareUtils.shareCircleWeb(getActivity(), share_url,
                        gardenDetailData.user_name, gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });
        layoutQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // These keys make up the QQ share bundle; the result arrives in uiListener, whose
                // onComplete reports the share.
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", gardenDetailData.user_name);
                params.putString("summary", gardenDetailData.content);
                params.putString("targetUrl", share_url);
                params.putString("imageUrl", gardenDetailData.user_avatr);
                params.putString("appName", "Remes静夜思");
                mTencent.shareToQQ(getActivity(), params, uiListener);
            }
        });
        layoutSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Sends through the shareHandler registered in initView.
                sendWebPageMessage(gardenDetailData);
            }
        });
        layoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copies only the shared link, not the garden content.
                Utils.copyClip(getActivity(), share_url);
            }
        });
    }

    private WebpageObject getWebpageObj(GardenBean.GardenData gardenDetailData) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each message.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = gardenDetailData.user_name;
        mediaObject.description = gardenDetailData.content;
        // 设置缩略图
        Bitmap bitmap = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        }
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }

    private void sendWebPageMessage(GardenBean.GardenData gardenDetailData) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        WebpageObject webpageObject = getWebpageObj(gardenDetailData);
        weiboMessage.mediaObject = webpageObject;
        shareHandler.shareMessage(weiboMessage, false);
    }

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

    /**
     * Reports a share of share_garden_id without a loading indicator, then fetches the list again
     * on any success callback, whatever the response code.
     */
    public void share() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params1 = new HashMap<>();
        params1.put("garden_id", share_garden_id);
        requestHelper.sendPOSTRequest("https://api.garden-service.example/api/garden/share", BaseBean.class, params1, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                getMyGardenList(false);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check means the receiver is registered once per fragment instance, even though
        // onResume runs each time the screen returns.
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("MyCreateGardenListFragment");
            getActivity().registerReceiver(receiveBroadCast, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onResume.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * Each broadcast with the registered action reports a share of the garden stored in
     * share_garden_id.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            share();
        }
    }

    /**
     * 获取花园列表
     */
    private void getMyGardenList(boolean show_loading) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params1 = new HashMap<>();
        // offset and limit are sent as decimal strings.
        params1.put("offset", offset + "");
        params1.put("limit", limit + "");
        // The host must be a RelationActivity; when it has a selected relation, that user's
        // gardens are listed, otherwise the logged-in user's.
        if (((RelationActivity)getActivity()).selectDetailData != null)
            params1.put("user_id", ((RelationActivity)getActivity()).selectDetailData.relation_user_id);
        else
            params1.put("user_id", SPHelper.getLoginUserId());
        requestHelper.sendPOSTRequest("https://api.garden-service.example/api/user/center/getGarden", GardenBean.class, params1, show_loading, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GardenBean testBean = (GardenBean) response;
                    if (testBean != null) {
                        if (testBean.code.equals("200")) {
                            List<GardenBean.GardenData> dataList = testBean.data;
                            // The response replaces the whole list; since offset never advances,
                            // appending instead would repeat the same gardens on every refresh.
                            itemList.clear();
                            itemList.addAll(dataList);
                            adapter.notifyDataSetChanged();
                            // An empty list shows the no-data layout with its message and hides
                            // the RecyclerView; a non-empty list reverses both.
                            if (itemList.size() == 0) {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                ((TextView) fragmentView.findViewById(R.id.text_no_data)).setText("暂无花园");
                                recycler_moving.setVisibility(View.GONE);
                            } else {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                recycler_moving.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), testBean.msg);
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

    @Override
    public void notifyByThemeChanged() {
    }
}
