/*
 * Shows the signed-in user's card (avatar, name and a QR code for a personal share link) and lets
 * the user save or share it. initView first fills the name and avatar from local storage, then
 * getUserInfo refreshes them and, only on a successful reply with data, calls getTwoCodeUrl, which
 * stores the link in twoCodeUrl and renders myTwoCodeBitmap. Save and share both check
 * myTwoCodeBitmap first, so until both requests succeed they only show a toast. Sharing opens a
 * bottom popup whose buttons send the captured card image to WeChat, QQ or Weibo or copy the link;
 * QQ and Weibo results come back through onActivityResult into the two listener classes at the
 * bottom.
 */
package com.symevik.remes.ui.friend;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.TwoCodeBean;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.king.zxing.util.CodeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码
 * 显示当前用户的头像、昵称和个人分享链接的二维码（/qrcode/create_url，type 1 个人），
 * 可保存二维码、把名片分享到微信/朋友圈/QQ/微博或复制链接，也可进入扫一扫。
 */
public class TwoCodeActivity extends BaseActivity {
    private ImageView image_avatar;
    private TextView text_name;
    private ImageView image_two_code;
    private LinearLayout layout_center;
    /**
     * Set only in the same step as myTwoCodeBitmap in getTwoCodeUrl, so any path past the
     * null-bitmap checks in save and share also has a non-empty link for the copy button.
     */
    private String twoCodeUrl;        // 二维码内容（个人分享链接）
    private Bitmap myTwoCodeBitmap;   // 二维码图片
    private PopupWindow popupShareWindow;
    /**
     * Shared by save and the QQ button; each click reassigns it, and the delayed QQ runnable reads
     * whatever file the field holds at the moment it runs.
     */
    private File twoCodeFile;

