/*
 * Signs a user in with a phone number and an SMS code, or through WeChat, QQ or Weibo, over a
 * looping background video. For the phone path, getVerifyCodeClick checks the number and
 * sendVerifyCode requests a code; loginClick checks both fields and login posts them. A successful
 * phone login stores the returned value as the uid, fires clockin, and closes through
 * loginSuccessOption or by opening MainActivity. The three third-party paths each obtain a code or
 * token from their SDK and post it to the same checkLogin endpoint. That call either opens
 * LoginBindMobileActivity or logs in directly. The caller's "flag" extra decides how the screen
 * closes, and onActivityResult routes SDK callbacks, child-screen results and the chosen country
 * code.
 */
package com.symevik.remes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.bean.LoginBean;
import com.symevik.remes.bean.ThirdLoginBean;
import com.symevik.remes.dialog.CancelNoticeDialog2;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.utils.CountDownTimerUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录
 */
public class LoginByCodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full-screen background clip, picked with LoadingActivity.video_index and kept playing by the
     * listeners set in initView.
     */
    private VideoView myVideoView;
    private TextView text_country_code, text_send_code;
    /**
     * Caller-supplied "flag" extra, read once in initView; loginSuccessOption matches it against
     * fixed strings to pick the result code, and null or empty means a plain 200.
     */
    private String flag;
    /**
     * Created lazily in onResume, so the non-null check there keeps it to one registration however
     * often the screen resumes.
     */
    private ReceiveBroadCast receiveBroadCast;
    private IWXAPI wxapi;// 微信api

    private Tencent mTencent;
    /**
     * One listener instance serves both mTencent.login in qqLogin and handleLoginData in
     * onActivityResult, so either route ends in the same onComplete.
     */
    private BaseUiListener uiListener = new BaseUiListener();

    private AuthInfo mAuthInfo;
    /**
     * Filled either from the token saved by AccessTokenKeeper in wbLogin or from the SSO callback
     * in SelfWbAuthListener.
     */
    private Oauth2AccessToken mAccessToken;// 存放 access_token、uid 等
    /**
     * Only built in wbLogin when no valid saved token exists; onActivityResult forwards non-QQ
     * results to it only while it is non-null.
     */
    private SsoHandler mSsoHandler;

    /**
     * The text of these fields is read on each login or code request, not cached.
     */
    private EditText edit_username, edit_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        TopBarUtils.initStatusBar(this);

        // 微信api
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // 腾讯api
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // 微博api
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog," + "invitation_write");
        // Registers the app key, redirect URL and scope list with the Weibo SDK before wbLogin can
        // build an SsoHandler.
        WbSdk.install(this, mAuthInfo);

        // Runs after the three SDK objects exist, reads the flag extra and binds the views the
        // click handlers read later.
        initView();
    }

    private void initView() {
        // flag
        flag = getIntent().getStringExtra("flag");

        // 国家代码
        text_country_code = (TextView) findViewById(R.id.text_country_code);

        myVideoView = (VideoView) findViewById(R.id.videoView);
        // 为VidewView设置布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT plus all four ALIGN_PARENT rules stretch the video over the whole
        // RelativeLayout, so it acts as a full-screen background behind the form.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myVideoView.setLayoutParams(layoutParams);
        // Keeps the display awake while this view is on screen, since the video plays without user
        // input.
        myVideoView.setKeepScreenOn(true);

        // Posting to a Handler created on the main thread defers loading the video to a later
        // message, after initView and onCreate have returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // video_index must be a valid index into VIDEO_BG_ARR, or this throws
                // ArrayIndexOutOfBoundsException inside the posted runnable.
                String videoPath = Uri.parse(ConfigManager.VIDEO_BG_ARR[LoadingActivity.video_index]).toString();
                myVideoView.setVideoPath(videoPath);
                myVideoView.start();

                // When the player becomes ready it starts and turns on looping, so the clip
                // repeats without reloading.
                myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });

                // Second way to repeat: when playback completes, the same path is loaded and
                // started again; videoPath is captured from the enclosing runnable.
                myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        myVideoView.setVideoPath(videoPath);
                        myVideoView.start();
                    }
                });
            }
        });

        // 手机号码输入框
        edit_username = (EditText) findViewById(R.id.edit_username);

        // 验证码输入框
        edit_code = (EditText) findViewById(R.id.edit_code);

        //获取验证码按钮
        text_send_code = (TextView) findViewById(R.id.text_send_code);
    }

    /**
     * 返回按钮
     *
     * @param view
     */
    public void back(View view) {
        // Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    /**
     * 清理输入框
     *
     * @param view
     */
    public void cleanUsername(View view) {
        edit_username.setText("");
    }

    /**
     * 登录
     *
     * @param view
     */
    public void loginClick(View view) {
        String countryCode = text_country_code.getText().toString();
        String username = edit_username.getText().toString();
        String code = edit_code.getText().toString();

        // The checks run in order: an empty phone shows its toast and the code is not checked.
        // Only when both fields are non-empty does login run, and it receives the phone text as
        // typed, without the country code.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showText(LoginByCodeActivity.this, "请输入您的手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showText(LoginByCodeActivity.this, "请输入验证码");
        } else {
            String fullNumber = countryCode + username;
            login(username, code);
        }
    }

    /**
     * 登录验证
     *
     * @param mobile  手机号码
     * @param captcha 验证码
     */
    private void login(String mobile, String captcha) {
        // Posts mobile, captcha, the stored device id and medium_type "1" to loginByCode and
        // expects a LoginBean. The listener attached below handles the reply.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(LoginByCodeActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("captcha", captcha);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        gsonRequestHelper.sendPOSTRequest("https://api.remes.example/api/user/loginByCode", LoginBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    LoginBean bean = (LoginBean) response;
                    if (bean != null) {
                        String code = bean.code;
                        // Three outcomes: "200" logs in, "1001" offers registration through
                        // showNotice, and any other code shows the server's msg. An error reply
                        // produces no toast.
                        if (code.equals("200")) {
                            // 保存uid
                            String data = bean.data;
                            // The value in bean.data is stored as the uid before clockin fires, so
                            // the stored uid is already updated when the sign-in request is sent.
                            SPHelper.setUid(data);

                            // 签到
                            clockin();

                            ToastUtils.showText(LoginByCodeActivity.this, "登录成功");
                            // With a flag, loginSuccessOption decides where to go. Without one,
                            // MainActivity is opened here and the screen closes with 200. Note
                            // that loginSuccessOption's own empty-flag branch closes with 200 but
                            // does not open MainActivity.
                            if (!TextUtils.isEmpty(flag)) {
                                loginSuccessOption();
                            } else {
                                Intent intent = new Intent(LoginByCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                setResult(200);
                                finish();
                            }
                        } else if (code.equals("1001")) {
                            // 提示用户注册
                            showNotice();
                        } else {
                            ToastUtils.showText(LoginByCodeActivity.this, bean.msg);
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
     * 弹窗提示注册
     */
    private void showNotice() {
        // Asks whether to register the unregistered number; the confirm button opens registration
        // and the cancel button only dismisses.
        final CancelNoticeDialog2 dialog = new CancelNoticeDialog2(this,
                "该手机号还未注册，是否去注册？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                Intent intent = new Intent(LoginByCodeActivity.this, RegisterActivity.class);
                // Request code 200; if RegisterActivity finishes with result 200, onActivityResult
                // closes this screen with 200 as well.
                startActivityForResult(intent, 200);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // Touching outside the dialog does not dismiss it, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The button labels are set after show().
        dialog.setConfirmText("去注册");
        dialog.setCanelText("不用了");
    }

    /**
     * 签到
     */
    private void clockin() {
        // Posts an empty map to clockIn and stores the outcome in SPHelper: true for code "200",
        // false for any other code. A network error leaves the stored value untouched because
        // onError is empty.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(LoginByCodeActivity.this);
        Map<String, String> map = new HashMap<>();
        gsonRequestHelper.sendPOSTRequest("http://api.remes.example/api/user/clockIn", BaseBean.class, map, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        String code = bean.code;
                        if (code.equals("200")) {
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

    /**
     * 获取验证码
     *
     * @param view
     */
    public void getVerifyCodeClick(View view) {
        String countryCode = text_country_code.getText().toString();
        String username = edit_username.getText().toString();

        // Only the length is checked, not the characters. For example, "1380013" (7 chars) is
        // rejected, while any text of 11 or more chars passes and is sent without the country
        // code.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showText(LoginByCodeActivity.this, "请输入手机号码");
        } else if (username.length() < 11) {
            ToastUtils.showText(LoginByCodeActivity.this, "请输入正确的手机号码");
        } else {
            String fullNumber = countryCode + username;
            sendVerifyCode(username);
        }
    }

    /**
     * Posts only the mobile to the SMS login endpoint and expects a BaseBean.
     */
    private void sendVerifyCode(String mobile) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(LoginByCodeActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        gsonRequestHelper.sendPOSTRequest("http://api.remes.example/api/sms/login", BaseBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        String code = bean.code;
                        if (code.equals("200")) {
                            ToastUtils.showText(LoginByCodeActivity.this, "验证码发送成功，请注意查收");
                            // Starts a 60 000 ms countdown (60 * 1000) ticking every 1000 ms on
                            // the send-code view, which gives 60 one-second ticks. A new timer is
                            // made on every successful send.
                            new CountDownTimerUtils(LoginByCodeActivity.this, text_send_code, 60 * 1000, 1000).start();
                        } else {
                            ToastUtils.showText(LoginByCodeActivity.this, bean.msg);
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
        v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 注册广播接收器（只注册一次）
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("authLogin");// 设置过滤条件
            registerReceiver(receiveBroadCast, filter);// 注册广播
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single registration made in onResume.
        super.onDestroy();

        // 取消注册广播
        unregisterReceiver(receiveBroadCast);
    }

    // 接收微信登录返回的code广播接收器
    class ReceiveBroadCast extends BroadcastReceiver {
        /**
         * Ignores the intent's contents and reads the shared static ConfigManager.WxAuthCode. The
         * check runs with device_type "2" only when that code is non-empty.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!TextUtils.isEmpty(ConfigManager.WxAuthCode)) {
                isWxBindPhone(ConfigManager.WxAuthCode, "2");
            }
        }
    }

    /**
     * 判断微信是否绑定手机号
     *
     * @param code        微信授权码
     * @param device_type 设备类型1.QQ2微信3新浪
     */
    private void isWxBindPhone(String code, final String device_type) {
        // Sends the WeChat code, device type, device id and medium_type "1" to checkLogin and
        // expects a ThirdLoginBean.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(LoginByCodeActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("device_type", device_type);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        gsonRequestHelper.sendPOSTRequest("https://api.remes.example/api/user/third/checkLogin", ThirdLoginBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    ThirdLoginBean bean = (ThirdLoginBean) response;
                    if (bean != null) {
                        String code = bean.code;
                        if (code.equals("200")) {
                            // is_bind "1" leads to phone binding: openid, device type, avatr and
                            // nickname go to LoginBindMobileActivity under request code 100. Any
                            // other value logs in directly with bean.data.token as the uid.
                            if (bean.data.is_bind.equals("1")) {
                                // 去绑定手机页面
                                Intent intent = new Intent(LoginByCodeActivity.this, LoginBindMobileActivity.class);
                                intent.putExtra("openid", bean.data.openid);
                                intent.putExtra("device_type", device_type);
                                intent.putExtra("avatr", bean.data.avatr);
                                intent.putExtra("nickname", bean.data.nickname);
                                startActivityForResult(intent, 100);
                            } else {
                                // 保存uid
                                String data = bean.data.token;
                                SPHelper.setUid(data);

                                // 签到
                                clockin();

                                // 直接进入登录
                                ToastUtils.showText(LoginByCodeActivity.this, "登录成功");
                                // Third-party logins always close through loginSuccessOption. With
                                // an empty flag that means result 200 without opening
                                // MainActivity, unlike the phone path.
                                loginSuccessOption();
                            }
                        } else {
                            ToastUtils.showText(LoginByCodeActivity.this, bean.msg);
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
     * 登录成功后跳转
     */
    private void loginSuccessOption() {
        // Maps the flag to an exit: "tab_memorial_hall" closes with 2000, "tab_friend" with 3000,
        // "loading_login" opens MainActivity and closes with 200, and "personal_info" closes with
        // 200. Any other non-empty flag matches no branch, so the screen stays open with no result
        // set.
        if (!TextUtils.isEmpty(flag)) {
            if (flag.equals("tab_memorial_hall")) {
                setResult(2000);
                finish();
            } else if (flag.equals("tab_friend")) {
                setResult(3000);
                finish();
            } else if (flag.equals("loading_login")) {
                startActivity(new Intent(LoginByCodeActivity.this, MainActivity.class));
                setResult(200);
                finish();
            } else if (flag.equals("personal_info")) {
                setResult(200);
                finish();
            }
        } else {
            setResult(200);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 11101 goes to the Tencent SDK, and any other request code goes to the Weibo SSO
        // handler if one exists. The resultCode checks below then run regardless of which branch
        // was taken.
        super.onActivityResult(requestCode, resultCode, data);
        // 11101: QQ登录请求码
        if (requestCode == 11101) {
            // -1 is Activity.RESULT_OK; a cancelled QQ login is not passed to the SDK.
            if (resultCode == -1) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            // SSO 授权回调
            // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        // Results are matched by result code, not request code. For example,
        // LoginBindMobileActivity (request 100) or RegisterActivity (request 200) returning 200
        // both close this screen with 200.
        if (resultCode == 200) {
            setResult(200);
            finish();
        } else if (resultCode == 5000) {
            // Result 5000 requires data carrying a "countryCodeData" extra. The short name fills
            // the country label and the code fills text_country_code, which loginClick and
            // getVerifyCodeClick read.
            CountryCodeTitleBean.CountryCodeData codeData = (CountryCodeTitleBean.CountryCodeData) data.getSerializableExtra("countryCodeData");
            if (codeData != null) {
                TextView text_country_name = (TextView) findViewById(R.id.text_country_name);
                // 国家名称
                text_country_name.setText(codeData.simple_name);

                // 国家代码
                TextView text_country_code = (TextView) findViewById(R.id.text_country_code);
                text_country_code.setText(codeData.code);
            }
        }
    }

    /**
     * 微信登录
     *
     * @param view
     */
    public void wxLogin(View view) {
        // Stops with a toast when WeChat is absent. Otherwise it sends an auth request with scope
        // snsapi_userinfo and a fixed state. The reply is not handled here; ReceiveBroadCast picks
        // it up later through ConfigManager.WxAuthCode.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showText(LoginByCodeActivity.this, "您还没有安装微信");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_remes";
        wxapi.sendReq(req);
    }

    /**
     * QQ登录
     *
     * @param view
     */
    public void qqLogin(View view) {
        // Toggles on session state: without a valid session it starts login with scope "all"; with
        // one it only logs out. Each tap therefore alternates between the two and never checks
        // binding from an existing session.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", uiListener);
        } else {
            mTencent.logout(this);
        }
    }

    /**
     * Handles the QQ SDK's login reply, which is expected to be a JSONObject.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            Log.e("qq login response:", "ret=" + json.optInt("ret"));
            try {
                int code = json.getInt("ret");
                // Only ret 0 continues. Any other value is dropped after the log, and a missing
                // openid, access_token or expires_in key throws JSONException, which is only
                // printed.
                if (code == 0) {
                    String openid = json.getString("openid");
                    String access_token = json.getString("access_token");
                    String expires_in = json.getString("expires_in");

                    // The openid and token are stored on mTencent before the server check, so the
                    // SDK session reflects this login.
                    mTencent.setOpenId(openid);
                    mTencent.setAccessToken(access_token, expires_in);

                    // Device type "1" marks QQ for the server.
                    isQqBindPhone(openid, access_token, "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            Log.e("qq login error:", e.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 判断QQ是否绑定手机号
     *
     * @param openid       第三方用户标识
     * @param access_token 访问令牌
     * @param device_type  设备类型1.QQ2微信3新浪
     */
    private void isQqBindPhone(String openid, String access_token, final String device_type) {
        // Same flow as isWxBindPhone, but it sends the QQ openid and access token instead of an
        // auth code.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("access_token", access_token);
        map.put("device_type", device_type);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        gsonRequestHelper.sendPOSTRequest("https://api.remes.example/api/user/third/checkLogin", ThirdLoginBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    ThirdLoginBean bean = (ThirdLoginBean) response;
                    if (bean != null) {
                        String code = bean.code;
                        if (code.equals("200")) {
                            if (bean.data.is_bind.equals("1")) {
                                // 去绑定手机号
                                Intent intent = new Intent(LoginByCodeActivity.this, LoginBindMobileActivity.class);
                                intent.putExtra("openid", bean.data.openid);
                                intent.putExtra("device_type", device_type);
                                intent.putExtra("avatr", bean.data.avatr);
                                intent.putExtra("nickname", bean.data.nickname);
                                startActivityForResult(intent, 100);
                            } else {
                                // 保存uid
                                String data = bean.data.token;
                                SPHelper.setUid(data);

                                // 签到
                                clockin();

                                // 直接登录
                                ToastUtils.showText(LoginByCodeActivity.this, "登录成功");
                                loginSuccessOption();
                            }
                        } else {
                            ToastUtils.showText(LoginByCodeActivity.this, bean.msg);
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
     * 微博登录
     *
     * @param view
     */
    public void wbLogin(View view) {
        //从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
        // 第一次启动本应用，AccessToken 不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken.isSessionValid()) {
            isWbBindPhone(mAccessToken.getUid(), mAccessToken.getToken(), "3");
        } else {
            // SSO 授权, ALL IN ONE
            // 如果手机安装了微博客户端则使用客户端授权,没有则进行网页授权
            mSsoHandler = new SsoHandler(this);
            // The SDK's result comes back through onActivityResult, which forwards it to this
            // handler; the handler then calls SelfWbAuthListener.
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
    }

    /**
     * 判断微博是否绑定手机号
     *
     * @param openid       第三方用户标识
     * @param access_token 访问令牌
     * @param device_type  设备类型1.QQ2微信3新浪
     */
    private void isWbBindPhone(String openid, String access_token, final String device_type) {
        // Same binding flow as the QQ and WeChat checks, with the Weibo uid as openid and its
        // token.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("access_token", access_token);
        map.put("device_type", device_type);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        gsonRequestHelper.sendPOSTRequest("https://api.remes.example/api/user/third/checkLogin", ThirdLoginBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    ThirdLoginBean bean = (ThirdLoginBean) response;
                    if (bean != null) {
                        String code = bean.code;
                        if (code.equals("200")) {
                            if (bean.data.is_bind.equals("1")) {
                                // 去绑定手机号
                                Intent intent = new Intent(LoginByCodeActivity.this, LoginBindMobileActivity.class);
                                intent.putExtra("openid", bean.data.openid);
                                intent.putExtra("device_type", device_type);
                                intent.putExtra("avatr", bean.data.avatr);
                                intent.putExtra("nickname", bean.data.nickname);
                                startActivityForResult(intent, 100);
                            } else {
                                // 保存uid
                                String data = bean.data.token;
                                SPHelper.setUid(data);

                                // 签到
                                clockin();

                                // 直接登录
                                ToastUtils.showText(LoginByCodeActivity.this, "登录成功");
                                loginSuccessOption();
                            }
                        } else {
                            ToastUtils.showText(LoginByCodeActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token update and the server request are moved onto the UI thread. An invalid
            // token is neither saved nor sent, and no message is shown.
            LoginByCodeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(LoginByCodeActivity.this, mAccessToken);
                        isWbBindPhone(mAccessToken.getUid(), mAccessToken.getToken(), "3");
                    }
                }
            });
        }

        @Override
        public void cancel() {
            // Only a toast; mSsoHandler is kept, so a later tap builds a fresh one anyway.
            ToastUtils.showText(LoginByCodeActivity.this, "取消登录");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // Shows the SDK's error text as given.
            ToastUtils.showText(LoginByCodeActivity.this, errorMessage.getErrorMessage());
        }
    }

    /**
     * 隐私政策和条款
     *
     * @param view
     */
    public void skipToUserPolicy(View view) {
        // Both policy pages share PolicyActivity; the "flag" constant chooses which text it shows.
        Intent intent = new Intent(LoginByCodeActivity.this, PolicyActivity.class);
        intent.putExtra("flag", PolicyActivity.USER_POLICY);
        startActivity(intent);
    }

    public void skipToPrivacyPolicy(View view) {
        Intent intent = new Intent(LoginByCodeActivity.this, PolicyActivity.class);
        intent.putExtra("flag", PolicyActivity.PRIVACY_POLICY);
        startActivity(intent);
    }

    /**
     * 选择国家区号
     *
     * @param view
     */
    public void selectCountryCode(View view) {
        // Passes flag 4 and request code 5000; onActivityResult applies the choice only when the
        // result code is also 5000.
        Intent intent = new Intent(LoginByCodeActivity.this, CountryCodeActivity.class);
        intent.putExtra("flag", 4);
        startActivityForResult(intent, 5000);
    }
}
