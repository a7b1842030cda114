/*
 * Runs the app's sign-in screen. It plays a looping background video, refills the saved account
 * and password, and signs the user in either with account and password or through WeChat, QQ or
 * Weibo authorization. Each path ends in a POST through GsonRequestHelper. An answer of "200" that
 * needs no binding stores the returned token with SPHelper, starts a clock-in request and calls
 * loginSuccessOption, which picks a result code from the "flag" extra and closes the screen.
 * WeChat codes arrive through a broadcast receiver registered in onResume. QQ and Weibo results,
 * and replies from the child screens, come back through onActivityResult.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.bean.LoginBean;
import com.symevik.remes.bean.ThirdLoginBean;
import com.symevik.remes.http.ConfigManager;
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
 * Keeps the input views, one handle for each third-party SDK and the flag that decides where a
 * successful login returns to. Each public method that takes a View is a click handler and gets
 * the tapped view as its argument.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView myVideoView;
    private EditText edit_username;
    private EditText edit_password;
    private ImageView image_eye;
    private TextView text_country_code;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Read from the launching Intent's "flag" extra in initView and passed on to
     * LoginByCodeActivity. When it is null or empty, a successful login simply finishes the
     * screen.
     */
    private String flag;

    //微信
    private IWXAPI wxapi;
    //qq
    private Tencent mTencent;
    /**
     * The same listener instance serves mTencent.login in qqLogin and handleLoginData in
     * onActivityResult, so QQ results are parsed in one place.
     */
    private BaseUiListener uiListener = new BaseUiListener();

    //微博
    private Oauth2AccessToken mAccessToken;
    /**
     * Created only when wbLogin has to show the authorization page and null until then.
     * onActivityResult checks it for null before forwarding results to it.
     */
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TopBarUtils.initStatusBar(this);

        //初始化微信
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        //初始化qq
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        //初始化微博
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog,invitation_write");
        // Registers the Weibo SDK with the AuthInfo above during onCreate, before any login button
        // can be tapped.
        WbSdk.install(this, mAuthInfo);

        initView();
    }

    private void initView(){
        // getStringExtra returns null when the launcher sent no flag, which loginSuccessOption
        // treats the same as an empty string.
        flag = getIntent().getStringExtra("flag");
        myVideoView = findViewById(R.id.videoView);
        text_country_code = findViewById(R.id.text_country_code);
        //全屏
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT together with all four parent-edge rules stretches the video over the whole
        // RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myVideoView.setLayoutParams(layoutParams);

        // Posting moves the video setup to a later turn of the main thread's message queue, after
        // onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The clip is chosen by the static LoadingActivity.video_index within
                // ConfigManager.VIDEO_BG_ARR. An index outside the array throws
                // ArrayIndexOutOfBoundsException on the main thread.
                final Uri uri = Uri.parse(ConfigManager.VIDEO_BG_ARR[LoadingActivity.video_index]);
                final String videoPath = uri.toString();
                myVideoView.setVideoPath(videoPath);
                myVideoView.start(); //播放视频

                myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Starting again once the player is prepared and turning on looping keeps
                        // the clip replaying without further calls.
                        mediaPlayer.start(); //准备完毕后开始播放
                        mediaPlayer.setLooping(true); //循环播放
                    }
                });

                //通过此监听，实现连续播放
                myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Reloads the path captured above and starts again, so playback resumes
                        // from the beginning if a completion is reported.
                        myVideoView.setVideoPath(videoPath); //循环播放
                        myVideoView.start(); //播放视频
                    }
                });
            }
        });

        edit_username = findViewById(R.id.edit_username);
        edit_password = findViewById(R.id.edit_password);
        // Fills both fields with the credentials that login saved after its last "200" answer, so
        // a returning user can tap login straight away.
        edit_username.setText(SPHelper.getUsername());
        edit_password.setText(SPHelper.getPassword());
        image_eye = findViewById(R.id.image_eye);
    }

    //清除用户名
    public void cleanUsername(View view){
        edit_username.setText("");
    }

    //改变密码显示隐藏状态
    public void setPasswordEye(View view) {
        // The current input type decides the toggle. Visible-password input becomes masked with
        // the closed-eye icon; any other type becomes visible with the open-eye icon.
        if(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == edit_password.getInputType()) {
            edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_eye.setImageResource(R.mipmap.login_close);
        } else {
            edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_eye.setImageResource(R.mipmap.login_open);
        }
        String pwd = edit_password.getText().toString();
        // Puts the cursor after the last character, for example at index 3 for "abc", once the
        // input type has changed.
        edit_password.setSelection(pwd.length());
    }

    //点击登录
    public void loginClick(View view) {
        String countryCode = text_country_code.getText().toString();
        final String username = edit_username.getText().toString();
        final String pwd = edit_password.getText().toString();
        // The account is checked before the password. With both fields empty, only the account
        // prompt appears and no request is sent.
        if(TextUtils.isEmpty(username)) {
            ToastUtils.showText(this, "请输入账号或手机号");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showText(this, "请输入密码");
        } else {
            final String mobile = countryCode + username;
            // login gets the typed account, which it sends as the "mobile" field, together with
            // the typed password.
            login(username, pwd);
        }
    }

    //免密登录
    public void loginByCode(View view) {
        Intent intent = new Intent(this,LoginByCodeActivity.class);
        // Forwards this screen's flag. When that screen returns resultCode 200, onActivityResult
        // finishes this one through loginSuccessOption2.
        intent.putExtra("flag", flag);
        startActivityForResult(intent, 200);
    }

    //忘记密码
    public void forgetPwd(View view) {
        Intent intent = new Intent(this,ForgetPwdActivity.class);
        // When this screen returns resultCode 300, onActivityResult reloads the saved username and
        // clears the password field.
        startActivityForResult(intent, 300);
    }
    //动态注册广播接受者
    @Override
    protected void onResume() {
        super.onResume();
        //只注册一次，避免重复注册
        if (receiveBroadCast == null) {
            // This is the only place the receiver is registered, so WeChat broadcasts are handled
            // only after the first onResume. Its single unregister is in onDestroy.
            receiveBroadCast = new ReceiveBroadCast();
            //创建意图过滤器
            IntentFilter intentFilter = new IntentFilter();
            // Only broadcasts whose action is "authLogin" reach ReceiveBroadCast.
            intentFilter.addAction("authLogin");

            //注册广播
            registerReceiver(receiveBroadCast, intentFilter);
        }
    }
    //动态注销广播接受者
    @Override
    public void onDestroy() {
        super.onDestroy();
        //与注册时一致
        unregisterReceiver(receiveBroadCast);
    }

    //左上角返回
    public void back(View view) {
        // The toolbar back button and the hardware Back key both finish with result 1000. That
        // code differs from the login-success codes 2000, 3000, 4000 and 100.
        setResult(1000);
        finish();
    }
    //(物理按键)返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled, so holding Back finishes the screen once.
        // Every other key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //监听返回键
            setResult(1000);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    //判断微信是否绑定手机号
    private void isWxBindPhone(final String code, final String device_type) {
        // WeChat version of the binding check. It sends the authorization code instead of an
        // openid and token, with device_type "2" from ReceiveBroadCast, plus this device's id.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("device_type", device_type);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        helper.sendPOSTRequest("http://app-server.example/api/user/third/checkLogin", ThirdLoginBean.class, map, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    final ThirdLoginBean bean = (ThirdLoginBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            // An is_bind value of "1" starts LoginBindMobileActivity with request
                            // code 100, passing the openid, avatar and nickname. Any other value
                            // counts as logged in.
                            if(bean.data.is_bind.equals("1")) {
                                Intent intent = new Intent(LoginActivity.this, LoginBindMobileActivity.class);
                                intent.putExtra("openid", bean.data.openid);
                                intent.putExtra("device_type", device_type);
                                intent.putExtra("avatr", bean.data.avatr);
                                intent.putExtra("nickname", bean.data.nickname);
                                startActivityForResult(intent, 100);
                            } else {
                                // The server's token is stored as the uid, which is the same step
                                // the password path takes with bean.data.
                                SPHelper.setUid(bean.data.token);
                                clockin();
                                ToastUtils.showText(LoginActivity.this, "登录成功");
                                loginSuccessOption();
                            }
                        } else {
                            // Any code other than "200" shows the server's msg and leaves the
                            // screen open.
                            ToastUtils.showText(LoginActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
    //账号密码登录
    private void login(final String mobile, final String pwd) {
        // Password login. The account is sent as "mobile" together with the device id.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("pwd", pwd);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        helper.sendPOSTRequest("http://app-server.example/api/user/login", LoginBean.class, map, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    LoginBean bean = (LoginBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            // The typed account and password are saved only after a "200" answer,
                            // which is what initView later uses to fill the fields.
                            SPHelper.setUsername(mobile);
                            SPHelper.setPassword(pwd);
                            // Storing the uid before clockin lets the clock-in request run right
                            // after a successful login.
                            SPHelper.setUid(bean.data);
                            clockin();
                            ToastUtils.showText(LoginActivity.this, "登录成功");
                            loginSuccessOption();
                        } else {
                            // A refused login shows the server's msg. The saved credentials stay
                            // as they were.
                            ToastUtils.showText(LoginActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
    //登录成功后自动签到
    private void clockin() {
        // Sent after every successful login with an empty body. It only records, through
        // SPHelper.setClockin, whether the server answered "200"; the login flow continues without
        // waiting for it.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        helper.sendPOSTRequest("http://app-server.example/api/user/clockIn", BaseBean.class, map, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


    ////////////////////////////////////////////////第三方登录////////////////////////////////////////////////////////////////

    //微信登录
    public void wxLogin(View view) {
        // Without the WeChat app installed, no request is sent and only a toast appears.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showText(this, "您还没有安装微信");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            //用于授权登录
            req.scope = "snsapi_userinfo";
            //用于保持请求和回调的状态，授权请求后原样带回
            req.state = "wechat_remes";
            // Nothing here waits for the reply. Login continues when ReceiveBroadCast receives an
            // "authLogin" broadcast and ConfigManager.WxAuthCode is not empty.
            wxapi.sendReq(req);
        }
    }


    //QQ登录
    public void qqLogin(View view) {
        // With a valid session, this button logs out instead. A first tap logs in, a second tap
        // after a successful login clears the session, and a third starts a new login.
        if(!mTencent.isSessionValid()) {
            mTencent.login(this,"all", uiListener);
        } else {
            mTencent.logout(this);
        }
    }
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject. A missing key throws JSONException, which is
            // only printed.
            JSONObject jsonResponse = (JSONObject) response;
            try {
                int ret = jsonResponse.getInt("ret" );
                // Only ret 0 continues: the openid and token are set on mTencent and then checked
                // with the server as device_type "1". Any other ret ends here without a message.
                if(ret == 0) {
                    String openidString = jsonResponse.getString("openid");
                    String accessToken = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");
                    mTencent.setOpenId(openidString);
                    mTencent.setAccessToken(accessToken, expires);

                    isQqBindPhone(openidString, accessToken, "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("qq login error:", uiError.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    }
    //判断QQ是否绑定手机号
    private void isQqBindPhone(final String openid, final String accessToken, final String device_type) {
        // Same server check and response handling as isWxBindPhone, except that the account is
        // identified by the QQ openid and access token.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("access_token", accessToken);
        map.put("device_type", device_type);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        helper.sendPOSTRequest("http://app-server.example/api/user/third/checkLogin", ThirdLoginBean.class, map, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    final ThirdLoginBean bean = (ThirdLoginBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            // As in the WeChat check, "1" sends the user to
                            // LoginBindMobileActivity with request code 100, and any other value
                            // completes the login.
                            if(bean.data.is_bind.equals("1")) {
                                Intent intent = new Intent(LoginActivity.this, LoginBindMobileActivity.class);
                                intent.putExtra("openid", bean.data.openid);
                                intent.putExtra("device_type", device_type);
                                intent.putExtra("avatr", bean.data.avatr);
                                intent.putExtra("nickname", bean.data.nickname);
                                startActivityForResult(intent, 100);
                            } else {
                                SPHelper.setUid(bean.data.token);
                                clockin();
                                ToastUtils.showText(LoginActivity.this, "登录成功");
                                loginSuccessOption();
                            }
                        } else {
                            ToastUtils.showText(LoginActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }


    //微博登录
    public void wbLogin(View view) {
        // 从 SharedPreferences 中读取上次已保存好 AccessToken 等信息，
        // 第一次启动本应用，AccessToken 不可用
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // A still-valid saved token skips the authorization page. Its uid is sent as the openid
        // with device_type "3".
        if(mAccessToken.isSessionValid()) {
            //已经登录过，可以通过accessToken拉取用户信息了
            isWbBindPhone(mAccessToken.getUid(), mAccessToken.getToken(), "3");
        } else {
            //弹出微博授权页面
            mSsoHandler = new SsoHandler(this);
            // The authorization result comes back through the last branch of onActivityResult,
            // which passes it to this handler.
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
    }
    class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token and the follow-up request are handled on the UI thread. An invalid token
            // is neither saved nor used, so nothing more happens.
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                        isWbBindPhone(mAccessToken.getUid(), mAccessToken.getToken(), "3");
                    }
                }
            });
        }
        @Override
        public void cancel() {
            ToastUtils.showText(LoginActivity.this, "取消登录");
        }
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // The SDK's error text is shown as is.
            ToastUtils.showText(LoginActivity.this, errorMessage.getErrorMessage());
        }
    }
    //判断微博是否绑定手机号
    private void isWbBindPhone(final String openid, final String accessToken, final String device_type) {
        // Same check as isQqBindPhone, here with the Weibo uid as the openid and device_type "3".
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("access_token", accessToken);
        map.put("device_type", device_type);
        map.put("device_id", SPHelper.getDeviceId());
        map.put("medium_type", "1");
        helper.sendPOSTRequest("http://app-server.example/api/user/third/checkLogin", ThirdLoginBean.class, map, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    final ThirdLoginBean bean = (ThirdLoginBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            // The binding branch and the direct-login branch match the WeChat and
                            // QQ versions exactly.
                            if(bean.data.is_bind.equals("1")) {
                                Intent intent = new Intent(LoginActivity.this, LoginBindMobileActivity.class);
                                intent.putExtra("openid", bean.data.openid);
                                intent.putExtra("device_type", device_type);
                                intent.putExtra("avatr", bean.data.avatr);
                                intent.putExtra("nickname", bean.data.nickname);
                                startActivityForResult(intent, 100);
                            } else {
                                SPHelper.setUid(bean.data.token);
                                clockin();
                                ToastUtils.showText(LoginActivity.this, "登录成功");
                                loginSuccessOption();
                            }
                        } else {
                            ToastUtils.showText(LoginActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }


    ////////////////////////////////////处事选项/////////////////////////////////////////////////////
    //登录成功后的操作
    private void loginSuccessOption() {
        // Maps flag to a result: "tab_memorial_hall" gives 2000, "tab_friend" gives 3000 and
        // "personal_info" gives 4000. "loading_login" opens MainActivity before returning 100. An
        // empty flag just finishes; a non-empty flag matching none of these leaves the screen
        // open.
        if(!TextUtils.isEmpty(flag)) {
            if(flag.equals("tab_memorial_hall")) {
                setResult(2000);
                finish();
            } else if (flag.equals("tab_friend")) {
                setResult(3000);
                finish();
            } else if (flag.equals("personal_info")) {
                setResult(4000);
                finish();
            } else if (flag.equals("loading_login")) {
                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                startActivity(intent);
                setResult(100);
                finish();
            }
        } else {
            finish();
        }
    }
    //其他页面登录成功返回后的操作
    private void loginSuccessOption2() {
        // Same mapping as loginSuccessOption, except that "loading_login" returns 100 without
        // opening MainActivity. It runs when a child screen reports resultCode 200.
        if(!TextUtils.isEmpty(flag)) {
            if(flag.equals("tab_memorial_hall")) {
                setResult(2000);
                finish();
            } else if (flag.equals("tab_friend")) {
                setResult(3000);
                finish();
            } else if (flag.equals("personal_info")) {
                setResult(4000);
                finish();
            } else if (flag.equals("loading_login")) {
                setResult(100);
                finish();
            }
        } else {
            finish();
        }
    }

    //接收跳转页面接受回调的消息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is tested before requestCode, so a QQ or Weibo return whose resultCode is
        // 200, 2000, 3000, 300 or 5000 is taken by an earlier branch. For example, QQ returning
        // requestCode 11101 with resultCode -1 (Activity.RESULT_OK) passes the first five tests
        // and reaches handleLoginData.
        if(resultCode == 200) {
            loginSuccessOption2();
        } else if(resultCode == 2000) {
            // Results 2000 and 3000 from a child screen are handed straight back to this screen's
            // caller.
            setResult(2000);
            finish();
        } else if (resultCode == 3000) {
            setResult(3000);
            finish();
        } else if (resultCode == 300) {
            // After resultCode 300 the account field shows whatever SPHelper now holds, and the
            // password must be typed again.
            edit_username.setText(SPHelper.getUsername());
            edit_password.setText("");
        } else if (resultCode == 5000) {
            // This branch needs data to be non-null. A missing "countryCodeData" extra leaves both
            // labels unchanged.
            CountryCodeTitleBean.CountryCodeData countryCodeData = (CountryCodeTitleBean.CountryCodeData) data.getSerializableExtra("countryCodeData");
            if(countryCodeData != null) {
                TextView text_country_name = findViewById(R.id.text_country_name);
                text_country_name.setText(countryCodeData.simple_name);
                TextView text_country_code = findViewById(R.id.text_country_code);
                // This is the same label that loginClick reads the country code from.
                text_country_code.setText(countryCodeData.code);
            }
        } else if(requestCode == 11101) {
            //qq回调
            if(resultCode == -1) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            //微博回调
            if(mSsoHandler != null) {
                // Every remaining result arrives here. If wbLogin never started an authorization,
                // mSsoHandler is null and the result is ignored.
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

    }

    //微信登录成功后广播接受者的内部类
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is read from the static ConfigManager.WxAuthCode, not from the Intent. A
            // null or empty value ends here without a request.
            if(!TextUtils.isEmpty(ConfigManager.WxAuthCode)) {
                isWxBindPhone(ConfigManager.WxAuthCode, "2");
            }
        }
    }



    //《用户协议》获取政策
    public void skipToUserPolicy(View view) {
        Intent intent = new Intent(this, PolicyActivity.class);
        // PolicyActivity learns which page to show from the int extra "flag": 1 here, 2 in
        // skipToPrivacyPolicy.
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    //《隐私协议》获取政策
    public void skipToPrivacyPolicy(View view) {
        Intent intent = new Intent(this, PolicyActivity.class);
        // Started without a request code, so nothing comes back through onActivityResult.
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    //选择国家地区区号
    public void selectCountryCode(View view) {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        intent.putExtra("flag", 1);
        // onActivityResult applies a chosen country when resultCode is 5000, updating both the
        // name label and the code label.
        startActivityForResult(intent, 5000);
    }

}
