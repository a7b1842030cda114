/*
 * Drives a password reset screen: the user enters a phone number, asks for an SMS verification
 * code, then submits that code with a new password. Both actions check the input locally, post
 * form parameters through GsonRequestHelper and treat a BaseBean whose code is "200" as success,
 * otherwise showing its msg. A background video chosen by LoadingActivity.video_index loops behind
 * the form, and the password field can toggle visibility. A country code picked in
 * CountryCodeActivity comes back through onActivityResult, and a successful reset saves the
 * credentials via SPHelper and finishes with result 300.
 */
package com.symevik.remes;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.utils.CountDownTimerUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The public methods taking a View are not called from this class; their signature is the one
 * Android needs for onClick handlers named in a layout.
 */
public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {
    // 国家代码
    private TextView text_country_code;
    // 视频文件
    private VideoView myVideoView;
    // 手机
    private EditText edit_username;
    // 验证码
    private EditText edit_code;
    // 发送验证码
    private TextView text_send_code;
    // 密码
    private EditText edit_password;
    // 眼睛
    private ImageView image_eye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because every findViewById there looks up views
        // in this layout and returns null without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // 国家代码
        text_country_code = (TextView) findViewById(R.id.text_country_code);

        // 视频文件
        myVideoView = (VideoView) findViewById(R.id.videoView);
        // 设置尺寸
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The four ALIGN_PARENT rules pin the video to every edge of its RelativeLayout parent, so
        // it fills the area behind the form.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myVideoView.setLayoutParams(layoutParams);
        // 播放视频
        Handler myHandler = new Handler();
        // The Handler is created on the main thread, so posting the setup runs it on a later pass
        // of that thread's queue rather than inside onCreate.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // 获取随机播放的视频
                final String videoPath = Uri.parse(ConfigManager.VIDEO_BG_ARR[LoadingActivity.video_index]).toString();
                myVideoView.setVideoPath(videoPath);
                // 播放
                myVideoView.start();
                // Once prepared, the player is started again and set to loop, so the clip repeats
                // on its own.
                myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        //设置循环
                        mp.setLooping(true);
                    }
                });
                // Reloading the same path and starting again replays the clip if completion is
                // ever reported.
                myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 重新播放
                        myVideoView.setVideoPath(videoPath);
                        myVideoView.start();
                    }
                });
            }
        });
        // 手机
        edit_username = (EditText) findViewById(R.id.edit_username);
        // 验证码
        edit_code = (EditText) findViewById(R.id.edit_code);
        // 发送验证码
        text_send_code = (TextView) findViewById(R.id.text_send_code);
        // 密码
        edit_password = (EditText) findViewById(R.id.edit_password);
        // 眼睛
        image_eye = (ImageView) findViewById(R.id.image_eye);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * 删除手机号
     *
     * @param view
     */
    public void cleanUsername(View view) {
        edit_username.setText("");
    }

    /**
     * 密码可见状态改变
     *
     * @param view
     */
    public void setPasswordEye(View view) {
        // The current input type decides the direction: 144 switches to 128 with masked text and
        // the closed-eye icon; any other value switches to 144 with plain text and the open-eye
        // icon.
        if (144 == edit_password.getInputType()) {
            edit_password.setInputType(128);
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_eye.setImageResource(R.mipmap.login_close);
        } else {
            edit_password.setInputType(144);
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_eye.setImageResource(R.mipmap.login_open);
        }
        // 光标移到末尾
        edit_password.setSelection(edit_password.getText().toString().length());
    }

    /**
     * 确认
     *
     * @param view
     */
    public void confirmClick(View view) {
        // 国家代码
        String countryCode = text_country_code.getText().toString();
        // 手机号码
        final String username = edit_username.getText().toString();
        // 验证码
        final String verifyCode = edit_code.getText().toString();
        // 新密码
        final String newPwd = edit_password.getText().toString();
        // 检查用户名
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入您的手机号");
            return;
        }
        // Checks run in order and return at the first failure, so only one toast appears; an empty
        // phone field is reported before anything about the code or password. Only a minimum of 11
        // characters is enforced here.
        if (username.length() < 11) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入密码");
            return;
        }
        // The password check is a minimum of 6 characters; no upper limit is applied before
        // sending.
        if (newPwd.length() < 6) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入6-20位密码");
            return;
        }
        String mobile = countryCode + username;
        // Reaching this call means all five checks passed; the values go on exactly as typed, with
        // no trimming.
        confirm(username, verifyCode, newPwd);
    }

    /**
     * 确认
     */
    private void confirm(final String username, final String verifyCode, final String newPwd) {
        // Each tap builds a fresh helper and listener, so repeated taps send separate requests.
        GsonRequestHelper requestHelper = new GsonRequestHelper(ForgetPwdActivity.this);
        // Form fields mobile, captcha and pwd carry the phone number, verification code and new
        // password.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", username);
        params.put("captcha", verifyCode);
        params.put("pwd", newPwd);
        requestHelper.sendPOSTRequest("https://backend.example/api/user/modifyPwdForget", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Success means the parsed BaseBean has code equal to the string "200"; any other
                // code shows the server's msg and keeps the screen open so the user can retry.
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // The phone number and new password are written to SPHelper before
                            // finishing, so they are stored by the time the caller resumes.
                            SPHelper.setUsername(username);
                            SPHelper.setPassword(newPwd);
                            ToastUtils.showText(ForgetPwdActivity.this, "密码修改成功");
                            // Result code 300 lets the caller tell a completed reset from back,
                            // which finishes without setting a result.
                            setResult(300);
                            finish();
                        } else {
                            ToastUtils.showText(ForgetPwdActivity.this, baseBean.msg);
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
        // 国家代码
        String countryCode = text_country_code.getText().toString();
        // 手机号码
        String username = edit_username.getText().toString();
        // 检查用户名
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入手机号码");
            return;
        }
        // Same 11-character minimum as confirmClick, so a number accepted here also passes when
        // confirming.
        if (username.length() < 11) {
            ToastUtils.showText(ForgetPwdActivity.this, "请输入正确的手机号码");
            return;
        }
        String mobile = countryCode + username;
        sendVerifyCode(username);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(final String mobile) {
        // Sends only the phone number; the reply is judged by the same "200" code rule as the
        // reset request.
        GsonRequestHelper requestHelper = new GsonRequestHelper(ForgetPwdActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        // 手机号
        params.put("mobile", mobile);
        requestHelper.sendPOSTRequest("http://backend.example/api/sms/modifyPwd", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            ToastUtils.showText(ForgetPwdActivity.this, "验证码发送成功，请注意查收");
                            // A countdown of 60000 ms ticking every 1000 ms, that is 60 one-second
                            // ticks, is bound to the send-code label after a successful send.
                            new CountDownTimerUtils(ForgetPwdActivity.this, text_send_code, 1000 * 60, 1000).start();
                        } else {
                            ToastUtils.showText(ForgetPwdActivity.this, baseBean.msg);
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
        // The switch has only a default branch, so any click routed here has no effect.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 选择区号
     */
    public void selectCountryCode(View view) {
        // Extra flag 3 and request code 5000 are passed along; onActivityResult below reads the
        // selection only when the returned result code is 5000.
        Intent intent = new Intent(this, CountryCodeActivity.class);
        intent.putExtra("flag", 3);
        startActivityForResult(intent, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5000) {
            // The selected entry arrives as a Serializable extra named countryCodeData; when it is
            // null the labels keep their current text.
            CountryCodeTitleBean.CountryCodeData countryCodeData = (CountryCodeTitleBean.CountryCodeData) data.getSerializableExtra("countryCodeData");
            if (countryCodeData != null) {
                TextView text_country_name = (TextView) findViewById(R.id.text_country_name);
                text_country_name.setText(countryCodeData.simple_name);
                // This lookup resolves to the same view as the text_country_code field, so
                // confirmClick and getVerifyCodeClick read the newly picked code.
                TextView text_country_code = (TextView) findViewById(R.id.text_country_code);
                text_country_code.setText(countryCodeData.code);
            }
        }
    }
}
