/*
 * Shows the gardens created by one user in a RecyclerView and lets each row open its detail page,
 * open its pictures, toggle a candle, or open popups to collect, share or report it.
 * getMyGardenList fetches the data and refills itemList in place. The adapter holds that same
 * list, so every position the adapter reports indexes into it. Shares go to WeChat, QQ, Weibo or
 * the clipboard. A completed QQ share, or a broadcast on the action registered in onResume, calls
 * share() to post the share and then reload the list. The receiver is registered once in onResume
 * and unregistered in onDestroy.
 */
package com.symevik.remes.ui.mine.fragment;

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
import com.symevik.remes.adapter.GardenAdapter2;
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
import com.symevik.remes.ui.mine.PersonalCenterActivity;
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

/**
 * Hosted only by PersonalCenterActivity: getMyGardenList casts the host activity to that class to
 * read userId, so any other host throws ClassCastException on the first load.
 */
public class MyCreateGardenListFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; later lookups of the popup anchor and the no-data views
     * go through it, so it must be set before initView runs.
     */
    private View fragmentView;
    /**
     * Kept as fields so each show method can skip opening a second copy, and so the button
     * listeners can dismiss the window that contains them.
     */
    private PopupWindow popupShareWindow, popupOptionWindow;
    //接收器
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Created in initView; used only when sharing to QQ, with results delivered to uiListener.
     */
    private Tencent mTencent;
    private RecyclerView recycler_moving;
    private GardenAdapter2 adapter;
    /**
     * The same list instance is handed to the adapter and is only changed in place (clear/addAll,
     * field edits), followed by a notify call; reassigning it would leave the adapter on the old
     * list.
     */
    private List<GardenBean.GardenData> itemList = new ArrayList();
    /**
     * Neither value changes in this class, so every load sends offset "1" and limit "100" as
     * strings.
     */
    private int offset = 1, limit = 100;
    /**
     * Set each time the share popup is bound and read later by share(), so it always refers to the
     * garden whose share popup was opened last.
     */
    private String share_garden_id;
    /**
     * One listener instance serves every QQ share started from this fragment.
     */
    private BaseUiListener uiListener = new BaseUiListener();
    /**
     * Weibo share handler, created and registered in initView before any shareMessage call.
     */
    private WbShareHandler shareHandler;

    /**
     * Takes no arguments; the user whose gardens are listed comes from the host activity at load
     * time.
     */
    public static MyCreateGardenListFragment newInstance() {
        MyCreateGardenListFragment gardenFragment = new MyCreateGardenListFragment();
        return gardenFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain recycler_moving, layout_galaxy and the no-data views that the
        // other methods look up.
        fragmentView = inflater.inflate(R.layout.fragment_help, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        // Uses the application context, so the QQ instance does not hold the host activity.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        // Weibo auth info, with its redirect URL and scope list, is installed before the share
        // handler below is built from the same activity.
        WbSdk.install(getActivity(),new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog,"+"invitation_write"));
        shareHandler = new WbShareHandler(getActivity());
        // The handler is registered here, once per view creation, before sendWebPageMessage can
        // use it.
        shareHandler.registerApp();
        // ARGB colour for the Weibo share progress indicator; the leading FF makes it fully
        // opaque.
        shareHandler.setProgressColor(0xFFFF9500);

        recycler_moving = (RecyclerView) fragmentView.findViewById(R.id.recycler_moving);
        // Passes the field list, so the adapter and this fragment share one backing list.
        setRecyclerView(recycler_moving, itemList);

        // true shows the request's progress dialog for the first load; refreshes after collect or
        // share pass false and reload silently.
        getMyGardenList(true);
    }

    /**
     * Builds the adapter and wires its four callbacks; each callback gets a row position and
     * resolves the garden through itemList.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GardenBean.GardenData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GardenAdapter2(getActivity(), itemList);
        // A row tap opens the garden detail screen, passing only the garden id string.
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
            public void onGalaxyCandleClick(int position, ImageView candleImage, final ImageView imageCircle) {
                // Lighting a candle needs a stored uid; with an empty one the user is sent to the
                // login screen and no request is made.
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    candleOption(position, candleImage, imageCircle);
                } else {
                    LoginUtils.skipToLogin(getActivity());
                }

            }

            @Override
            public void onGalaxyFlowerClick(int position) {
                // The flower button opens the same share popup as the Share entry in the options
                // popup.
                share(position);
            }
        });

        adapter.setOnImageClickListener(new OnImageClickListener() {
            @Override
            public void onImageClick(int position, int p, ImageView image) {
                // position picks the garden and p picks which of its pictures was tapped.
                selectPic(position, p);
            }
        });

        adapter.setOnGardenOptionClickListener(new OnGardenOptionClickListener(){

            @Override
            public void onGardenOption(int position) {
                // Both popups anchor on layout_galaxy, found in the fragment root.
                showOptionPop(fragmentView.findViewById(R.id.layout_galaxy), position);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns early while an option popup is still showing, so repeated taps do not stack windows.
     */
    private void showOptionPop(View view, int position) {
        if (popupOptionWindow != null && popupOptionWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_garden_option, null);
        popupOptionWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupOptionWindow.setFocusable(true);
        // An empty background drawable is set together with focusable before showing.
        popupOptionWindow.setBackgroundDrawable(new BitmapDrawable());
        popupOptionWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The anchor's screen y is read into location[1] and passed negated as the y offset from
        // the bottom-left corner; an anchor at y=240 gives an offset of -240.
        popupOptionWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Listeners are bound right after showing, on the same inflated layout the window
        // displays.
        setOptionButtonListeners(layout, position);
    }

    private void setOptionButtonListeners(RelativeLayout layout, int position) {
        // The row's data object is captured once; every button handler below acts on this snapshot
        // rather than re-reading the list.
        final GardenBean.GardenData gardenDetailData = itemList.get(position);

        TextView cancel_text = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layout_moving = (LinearLayout) layout.findViewById(R.id.layout_garden_moving);
        LinearLayout layout_share = (LinearLayout) layout.findViewById(R.id.layout_garden_share);
        LinearLayout layout_remark = (LinearLayout) layout.findViewById(R.id.layout_garden_remark);
        ImageView image_moving = (ImageView) layout.findViewById(R.id.image_garden_moving);
        ImageView image_shre = (ImageView) layout.findViewById(R.id.image_garden_share);
        ImageView image_remark = (ImageView) layout.findViewById(R.id.image_garden_remark);
        TextView text_moving_option = (TextView) layout.findViewById(R.id.text_moving_option);

        // Theme tag 0 selects the default icons; any other value selects the warm icons.
        if (SPHelper.getThemeTag() == 0) {
            image_shre.setImageResource(R.mipmap.garden_option_share);
            image_remark.setImageResource(R.mipmap.garden_tousu);
            // moving_type "1" is treated as already collected, so the popup offers removal; any
            // other value offers adding.
            if (gardenDetailData.moving_type.equals("1")) {
                image_moving.setImageResource(R.mipmap.garden_shoucang_no);
                text_moving_option.setText("取消收藏");
            } else {
                image_moving.setImageResource(R.mipmap.garden_shoucang);
                text_moving_option.setText("添加收藏");
            }

        } else {
            image_shre.setImageResource(R.mipmap.garden_option_share_warm);
            image_remark.setImageResource(R.mipmap.garden_tousu_warm);
            if (gardenDetailData.moving_type.equals("1")) {
                image_moving.setImageResource(R.mipmap.garden_shoucang_no_warm);
                text_moving_option.setText("取消收藏");
            } else {
                image_moving.setImageResource(R.mipmap.garden_shoucang_warm);
                text_moving_option.setText("添加收藏");
            }

        }

        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup.
                popupOptionWindow.dismiss();
            }
        });
        //收藏
        layout_moving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action closes the popup first, so the next tap on the row can open a new
                // one.
                popupOptionWindow.dismiss();
                // Removal goes through a confirmation dialog first, while adding calls
                // collectOption directly; both end in the same createMoving request.
                if(gardenDetailData.moving_type.equals("1")){
                    cancelNotice(gardenDetailData);
                } else {
                    collectOption(gardenDetailData);
                }
            }
        });
        //分享
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // Opens the share popup for the same position; the option popup is dismissed just
                // before, so the share popup's own guard is not tripped by it.
                showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
            }
        });

        layout_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOptionWindow.dismiss();
                // Reporting is handed to ReportActivity with the garden id; nothing is sent from
                // here.
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("garden_id", gardenDetailData.id);
                startActivity(intent);
            }
        });


    }

    /**
     * Asks for confirmation before removal; collectOption runs only from the dialog's delete
     * button, and touches outside do not close the dialog.
     */
    private void cancelNotice(final GardenBean.GardenData gardenDetailData) {
        CancelNoticeDialog dialog = new CancelNoticeDialog(getActivity(), "确认取消收藏该花园吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(
                new CancelNoticeDialog.OnDeleteClickListener() {
                    @Override
                    public void onDeleteClick() {
                        collectOption(gardenDetailData);
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The button label is set after show(), on the dialog already on screen.
        dialog.setDeleteContent("确认");
    }

    private void collectOption(final GardenBean.GardenData gardenDetailData) {
        // Posts the garden id to createMoving with a progress dialog; the same call is used for
        // both adding and removing, and the server decides which applies.
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", gardenDetailData.id);
        helper.sendPOSTRequest("http://api.garden-host.example/api/garden/createMoving", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                // A null response and any Volley error leave the list and the popup state
                // untouched without a message.
                if (o != null) {
                    BaseBean baseBean = (BaseBean) o;
                    if (baseBean.code.equals("200")) {
                        // Reloads silently so the row's moving_type matches the server before the
                        // options popup is opened again.
                        getMyGardenList(false);
                        // moving_type here is the value captured before the request, so "1" means
                        // the garden was just removed and the toast reports removal.
                        if (gardenDetailData.moving_type.equals("1")) {
                            ToastUtils.showText(getActivity(), "已取消收藏");
                        } else {
                            ToastUtils.showText(getActivity(), "已添加收藏");
                        }
                    } else {
                        // Any code other than "200" shows the server's msg text.
                        ToastUtils.showText(getActivity(), baseBean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }


    /**
     * Nothing is redrawn when the theme changes; icons follow SPHelper.getThemeTag() the next time
     * a popup is bound or a candle animation starts.
     */
    @Override
    public void notifyByThemeChanged() {

    }

    /**
     * Views in this fragment use their own anonymous listeners, so clicks routed here do nothing.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Copies the garden's photo_url array into an ArrayList, passed as a Serializable extra
     * together with the tapped index; three photos with the second tapped send three URLs and
     * position 1.
     */
    private void selectPic(int position, int p) {
        String[] photo_url = itemList.get(position).photo_url;
        ArrayList imageList = new ArrayList();
        for (int i = 0; i < photo_url.length; i++) {
            imageList.add(photo_url[i]);
        }
        Intent intent = new Intent(getActivity(), GardenPictureDetailActivity.class);
        intent.putExtra("imageList", imageList);
        intent.putExtra("position", p);
        startActivity(intent);
    }

    /**
     * 点赞操作
     */
    private void candleOption(final int position, final ImageView candle_image, final ImageView imageCircle) {
        // Posts the garden id to createPraise, which toggles the candle; the local row is updated
        // only after a "200" reply, based on its current candles_type.
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("garden_id", itemList.get(position).id);
        helper.sendPOSTRequest("http://api.garden-host.example/api/garden/createPraise", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // candles_type "1" means already lit, so it becomes "2" and the count
                            // drops right away; a row with candles "7" then shows "6".
                            if (itemList.get(position).candles_type.equals("1")) {
                                itemList.get(position).candles_type = "2";
                                // candles is held as a string, so it is parsed, adjusted and
                                // written back as a string.
                                int likeNum = Integer.parseInt(itemList.get(position).candles);
                                itemList.get(position).candles = String.valueOf(likeNum - 1);
                                ToastUtils.showText(getActivity(), "已取消");
                                adapter.notifyItemChanged(position);
                            } else {
                                // 点赞开始动画
                                startCandleAnim(candle_image, imageCircle);
                                // The 500 ms delay lets the candle animation play before
                                // notifyItemChanged rebinds the row; a row at "7" becomes "8" with
                                // candles_type "1".
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        itemList.get(position).candles_type = "1";
                                        int likeNum = Integer.parseInt(itemList.get(position).candles);
                                        itemList.get(position).candles = String.valueOf(likeNum + 1);
                                        ToastUtils.showText(getActivity(), "点烛成功");
                                        adapter.notifyItemChanged(position);
                                    }
                                }, 500);
                            }
                        } else {
                            // On a non-"200" code only the server message is shown, and the row
                            // keeps its old state.
                            ToastUtils.showText(getActivity(), baseBean.msg);
                        }
                    }
                }
            }

            // A failed request changes nothing and shows no message.
            @Override
            public void onError(VolleyError volleyError) {

            }

        });
    }

    /**
     * 点赞动画
     */
    private void startCandleAnim(ImageView candle_image, final ImageView imageCircle) {
        // Theme 0 and theme 1 each get their own lit icon; any other tag keeps the current image
        // while the animation still plays.
        if (SPHelper.getThemeTag() == 0) {
            candle_image.setImageResource(R.mipmap.garden_candle_sel_icon);
        } else if (SPHelper.getThemeTag() == 1) {
            candle_image.setImageResource(R.mipmap.garden_candle_warm_sel_icon);
        }
        // The circle overlay is made visible only for this animation and is hidden again in
        // onAnimationEnd.
        imageCircle.setVisibility(View.VISIBLE);
        Animation candleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim);
        // fillAfter keeps the final frame after the end, and a repeat count of 1 plays the
        // animation twice.
        candleAnim.setFillAfter(true);
        candleAnim.setRepeatCount(1);
        candle_image.startAnimation(candleAnim);

        // The circle runs its own animation with the same fill and repeat settings, so both
        // effects run side by side.
        Animation animationCircle = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim_circle);
        animationCircle.setFillAfter(true);
        animationCircle.setRepeatCount(1);
        animationCircle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding here restores the row's normal look once the circle has played both
                // passes.
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        imageCircle.startAnimation(animationCircle);
    }

    /**
     * 分享
     */
    private void share(int position) {
        // The flower button and the Share entry in the options popup both lead to showSharePop
        // with the same anchor.
        showSharePop(fragmentView.findViewById(R.id.layout_galaxy), position);
    }

    /**
     * Uses the same guard, window setup and bottom-left positioning as showOptionPop, with the
     * share menu layout.
     */
    private void showSharePop(View view, int position) {
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setShareButtonListeners(layout, position);
    }

    private void setShareButtonListeners(RelativeLayout layout, final int position) {
        final GardenBean.GardenData gardenDetailData = itemList.get(position);
        // Stored for share(), which runs later from the QQ callback or the broadcast, after this
        // popup has closed.
        share_garden_id = gardenDetailData.id;

        TextView cancel_text = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout wx_layout = (LinearLayout) layout.findViewById(R.id.layout_wx);
        LinearLayout circle_layout = (LinearLayout) layout.findViewById(R.id.layout_circle);
        LinearLayout qq_layout = (LinearLayout) layout.findViewById(R.id.layout_qq);
        LinearLayout sina_layout = (LinearLayout) layout.findViewById(R.id.layout_sina);
        LinearLayout link_layout = (LinearLayout) layout.findViewById(R.id.layout_link);

        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        wx_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Set to the same string the receiver registered in onResume filters on, before
                // each WeChat share.
                WXEntryActivity.currentAction = "MyCreateGardenListFragment";
                // Every share carries the fixed share_url, the garden's user_name as the title,
                // its content as the description and its avatar URL as the image.
                WxShareUtils.shareWxWeb(getActivity(), share_url, gardenDetailData.user_name, gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });
        circle_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WXEntryActivity.currentAction = "MyCreateGardenListFragment";
                // Same payload as the WeChat chat share, sent to the Moments circle instead.
                WxShareUtils.shareCircleWeb(getActivity(), share_url, gardenDetailData.user_name, gardenDetailData.content, gardenDetailData.user_avatr, null);
            }
        });
        qq_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                // The share parameters go into a Bundle under the key names the Tencent SDK reads;
                // the result comes back through uiListener.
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
        sina_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Weibo shares go through sendWebPageMessage, which builds a webpage object from
                // this garden.
                sendWebPageMessage(gardenDetailData);
            }
        });
        link_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                // Copies only the fixed share_url to the clipboard; the garden id is not part of
                // the link, and share() is not called.
                Utils.copyClip(getActivity(), share_url);
            }
        });
    }

    /**
     * Builds the Weibo webpage payload from the garden's user name, content and avatar, linking to
     * the fixed share_url.
     */
    private WebpageObject getWebpageObj(GardenBean.GardenData gardenDetailData) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each shared object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = gardenDetailData.user_name;
        mediaObject.description = gardenDetailData.content;
        Bitmap bitmap = null;
        Bitmap resizedImage;
        // The avatar bitmap comes from WxShareUtils.getBitmap; when it returns null, the thumbnail
        // is set to null instead of a scaled copy.
        bitmap = WxShareUtils.getBitmap(gardenDetailData.user_avatr);
        if (bitmap != null) {
            // The thumbnail is scaled to 120×120 with filtering, whatever the avatar's original
            // size.
            resizedImage = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        } else {
            resizedImage = null;
        }
        mediaObject.setThumbImage(resizedImage);
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }

    private void sendWebPageMessage(GardenBean.GardenData gardenDetailData) {
        /* 创建网页分享对象 */
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        // The message carries only this webpage object, with no separate text or image object.
        WebpageObject webpageObject = getWebpageObj(gardenDetailData);
        weiboMultiMessage.mediaObject = webpageObject;

        shareHandler.shareMessage(weiboMultiMessage, false);

    }

    /**
     * QQ share callbacks: only onComplete reports the share to the server through share(); error
     * and cancel just show a toast.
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

    /**
     * Posts share_garden_id to the share endpoint without a progress dialog; any success callback
     * reloads the list silently, whatever the returned code.
     */
    public void share() {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        // Uses the id stored by the most recent setShareButtonListeners call.
        params.put("garden_id", share_garden_id);
        helper.sendPOSTRequest("http://api.garden-host.example/api/garden/share", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                getMyGardenList(false);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

        });
    }

    /**
     * 分享的url地址
     */
    public static final String share_url = "http://www.share-host.example/download/share.html?type=android";

    /**
     * 接收广播
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        /**
         * Any broadcast matching the registered action reports the stored garden as shared.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            share();
        }
    }

    @Override
    public void onResume() {
        // The action string matches WXEntryActivity.currentAction set before WeChat shares; the
        // receiver is registered on the host activity, so it is tied to that activity's context.
        super.onResume();
        // 只注册一次，onDestroy 中注销
        if (receiveBroadCast == null) {
            //实例化广播类
            receiveBroadCast = new ReceiveBroadCast();
            //创建意图过滤器
            IntentFilter intentFilter = new IntentFilter();
            //添加动作
            intentFilter.addAction("MyCreateGardenListFragment");
            //注册广播
            getActivity().registerReceiver(receiveBroadCast, intentFilter);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the one-time registration in onResume; the receiver field is not cleared
        // afterwards.
        super.onDestroy();
        //注销广播
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * 获取用户创建的花园列表
     */
    private void getMyGardenList(boolean showDialog) {
        // Sends offset, limit and a user id; on a "200" reply it replaces itemList's contents with
        // the returned data and switches between the list and the empty-state view.
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map params = new HashMap();
        params.put("offset", offset + "");
        params.put("limit", limit + "");

        // A non-empty userId on the host activity selects that user; otherwise the logged-in
        // user's id from SPHelper is sent.
        if (!TextUtils.isEmpty(((PersonalCenterActivity)getActivity()).userId)) {
            params.put("user_id", ((PersonalCenterActivity)getActivity()).userId);
        } else {
            params.put("user_id", SPHelper.getLoginUserId());
        }
        // showDialog is passed straight through to decide whether the request shows a progress
        // dialog.
        helper.sendPOSTRequest("http://api.garden-host.example/api/user/center/getGarden", GardenBean.class, params, showDialog, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    GardenBean baseBean = (GardenBean) o;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            List<GardenBean.GardenData> data = baseBean.data;
                            // Clearing and refilling in place keeps the adapter's list reference
                            // valid before notifyDataSetChanged.
                            itemList.clear();
                            itemList.addAll(data);
                            adapter.notifyDataSetChanged();
                            // With zero gardens returned, the list is hidden and the no-data
                            // layout is shown with its text set; one or more gardens show the list
                            // again.
                            if (itemList.size() == 0) {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                ((TextView) fragmentView.findViewById(R.id.text_no_data)).setText("暂无花园");
                                recycler_moving.setVisibility(View.GONE);
                            } else {
                                fragmentView.findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                recycler_moving.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-"200" code keeps the previous list and shows the server's msg.
                            ToastUtils.showText(getActivity(), baseBean.msg);
                        }
                    }
                }
            }

            // Network errors leave the current list and views unchanged without a message.
            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }
}
