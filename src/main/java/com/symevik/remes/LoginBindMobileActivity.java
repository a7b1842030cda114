/*
 * Lets a user who signed in through a third-party account attach a mobile number and password to
 * it. The caller passes openid, device_type, avatr and nickname as intent extras, and the screen
 * shows that avatar and nickname over a looping background video. The flow runs in this order: the
 * user may pick a country code through CountryCodeActivity, asks for an SMS code with
 * getVerifyCodeClick, then submits with bindClick. A successful bind stores the returned uid,
 * fires a daily clock-in request, opens MainActivity and finishes with result 200.
 */
package com.symevik.remes;

import android.content.Intent;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.bean.LoginBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.utils.CountDownTimerUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录还未绑定手机号
 */

public class LoginBindMobileActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoView         myVideoView;
    private EditText          edit_username, edit_password, edit_code;
    private TextView          text_send_code, text_country_code;
    private ImageView         image_eye;

    /**
     * Third-party identity read once from the launching intent in initView and sent unchanged with
     * the bind request; any of them is null if the caller left that extra out.
     */
    private String openid;
    private String device_type;
    private String avatr;
    private String nickname;

    private ImageView user_image;
    private TextView  user_name;

    /**
     * The status bar is set up after setContentView, then initView reads the intent and binds
     * every view this activity uses later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_mobile);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        device_type = getIntent().getStringExtra("device_type");
        openid = getIntent().getStringExtra("openid");
        avatr = getIntent().getStringExtra("avatr");
        nickname = getIntent().getStringExtra("nickname");

        text_country_code = (TextView) findViewById(R.id.text_country_code);
        myVideoView = (VideoView) findViewById(R.id.videoView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myVideoView.setLayoutParams(layoutParams);
        // Posting to a Handler created on the main thread defers video setup until onCreate has
        // returned, after the layout params above are applied. The clip is chosen from
        // ConfigManager.VIDEO_BG_ARR by the static LoadingActivity.video_index, so it matches the
        // background picked on the loading screen.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final String path = Uri.parse(ConfigManager.VIDEO_BG_ARR[LoadingActivity.video_index]).toString();
                myVideoView.setVideoPath(path);
                myVideoView.start();
                // Once prepared, the player is started and set to loop so the background keeps
                // playing.
                myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    }
                });
                // The completion listener reloads the same path and restarts playback, a second
                // way to keep the background running if playback ends.
                myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        myVideoView.setVideoPath(path);
                        myVideoView.start();
                    }
                });
            }
        });
        // 帐号
        edit_username = (EditText) findViewById(R.id.edit_username);
        // 验证码
        edit_code = (EditText) findViewById(R.id.edit_code);
        // 发送验证码
        text_send_code = (TextView) findViewById(R.id.text_send_code);
        // 用户头像
        user_image = (ImageView) findViewById(R.id.user_image);
        // 用户昵称
        user_name = (TextView) findViewById(R.id.user_name);
        // 密码
        edit_password = (EditText) findViewById(R.id.edit_password);
        image_eye = (ImageView) findViewById(R.id.image_eye);


        // With no avatar URL, the default image follows the theme tag: 0 gives the plain default
        // and 1 the warm one. Any other tag leaves whatever image the layout sets.
        if (!TextUtils.isEmpty(avatr)) {
            ImageLoader.getInstance().displayImage(avatr, user_image, RemesApp.avatar_options);
        } else {
            if (SPHelper.getThemeTag() == 0) {
                user_image.setImageResource(R.mipmap.image_default_avatar);
            } else if (SPHelper.getThemeTag() == 1) {
                user_image.setImageResource(R.mipmap.image_default_avatar_warm);
            }
        }

        // An empty or missing nickname falls back to a fixed placeholder label.
        if (!TextUtils.isEmpty(nickname)) {
            user_name.setText(nickname);
        } else {
            user_name.setText("用户昵称");
        }
    }

    /**
     * 设置眼睛是否可见
     */
    public void setPasswordEye(View view) {
        // 144 equals InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90), the value set in the
        // else branch. The check therefore asks whether this method last made the password
        // visible. If so it masks it again and shows the closed eye; any other input type,
        // including the layout's initial one, switches to visible.
        if (144 == edit_password.getInputType()) {
            edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_eye.setImageResource(R.mipmap.login_close);
        } else {
            edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_eye.setImageResource(R.mipmap.login_open);
        }
        // Changing the input type and transformation resets the cursor, so it is moved back to the
        // end of the current text.
        edit_password.setSelection(edit_password.getText().toString().length());
    }

    /**
     * 返回键的点击事件
     */
    public void back(View view) {
        finish();
    }

    /**
     * 清空帐号
     */
    public void cleanUsername(View view) {
        edit_username.setText("");
    }

    /**
     * 绑定手机号
     */
    public void bindClick(View view) {
        // Checks run in this order and stop at the first failure with a toast: empty number, empty
        // code, empty password, then password length. A password of exactly 6 characters passes,
        // and 5 is rejected.
        String countryRegion = text_country_code.getText().toString();
        String loginAccount = edit_username.getText().toString();
        String verifyCode = edit_code.getText().toString();
        String password = edit_password.getText().toString();
        if (TextUtils.isEmpty(loginAccount)) {
            ToastUtils.showText(this, "请输入您的手机号");
            return;
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showText(this, "请输入验证码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showText(this, "请输入密码");
            return;
        } else if (password.length() < 6) {
            ToastUtils.showText(this, "请输入大于6位密码");
            return;
        } else {
            /* 组装参数格式 */
            StringBuffer accountBuffer = new StringBuffer();
            accountBuffer.append(countryRegion).append(loginAccount);
            bind(loginAccount, verifyCode, password);
        }
    }

    /**
     * Sends the bind form as a POST and parses the reply as LoginBean. The openid and device_type
     * come from the intent extras, device_id comes from SPHelper, and medium_type is always "1".
     */
    private void bind(String mobile, String captcha, String password) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(LoginBindMobileActivity.this);
        Map<String, String> mMap = new HashMap<>();
        mMap.put("mobile", mobile);
        mMap.put("captcha", captcha);
        mMap.put("device_type", device_type);
        mMap.put("pwd", password);
        mMap.put("openid", openid);
        mMap.put("device_id", SPHelper.getDeviceId());
        mMap.put("medium_type", "1");
        requestHelper.sendPOSTRequest("http://server.example/api/user/third/bindMobile", LoginBean.class, mMap, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    LoginBean loginBean = (LoginBean) response;
                    if (loginBean != null) {
                        // The server reports success with the string code "200"; any other code
                        // shows the server's msg instead. The uid is saved before clockin is
                        // called.
                        if (loginBean.code.equals("200")) {
                            // The uid stored here is the bind response's data field.
                            SPHelper.setUid(loginBean.data);

                            //每日签到
                            clockin();


                            ToastUtils.showText(LoginBindMobileActivity.this, "登录成功");
                            Intent intent = new Intent(LoginBindMobileActivity.this, MainActivity.class);
                            startActivity(intent);
                            // The result code 200 tells the activity that started this screen that
                            // the bind and login succeeded.
                            setResult(200);
                            finish();
                        } else {
                            ToastUtils.showText(LoginBindMobileActivity.this, loginBean.msg);
                        }
                    }
                }
            }
        });
    }

    //每日签到
    private void clockin() {
        // Posts an empty form and records in SPHelper whether the server answered with code "200".
        // Any other code stores false; an error or a null response leaves the stored flag
        // unchanged.
        GsonRequestHelper helper = new GsonRequestHelper(LoginBindMobileActivity.this);
        Map<String, String> mMap = new HashMap<>();
        helper.sendPOSTRequest("http://server.example/api/user/clockIn", BaseBean.class, mMap, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            SPHelper.setClockin(true);
                        } else {
                            SPHelper.setClockin(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     */
    public void getVerifyCodeClick(View view) {
        // The number must be non-empty and at least 11 characters long before a code is requested.
        // For example, "1380013800" has 10 characters and is rejected.
        String countryRegion = text_country_code.getText().toString();
        String loginAccount = edit_username.getText().toString();
        if (TextUtils.isEmpty(loginAccount)) {
            ToastUtils.showText(this, "请输入手机号码");
            return;
        } else if (loginAccount.length() < 11) {
            ToastUtils.showText(this, "请输入正确的手机号码");
            return;
        } else {
            StringBuffer accountBuffer = new StringBuffer();
            accountBuffer.append(countryRegion).append(loginAccount);
            sendVerifyCode(loginAccount);
        }
    }

    /**
     * Asks the server to text a binding code to the given number. Only a "200" reply starts the
     * countdown on the send-code label, 60000 ms long and ticking every 1000 ms; other replies
     * show the server's msg.
     */
    private void sendVerifyCode(String mobile) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(LoginBindMobileActivity.this);
        Map<String, String> mMap = new HashMap<>();
        mMap.put("mobile", mobile);
        requestHelper.sendPOSTRequest("http://server.example/api/sms/user/bind", BaseBean.class, mMap, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            ToastUtils.showText(LoginBindMobileActivity.this, "验证码发送成功，请注意查收");
                            CountDownTimerUtils downTimerUtils = new CountDownTimerUtils(LoginBindMobileActivity.this, text_send_code, 60000L, 1000L);
                            downTimerUtils.start();
                        } else {
                            ToastUtils.showText(LoginBindMobileActivity.this, baseBean.msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Only a result code of 5000 is handled, and the request code is not checked. The extra
     * "countryCodeData" supplies the short country name and the dialing code shown on this screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 5000:
                CountryCodeTitleBean.CountryCodeData countryCodeData = (CountryCodeTitleBean.CountryCodeData) data.getSerializableExtra("countryCodeData");
                // A missing or null countryCodeData extra leaves both labels unchanged.
                if (countryCodeData != null) {
                    ((TextView) findViewById(R.id.text_country_name)).setText(countryCodeData.simple_name);
                    ((TextView) findViewById(R.id.text_country_code)).setText(countryCodeData.code);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the country picker with flag 5 and request code 5000. The choice comes back through
     * onActivityResult and replaces the text in text_country_code.
     */
    public void selectCountryCode(View view) {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        intent.putExtra("flag", 5);
        startActivityForResult(intent, 5000);
    }
}