    //QQ分享
    private Tencent mTencent;
    /**
     * The QQ and Weibo listener instances are created once with the activity and reused for every
     * share and for the results routed in onActivityResult.
     */
    private BaseUiListener uiListener = new BaseUiListener();
    //微博分享
    private WbShareHandler shareHandler;
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_code);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // The SDK clients are set up before any view work because the share buttons and
        // onActivityResult use mTencent and shareHandler without null checks.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"));
        shareHandler = new WbShareHandler(this);
        // registerApp runs once here, before any shareMessage call from the Weibo button.
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        image_avatar = (ImageView) findViewById(R.id.image_avatar);
        text_name = (TextView) findViewById(R.id.text_name);
        image_two_code = (ImageView) findViewById(R.id.image_two_code);
        layout_center = (LinearLayout) findViewById(R.id.layout_center);
        TextView text_two_code_desc = (TextView) findViewById(R.id.text_two_code_desc);
        text_two_code_desc.setText("扫一扫上面的二维码，加我为亲友");

        // 名片宽度为屏幕宽度减去 60dp
        int screenWidth = SPHelper.getScreenWidth();
        // A width of 0 or less from SPHelper keeps the layout's own width; otherwise, for example,
        // a 1080-pixel screen where 60dp converts to 180 pixels gives a 900-pixel card.
        if (screenWidth > 0) {
            layout_center.getLayoutParams().width = screenWidth - DensityUtil.dip2px(this, 60);
        }

        // The placeholder shown until the QR bitmap arrives depends on the theme tag: tag 1 picks
        // the warm variant, any other value the default.
        if (SPHelper.getThemeTag() == 1) {
            image_two_code.setImageResource(R.mipmap.image_default_warm);
        } else {
            image_two_code.setImageResource(R.mipmap.image_default);
        }

        // 先显示本地保存的昵称和头像，再从服务器刷新
        text_name.setText(SPHelper.getNickname());
        ImageLoader.getInstance().displayImage(SPHelper.getAvatar(), image_avatar, RemesApp.avatar_options);
        // Starts the request chain; the QR code itself is requested only from inside getUserInfo's
        // success branch.
        getUserInfo();
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // Posts with an empty parameter map; the reply is parsed into UserInfoBean and delivered
        // to the listener set on the next statement.
        helper.sendPOSTRequest("https://api.appsite.example/api/user/info", UserInfoBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    UserInfoBean bean = (UserInfoBean) response;
                    // Code "200" updates the stored user id and the header and triggers the QR
                    // request; "600" sends the user to log in again; any other code shows the
                    // server message. A null response or a network error changes nothing, leaving
                    // the locally cached name and avatar.
                    if (bean.code.equals("200")) {
                        UserInfoBean.UserInfoData data = bean.data;
                        if (data != null) {
                            // The stored id is what save later puts into the image file name.
                            SPHelper.setLoginUserId(data.id);
                            text_name.setText(data.name);
                            ImageLoader.getInstance().displayImage(data.avatr, image_avatar, RemesApp.avatar_options);
                            // Uses the id from this reply, so the QR link always belongs to the
                            // freshly fetched user.
                            getTwoCodeUrl(data.id);
                        }
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(TwoCodeActivity.this);
                    } else {
                        ToastUtils.showText(TwoCodeActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 获取二维码链接
     * id: 分享的内容的ID（用户ID）
     * type: 分享的类型 个人(1)
     */
    private void getTwoCodeUrl(String id) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("type", "1");
        helper.sendPOSTRequest("https://api.appsite.example/api/qrcode/create_url", TwoCodeBean.class, map, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    TwoCodeBean twoCodeBean = (TwoCodeBean) object;
                    if (twoCodeBean.code.equals("200")) {
                        // A 200 reply with no data or an empty url keeps the placeholder and
                        // leaves myTwoCodeBitmap null, so save and share keep refusing.
                        if (twoCodeBean.data != null && !TextUtils.isEmpty(twoCodeBean.data.url)) {
                            twoCodeUrl = twoCodeBean.data.url;
                            // The QR image is generated locally from the link as a square whose
                            // side is 193dp converted to pixels.
                            myTwoCodeBitmap = CodeUtils.createQRCode(twoCodeUrl, DensityUtil.dip2px(TwoCodeActivity.this, 193), null);
                            image_two_code.setImageBitmap(myTwoCodeBitmap);
                        }
                    } else {
                        ToastUtils.showText(TwoCodeActivity.this, twoCodeBean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * 扫一扫
     */
    public void scan(View view) {
        Intent intent = new Intent(this, CustomCaptureActivity.class);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }

    /**
     * 保存二维码到相册
     */
    public void save(View view) {
        // The bitmap exists only after both network requests succeeded, so an early tap just shows
        // the not-yet-generated toast.
        if (myTwoCodeBitmap == null) {
            ToastUtils.showText(this, "二维码还未生成");
            return;
        }
        // requestEach emits one Permission per requested name; only a granted result saves, and a
        // denial shows no message.
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // The file name includes the stored login user id, so repeated saves
                            // for the same user overwrite one file.
                            String imageName = "remes_two_code_" + SPHelper.getLoginUserId() + ".png";
                            twoCodeFile = new File(PictureUtils.PHOTO_DIR, imageName);
                            PictureUtils.saveMyBitmap(myTwoCodeBitmap, twoCodeFile);
                            ToastUtils.showText(TwoCodeActivity.this, "二维码已保存到手机相册");
                        }
                    }
                });
    }

    /**
     * 分享名片
     */
    public void share(View view) {
        // Same readiness check as save; getCardBitmap, used by every image share button, falls
        // back to this bitmap.
        if (myTwoCodeBitmap == null) {
            ToastUtils.showText(this, "二维码还未生成");
            return;
        }
        showSharePop((RelativeLayout) findViewById(R.id.custom_id_app_background));
    }

    private void showSharePop(View parentView) {
        // Tapping share while the popup is visible does nothing; otherwise a fresh layout and
        // popup are built every time.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% alpha while the popup is open; the dismiss listener
        // below restores alpha to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // Focusable plus a background drawable lets the Back key and touches outside close the
        // popup, which in turn runs the dismiss listener.
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        popupShareWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // Listeners are attached after showAtLocation; they reach the popup through the field,
        // which already points to this new window.
        setShareButtonListeners(layout);

        popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Every button dismisses the popup first, which restores the window alpha through the dismiss
     * listener, and then performs its action.
     */
    private void setShareButtonListeners(RelativeLayout layout) {
        TextView cancel = (TextView) layout.findViewById(R.id.text_cancel);
        LinearLayout layoutWx = (LinearLayout) layout.findViewById(R.id.layout_wx);
        LinearLayout layoutCircle = (LinearLayout) layout.findViewById(R.id.layout_circle);
        LinearLayout layoutQq = (LinearLayout) layout.findViewById(R.id.layout_qq);
        LinearLayout layoutSina = (LinearLayout) layout.findViewById(R.id.layout_sina);
        LinearLayout layoutLink = (LinearLayout) layout.findViewById(R.id.layout_link);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
        //微信
        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareWxImage(TwoCodeActivity.this, getCardBitmap());
            }
        });
        //朋友圈
        layoutCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleImage(TwoCodeActivity.this, getCardBitmap());
            }
        });
        //QQ：先把名片存成本地图片再分享
        layoutQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // QQ shares a local file path, so the card is written to a fixed file name that
                // every QQ share overwrites and that differs from the per-user name used by save.
                twoCodeFile = new File(PictureUtils.PHOTO_DIR, "remes_two_code.png");
                PictureUtils.saveMyBitmap(getCardBitmap(), twoCodeFile);
                // The QQ call runs one second later on the main thread through a Handler bound to
                // this thread's looper; the path is taken from twoCodeFile at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle params = new Bundle();
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, twoCodeFile.getPath());
                        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");
                        mTencent.shareToQQ(TwoCodeActivity.this, params, uiListener);
                    }
                }, 1000);
            }
        });
        //微博
        layoutSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                ImageObject imageObject = new ImageObject();
                // Weibo receives the bitmap directly rather than a file; its outcome arrives later
                // through onActivityResult and wbShareCallback.
                imageObject.setImageObject(getCardBitmap());
                weiboMultiMessage.imageObject = imageObject;
                shareHandler.shareMessage(weiboMultiMessage, false);
            }
        });
        //复制链接
        layoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // twoCodeUrl is non-null here because the popup can only open once
                // myTwoCodeBitmap, set in the same step as the link, exists.
                Utils.copyClip(TwoCodeActivity.this, twoCodeUrl);
            }
        });
    }

    /**
     * 名片截图（头像、昵称、二维码），截图失败时只用二维码
     */
    private Bitmap getCardBitmap() {
        Bitmap bitmap = null;
        // The card view has zero size until it has been laid out; in that case, or when the
        // capture returns null, the plain QR bitmap is returned, so callers get an image whenever
        // share's check has passed.
        if (layout_center.getWidth() > 0 && layout_center.getHeight() > 0) {
            bitmap = Utils.createViewBitmap(layout_center);
        }
        return bitmap != null ? bitmap : myTwoCodeBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with the QQ request code are passed to the QQ SDK only when the result is OK;
        // every other request code goes to the Weibo handler, which reports through
        // BaseWbShareCallback.
        if (requestCode == 10103) { //QQ分享的请求码
            if (resultCode == RESULT_OK) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    //微博分享回调
    private class BaseWbShareCallback implements WbShareCallback {
        /**
         * Each Weibo outcome only shows a toast; nothing else on the screen changes.
         */
        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(TwoCodeActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(TwoCodeActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(TwoCodeActivity.this, "分享失败");
        }
    }

    //QQ分享回调
    private class BaseUiListener implements IUiListener {
        /**
         * Each QQ outcome only shows a toast; the file written for the share is left in place.
         */
        @Override
        public void onComplete(Object o) {
            ToastUtils.showText(TwoCodeActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(TwoCodeActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(TwoCodeActivity.this, "分享取消");
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies the page background, the card background and the caption colour from the
        // current theme attributes; other views keep their current look.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr((LinearLayout) findViewById(R.id.layout_center), R.attr.custom_attr_round_bg_4);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_two_code_desc), R.attr.custom_attr_galaxy_sub_text_color);
    }
}
