/*
 * Shows one memoir that the list screen passed in, loading its title, date and content by id, and
 * builds a share URL from the response. The share button opens a bottom popup with WeChat, WeChat
 * moments, QQ, Weibo, copy-link and delete actions. Delete is only made visible for role "1" or
 * for the memoir's own author. After confirmation, delete posts the id as a JSON array. On success
 * it sets result 100 and finishes, which makes the list screen reload. Results from the QQ and
 * Weibo share flows come back through `onActivityResult` and are routed to the matching SDK with
 * the listeners held in fields.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.bean.MemoryDetailBean;
import com.symevik.remes.ui.galaxy.bean.MemoryListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MemoryDetailActivity extends BaseActivity {

    /**
     * Filled from the intent. It supplies the id for requests, the author name, avatar and title
     * used in sharing, and the role_type and user_id that decide whether delete is shown.
     */
    private MemoryListBean.MemoryData memoryData;

    private TextView text_title;
    private TextView text_author;
    private TextView text_date;
    private TextView text_content;
    private ImageView image_avatar;

    /**
     * Kept in a field so that `showSharePop` can refuse to open a second popup, and so that each
     * button can dismiss the one that is open.
     */
    private PopupWindow popupWindow;
    private Tencent mTencent;//qq分享
    private WbShareHandler shareHandler;//微博分享
    /**
     * Stays null until the detail request succeeds. Every share action and copy-link reads it at
     * click time.
     */
    public String share_url;

    //微博回调
    private BaseWbShareCallback wbShareCallback=new BaseWbShareCallback();
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(MemoryDetailActivity.this,"分享成功");
        }
        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(MemoryDetailActivity.this,"分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(MemoryDetailActivity.this,"分享失败");
        }
    }
    //qq回调
    private BaseUiListener uiListener=new BaseUiListener();
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ToastUtils.showText(MemoryDetailActivity.this,"分享成功");
        }
        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(MemoryDetailActivity.this,"分享失败");
        }
        @Override
        public void onCancel() {
            ToastUtils.showText(MemoryDetailActivity.this,"分享取消");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memory_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * The QQ instance and the Weibo SDK and share handler are set up first, so that the share
     * buttons can use them later. The detail is only requested if the list item arrived in the
     * intent.
     */
    public void initView(){
        //qq初始化
        mTencent= com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        //weibo初始化
        com.sina.weibo.sdk.WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        // Cast from the serializable extra that the list screen stores under "memoryData".
        memoryData= (MemoryListBean.MemoryData) getIntent().getSerializableExtra("memoryData");

        text_title=this.findViewById(R.id.text_title);
        text_author=this.findViewById(R.id.text_author);
        text_date=this.findViewById(R.id.text_date);
        text_content=this.findViewById(R.id.text_content);
        image_avatar=this.findViewById(R.id.image_avatar);

        if(memoryData!=null){
            getMemoryDetail(true);
        }
    }

    public void back(View view){
        this.finish();
    }

    /**
     * Posts the memoir id and, on a 200 response, fills the views and builds `share_url`. Errors
     * and non-200 responses leave the views empty and `share_url` null.
     */
    private void getMemoryDetail(boolean withProgress){
        GsonRequestHelper requestHelper=new GsonRequestHelper(MemoryDetailActivity.this);
        Map<String,String> params=new HashMap<>();
        params.put("memoir_id",memoryData.id);
        requestHelper.sendPOSTRequest("http://api.memoirs.example/api/galaxy/getMemoirDetail", MemoryDetailBean.class,params,withProgress,null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if(object!=null){
                    MemoryDetailBean bean = (MemoryDetailBean) object;
                    if(bean != null){
                        if (bean.code.equals("200")) {
                            MemoryDetailBean.MemoryDetailData data=bean.data;

                            text_title.setText(data.title);
                            // The author name and avatar come from the list item, while the title,
                            // date and content come from the detail response.
                            text_author.setText(memoryData.user_name);
                            text_date.setText(data.created_at);
                            text_content.setText(data.content);
                            ImageLoader.getInstance().displayImage(memoryData.user_avatr,image_avatar, RemesApp.options);

                            //分享url
                            share_url="http://share.memoirs.example/#/memoirDetails?id="+data.id+"&name="+memoryData.user_name+"&img="+memoryData.user_avatr;
                        } else{
                            ToastUtils.showText(MemoryDetailActivity.this,bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void share(View view){
        showSharePop(this.findViewById(R.id.custom_id_app_background));
    }

    private void showSharePop(View view){
        // A second tap while the popup is open does nothing, so only one popup and one dimming
        // pass are active at a time.
        if (null != popupWindow && popupWindow.isShowing()) {
            return;
        }
        RelativeLayout layout =  (RelativeLayout) getLayoutInflater().inflate(
                R.layout.share_detail_menu,null);

        //定义PopupWindow的宽和高(根据控制界面内容大小而定的)
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //背景半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed to alpha 0.4 while the popup is up. The dismiss listener below
        // restores it to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        //呈现的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // `location[1]` is the anchor's top on screen, so an anchor at y=75 gives a y offset of
        // -75 with bottom-left gravity.
        popupWindow.showAtLocation(view, Gravity.BOTTOM|Gravity.LEFT, 0, -location[1]);
        setButtonListeners(layout);
        //注册一个监听器，当该PopupWindow消失的时候调用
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

    /**
     * Every action dismisses the popup before it runs, so the dimmed window is restored even if
     * the action opens another screen.
     */
    private void setButtonListeners(RelativeLayout layout){
        TextView text_cancel=layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx=layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle=layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq=layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina=layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link=layout.findViewById(R.id.layout_link);
        LinearLayout layout_delete=layout.findViewById(R.id.layout_delete);

        //是否显示删除按钮：管理员可以删除，发表人也可以删除
        if(memoryData.role_type.equals("1")){
            //管理员
            layout_delete.setVisibility(View.VISIBLE);
        }else{
            // Compares the stored author id with the id of the logged-in user, both as strings.
            if(memoryData.user_id.equals( SPHelper.getLoginUserId())){
                //发表人
                layout_delete.setVisibility(View.VISIBLE);
            }else{
                //既不是管理员也不是发表人
                layout_delete.setVisibility(View.INVISIBLE);
            }
        }

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Only opens the confirmation dialog. The request is sent after the user confirms there.
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                delete();
            }
        });

        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Sends `share_url` with the author name, the list item's title and the avatar
                // URL, in the same order as the moments share below.
                WxShareUtils.shareWxWeb(MemoryDetailActivity.this,
                        share_url,
                        memoryData.user_name,memoryData.title,memoryData.user_avatr,null);
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                WxShareUtils.shareCircleWeb(MemoryDetailActivity.this,
                        share_url,
                        memoryData.user_name,memoryData.title,memoryData.user_avatr,null);
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // QQ gets the author name as title, the memoir title as summary, and the share
                // link and avatar as target and image.
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", memoryData.user_name);
                params.putString("summary", memoryData.title);
                params.putString("targetUrl", share_url);
                params.putString("imageUrl",memoryData.user_avatr);
                params.putString("appName", "Remes静夜思");
                mTencent.shareToQQ(MemoryDetailActivity.this, params, uiListener);
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                sendWebPageMessage();
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Utils.copyClip(MemoryDetailActivity.this,share_url);
            }
        });
    }

    /**
     * Wraps the web page object from `getWebpageObj` in a multi-message and gives it to the
     * registered share handler.
     */
    private void sendWebPageMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        WebpageObject mediaObject = getWebpageObj();
        weiboMessage.mediaObject = mediaObject;
        shareHandler.shareMessage(weiboMessage, false);
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated for each share, so every message gets its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = memoryData.user_name;
        mediaObject.description = memoryData.title;

        Bitmap bmp = WxShareUtils.getBitmap(memoryData.user_avatr);
        // When the avatar bitmap cannot be loaded, no thumbnail is set. Otherwise the bitmap is
        // scaled with filtering to 120×120.
        Bitmap thumbBmp = null != bmp ? Bitmap.createScaledBitmap(bmp, 120, 120, true) : null;
        mediaObject.setThumbImage(thumbBmp);
        mediaObject.actionUrl = share_url;
        mediaObject.defaultText = "Remes静夜思";
        return mediaObject;
    }

    /**
     * 接受回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //10103：QQ的回调请求码
        if (requestCode == 10103) {
            // Only a RESULT_OK result is passed to the QQ SDK, so a cancelled QQ flow reports
            // nothing.
            if (resultCode == RESULT_OK) {
                mTencent.handleLoginData(data, uiListener);
            }
        }
        else {
            // Every other request code, including a null intent, is handed to the Weibo handler
            // with the Weibo callback.
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(this.getContext()).setBackgroundResourceByAttr(this.findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
    }

    /**
     * Shows a confirmation dialog that ignores touches outside it. Confirming builds the id
     * payload and sends the delete request.
     */
    private void delete(){
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this,"确认删除该回忆录吗？",R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                String ids = getMemoryJson();
                doDeleteMemory(ids);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sent without a progress dialog. Success sets result 100 for the list screen and closes this
     * screen. A non-200 response shows the server message and keeps the screen open. Errors are
     * ignored.
     */
    private void doDeleteMemory(String ids) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("memoir_id", ids);
        requestHelper.sendPOSTRequest("http://api.memoirs.example/api/galaxy/deleteMemoir", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    BaseBean bean = (BaseBean) object;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            ToastUtils.showText(MemoryDetailActivity.this, "删除成功");
                            MemoryDetailActivity.this.setResult(100);
                            MemoryDetailActivity.this.finish();
                        } else {
                            ToastUtils.showText(MemoryDetailActivity.this, bean.msg);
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
     * Builds a one-element JSON array of the memoir id as a string, so an id of "42" gives ["42"].
     */
    private String getMemoryJson(){
        JSONArray array = new JSONArray();
        array.put(memoryData.id);
        return array.toString();
    }
}
