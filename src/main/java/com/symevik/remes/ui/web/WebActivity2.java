/*
 * Shows an item's care-details page in a WebView, themed to the current app theme, and lets the
 * user share a public link to it. onCreate sets the layout and calls initView. initView reads the
 * HelpSubListData from the launching Intent, builds shareUrl from its id and the saved nickname,
 * and prepares the QQ and Weibo share handles. It then configures the WebView with cache-first
 * loading and loads a page URL whose bgcolor parameter depends on the theme tag. The share button
 * opens a bottom popup whose entries each dismiss it and then share shareUrl with the item's
 * title, subtitle and image, or copy it. QQ and Weibo results return through onActivityResult to
 * inner listeners that show a toast for each outcome.
 */
package com.symevik.remes.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.HelpSubListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class WebActivity2 extends BaseActivity {

    /**
     * Set once in initView from the Intent. Its id feeds both URLs, and its title, sub_title and
     * avatr feed the QQ, Weibo and WxShareUtils shares.
     */
    public HelpSubListBean.HelpSubListData helpData;

    private WebView mWebView;
    /**
     * A fresh PopupWindow is assigned on each showSharePop call that is not blocked by a popup
     * already showing. The listeners dismiss whatever this field holds when they are clicked.
     */
    private PopupWindow popupShareWindow;
    /**
     * The public link that every share entry sends or copies. It differs from the WebView page in
     * route and in carrying the nickname rather than the user id.
     */
    private String shareUrl;

    private Tencent mTencent;

    private WbShareHandler shareHandler;

    /**
     * Created with the activity so that the same listener objects reach both the SDK calls and
     * onActivityResult.
     */
    private BaseUiListener uiListener = new BaseUiListener();
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web2);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // Precondition: the Intent must carry a serializable "helpData" extra, since helpData.id
        // is read on the next statement.
        helpData = (HelpSubListBean.HelpSubListData) getIntent().getSerializableExtra("helpData");
        // For example, id 7 and nickname Ann give
        // .../#/careDetailsFX?public_good_id=7&user_name=Ann.
        this.shareUrl = "http://share.sample-app.example/#/careDetailsFX?public_good_id=" +
                helpData.id + "&user_name=" + SPHelper.getNickname();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Installs the Weibo SDK with the app key, the redirect URL and one comma-separated scope
        // string joined from four literals. This runs before the WbShareHandler used by the Weibo
        // button and onActivityResult is created.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write"));

        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        mWebView = (WebView) findViewById(R.id.webview);
        // No cache clearing happens here. With LOAD_CACHE_ELSE_NETWORK below, a cached copy is
        // used whenever one exists, even if it has expired, so a page seen before can load without
        // a network request.
        WebSettings webSettings = mWebView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows http subresources inside a secure page. The setting is only available from
            // API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Gives the page's scripts localStorage and sessionStorage.
        webSettings.setDomStorageEnabled( true ) ;
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);
        // With overview mode, a page laid out for a wide viewport is zoomed out to the screen
        // width when it first loads.
        webSettings.setUseWideViewPort(true);
        //是否显示自带的缩放按钮
        webSettings.setBuiltInZoomControls(true);
        //不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //允许WebView使用File协议
        webSettings.setAllowFileAccess(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Every navigation the WebView attempts passes through this client.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url:", url);

                Uri uri = Uri.parse(url);
                String action = uri.getQueryParameter("action");
                if(!TextUtils.isEmpty(action)){
                if ( action.equals("back") ) {
                    //页面要求返回时关闭
                    finish();
                }
                }
                // Returning true marks the URL as handled, so the WebView does not load it itself,
                // whether or not the activity was closed.
                return true;
            }
        });

        // Theme tag 0 selects bgcolor=1F2436 and any other tag selects 83512F. For example, tag 0,
        // id 7 and user id 42 give .../#/careDetails?public_good_id=7&user_id=42&bgcolor=1F2436.
        // The value is fixed at load time, because notifyByThemeChanged does not reload the page.
        if (SPHelper.getThemeTag() == 0) {
            String url = "http://share.sample-app.example/#/careDetails?public_good_id=" + helpData.id + "&user_id=" +
                    SPHelper.getLoginUserId() + "&bgcolor=1F2436";
            mWebView.loadUrl(url);
        } else {
            String url = "http://share.sample-app.example/#/careDetails?public_good_id=" + helpData.id + "&user_id=" +
                    SPHelper.getLoginUserId() + "&bgcolor=83512F";
            Log.e("url", url);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Takes a View so it can be a click handler. It walks back through the WebView history first
     * and closes the activity only when there is nothing left to go back to.
     */
    public void back(View view) {
        //判断WebView是否能后退
        if (mWebView.canGoBack()) {
            //WebView回退
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled here; repeats from a held key fall
        // through to the default handling. Returning true consumes the press so the base class
        // does not also act on it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                // 返回键退回
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void share(View view) {
        // The app background view is the anchor, and its screen position sets the popup's vertical
        // offset in showSharePop.
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    private void showSharePop(View v) {
        // Repeated taps do nothing while a popup is up. A dismissed popup is replaced by a newly
        // built one.
        if (null != popupShareWindow) {
            if (popupShareWindow.isShowing()) {
                return;
            }
        }

        // Inflated without a parent; the PopupWindow constructor below supplies its width and
        // height.
        RelativeLayout popView = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);

        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The activity window is set to 40% opacity while the popup is open. The dismiss listener
        // below restores alpha 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // Focusable so the popup gets key and touch input. With the background drawable set next,
        // a back press or an outside tap can dismiss it.
        popupShareWindow.setFocusable(true);

        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The y offset is the negated screen y of v. For example, if v starts at y=120, the popup
        // is placed bottom-left with y offset -120.
        popupShareWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Wired after showing; each listener reads the popupShareWindow field, which now refers to
        // this popup.
        setShareButtonListeners(popView);

        // Runs on every dismissal, including cancel, share entries and outside taps, and sets the
        // window alpha back to 1.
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
     * Every share entry dismisses the popup first, so the window opacity is restored even if the
     * share switches to another app.
     */
    private void setShareButtonListeners(RelativeLayout popView) {

        TextView textCancel = (TextView) popView.findViewById(R.id.text_cancel);

        LinearLayout layoutWx = (LinearLayout) popView.findViewById(R.id.layout_wx);
        LinearLayout layoutCircle = (LinearLayout) popView.findViewById(R.id.layout_circle);
        LinearLayout layoutQQ = (LinearLayout) popView.findViewById(R.id.layout_qq);
        LinearLayout layoutSina = (LinearLayout) popView.findViewById(R.id.layout_sina);
        LinearLayout layoutLink = (LinearLayout) popView.findViewById(R.id.layout_link);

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
                // Sends the public link, title, subtitle and image URL, with null as the final
                // argument.
                WxShareUtils.shareWxWeb(WebActivity2.this, shareUrl, helpData.title, helpData.sub_title, helpData.avatr, null);
            }
        });

        layoutCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleWeb(WebActivity2.this, shareUrl, helpData.title, helpData.sub_title, helpData.avatr, null);
            }
        });

        layoutQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // The QQ SDK reads a Bundle holding the default share type, title, summary, target
                // link, image URL and app name. The outcome is reported to uiListener.
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, helpData.title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, helpData.sub_title);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, helpData.avatr);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");
                mTencent.shareToQQ(WebActivity2.this, params, uiListener);

            }
        });

        layoutSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Builds and sends the Weibo message from helpData and shareUrl.
                sendWebPageMessage();
            }
        });

        layoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copies the public shareUrl, not the page URL shown in the WebView.
                Utils.copyClip(WebActivity2.this, shareUrl);
            }
        });
    }

    /**
     * Serves shareToQQ and the QQ branch of onActivityResult, and shows one toast for each of
     * success, error and cancel.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            ToastUtils.showText(WebActivity2.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showText(WebActivity2.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(WebActivity2.this, "分享取消");
        }
    }

    /**
     * Combines a text object and an image object into one Weibo message. The result is delivered
     * back through onActivityResult to wbShareCallback.
     */
    private void sendWebPageMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = getTextObj();
        ImageObject imageObject = getImageObj();
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // For example, title A and sub_title B give A——B（分享自 @Remes静夜思） with shareUrl appended
        // directly after it.
        textObject.text = helpData.title + "——" + helpData.sub_title + "（分享自 @Remes静夜思）" + shareUrl;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The bitmap comes from the avatr image URL through WxShareUtils and is set on the image
        // object.
        Bitmap bitmap = WxShareUtils.getBitmap(helpData.avatr);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Receives the Weibo outcome passed in by doResultIntent and answers each case with a toast.
     */
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(WebActivity2.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(WebActivity2.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(WebActivity2.this, "分享失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享的请求码
        if (requestCode == 10103) {
            // -1 is the value of Activity.RESULT_OK. Other result codes for the QQ request are
            // dropped without reaching uiListener.
            if (resultCode == -1) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            // Any request code other than 10103 is passed to the Weibo handler as a possible share
            // result.
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

        /**
         * A theme change refreshes only the title bar background from the theme attribute. The
         * loaded page keeps the bgcolor chosen in initView.
         */
        @Override
        public void notifyByThemeChanged() {
            MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.help_bar), R.attr.custom_attr_star_detail_title_bg);
        }
}
