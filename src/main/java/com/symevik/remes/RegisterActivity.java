/*
 * Runs a phone-number sign-up screen with a looping background video behind fields for the number,
 * verification code, password and password confirmation. The user picks a dialling code in
 * CountryCodeActivity, and onActivityResult writes the chosen country name and code into two
 * labels. getVerifyCodeClick checks the number and passes it to sendVerifyCode, which posts it
 * and, on a "200" reply, starts a 60-second countdown on the send-code label. registerClick checks
 * every field and calls register, which posts the form; on a "200" reply it saves the number,
 * password and returned uid in SPHelper, calls clockin, opens MainActivity and finishes with
 * result 200. Each request builds its own GsonRequestHelper and attaches its response listener
 * right after sending.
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
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.bean.LoginBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.utils.CountDownTimerUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Background video; initView points it at one clip path, and the completion listener reloads
     * that same path to start it again.
     */
    private VideoView myVideoView;
    private EditText edit_username;
    private EditText edit_code;
    private TextView text_send_code;
    private EditText edit_password;
    private EditText edit_confirm_password;
    /**
     * Label holding the chosen dialling code; registerClick and getVerifyCodeClick read its text.
     */
    private TextView text_country_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id in
        // it.
        setContentView(R.layout.activity_register);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    private void initView() {
        myVideoView = (VideoView) findViewById(R.id.videoView);
        // MATCH_PARENT plus pinning to all four parent edges stretches the video over the whole
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        myVideoView.setLayoutParams(layoutParams1);
        text_country_code=(TextView)findViewById(R.id.text_country_code);

        // Posting to a new main-thread Handler defers video setup to a later turn of the message
        // loop, after the current creation step finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // LoadingActivity.video_index selects the clip, so it must be a valid index into
                // ConfigManager.VIDEO_BG_ARR, or this throws ArrayIndexOutOfBoundsException.
                final String path = Uri.parse(ConfigManager.VIDEO_BG_ARR[LoadingActivity.video_index]).toString();
                myVideoView.setVideoPath(path);
                myVideoView.start();
                // When the player is prepared it is started again and switched to looping.
                myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    }
                });
                // Completion gives a second way back to the start: it reloads the same path and
                // plays it again.
                myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        myVideoView.setVideoPath(path);//切换播放路径
                        myVideoView.start();//接着播放视频
                    }
                });
            }
        });

        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_code = (EditText) findViewById(R.id.edit_code);
        text_send_code = (TextView) findViewById(R.id.text_send_code);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_confirm_password = (EditText) findViewById(R.id.edit_confirm_password);
    }

    public void back(View view) {
        finish();
    }

    public void cleanUsername(View view) {
        edit_username.setText("");
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns: empty
     * number, number under 11 characters, empty code, empty password, password under 6 characters,
     * empty confirmation, then a mismatch. For example, a 10-digit number stops at the second
     * check before the code is read.
     */
    public void registerClick(View view) {
        String country_code = text_country_code.getText().toString();
        String username = edit_username.getText().toString();
        String code = edit_code.getText().toString();
        String password = edit_password.getText().toString();
        String confirm_password = edit_confirm_password.getText().toString();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showText(this, "请输入您的手机号");
            return;
        } else if (username.length()<11) {
            ToastUtils.showText(this, "请输入正确的手机号");
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showText(this, "请输入验证码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showText(this, "请输入密码");
            return;
        } else if (password.length() < 6) {
            ToastUtils.showText(this, "请输入6-20位密码");
            return;
        } else if (TextUtils.isEmpty(confirm_password)) {
            ToastUtils.showText(this, "请确认密码");
            return;
        } else if (!password.equals(confirm_password)) {
            ToastUtils.showText(this, "两次密码输入不一致，请重新输入");
            return;
        } else {
            String mobile=country_code+username;
            register(username, code, password);
        }
    }

    /**
     * Posts mobile, captcha, pwd, the stored device id and a fixed medium_type of "1" to the
     * register endpoint, and decodes the reply as LoginBean.
     */
    private void register(String mobile, String captcha, String pwd) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("pwd", pwd);
        params.put("device_id", SPHelper.getDeviceId());
        params.put("medium_type", "1");
        requestHelper.sendPOSTRequest("https://api.memorial.example/api/user/register", LoginBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // A null reply, like onError, does nothing, so a failed request leaves the form as
                // it is with no message.
                if (object != null) {
                    LoginBean registerBean = (LoginBean) object;
                    if (registerBean == null) {
                        return;
                    }else{
                        // Only the exact string "200" counts as success; any other code shows the
                        // server's msg in a toast.
                        if (registerBean.code.equals("200")) {
                            // These writes must come before clockin below.
                            SPHelper.setUsername(mobile);
                            SPHelper.setPassword(pwd);
                            SPHelper.setUid(registerBean.data);
                            // clockin() is asynchronous, so it may still be running after this
                            // activity has finished. It sends the token stored just above.
                            clockin();
                            ToastUtils.showText(RegisterActivity.this, "注册成功");
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            // setResult has to come before finish so that whoever started this
                            // screen for a result receives 200.
                            setResult(200);
                            finish();
                        } else {
                            ToastUtils.showText(RegisterActivity.this, registerBean.msg);
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Posts an empty parameter map to the clock-in endpoint and decodes the reply as BaseBean. It
     * stores true in SPHelper's clock-in flag for a "200" code and false for any other code; a
     * null reply or an error leaves the flag unchanged.
     */
    private void clockin() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        requestHelper.sendPOSTRequest("https://api.memorial.example/api/user/clockIn", BaseBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    BaseBean baseBean = (BaseBean) object;
                    if (baseBean == null) {
                        return;
                    }else{
                        if (baseBean.code.equals("200")) {
                            SPHelper.setClockin(true);
                        } else {
                            SPHelper.setClockin(false);
                        }
                    }
                }
            }
            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Runs the same two number checks as registerClick, non-empty and at least 11 characters,
     * before asking the server for a code.
     */
    public void getVerifyCodeClick(View view) {
        String mobile = edit_username.getText().toString();
        String country_code = text_country_code.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showText(this, "请输入手机号码");
            return;
        } else if (mobile.length() < 11) {
            ToastUtils.showText(this, "请输入正确的手机号码");
            return;
        } else {
            String full_mobile=country_code+mobile;
            sendVerifyCode(mobile);
        }
    }

    /**
     * Posts only the number to the SMS register endpoint; on failure the server's msg is shown and
     * no countdown starts.
     */
    private void sendVerifyCode(String mobile) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        requestHelper.sendPOSTRequest("https://api.memorial.example/api/sms/register", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    BaseBean baseBean = (BaseBean) object;
                    if (baseBean == null) {
                        return;
                    }else{
                        if (baseBean.code.equals("200")) {
                            ToastUtils.showText(RegisterActivity.this, "验证码发送成功，请注意查收");
                            // Counts down 60000 ms in 1000 ms steps, 60 one-second ticks, on
                            // text_send_code.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(RegisterActivity.this, text_send_code, 60000L, 1000L);
                            mCountDownTimerUtils.start();
                        } else {
                            ToastUtils.showText(RegisterActivity.this, baseBean.msg);
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so this listener does nothing; the screen's other handlers are
        // the public methods that take a View.
        switch (v.getId()) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The test is on resultCode, so CountryCodeActivity has to finish with result 5000 for the
        // chosen country to be applied.
        if (resultCode == 5000) {
            //国家区号数据返回
            CountryCodeTitleBean.CountryCodeData countryCodeData = (CountryCodeTitleBean.CountryCodeData) data.getSerializableExtra("countryCodeData");
            if (countryCodeData != null) {
                TextView text_country_name =(TextView)findViewById(R.id.text_country_name);
                text_country_name.setText(countryCodeData.simple_name);
                // This looks up the same view id that the text_country_code field already holds.
                TextView text_country_code =(TextView)findViewById(R.id.text_country_code);
                text_country_code.setText(countryCodeData.code);
            }

        }

    }

    /**
     * Sends flag 2 to CountryCodeActivity and uses 5000 as the request code.
     */
    public void selectCountryCode(View view){
        Intent intent =new Intent(this,CountryCodeActivity.class);
        intent.putExtra("flag",2);
        startActivityForResult(intent,5000);
    }
}
