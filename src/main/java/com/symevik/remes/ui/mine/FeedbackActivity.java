/*
 * Collects written feedback and offers two other contact routes. initView fills two fixed contact
 * labels. feedback_submit checks the text, then hands the content and an optional mobile number to
 * feedback, which POSTs them and closes the screen when the code is "200". call asks for the phone
 * permission and, once it is granted, opens the dialer with a fixed number. send_email opens
 * SendEmailActivity for a result, and this screen closes when that screen returns result code 100.
 * notifyByThemeChanged restyles the backgrounds, icons and hint colours.
 */
package com.symevik.remes.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * FeedbackActivity
 * Class Declare:意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private EditText edit_feedback_content, edit_feedback_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        TopBarUtils.initStatusBar(this);
        initView();
    }


    /**
     * Both contact labels are set in code rather than taken from input, and the same values show
     * every time.
     */
    public void initView() {
        edit_feedback_content = findViewById(R.id.edit_feedback_content);
        edit_feedback_mobile = findViewById(R.id.edit_feedback_mobile);
        TextView text_receive_email = findViewById(R.id.text_receive_email);//接收邮箱地址
        text_receive_email.setText("feedback@mail.example");
        TextView text_customer_mobile = findViewById(R.id.text_customer_mobile);//客服联系方式
        text_customer_mobile.setText("ServiceDesk");
    }

    public void back(View view) {
        finish();
    }

    /**
     * requestEach emits one Permission for each requested permission, which here means a single
     * emission. If permission is denied, nothing happens and no message is shown.
     */
    public void call(View view) {
        RxPermissions rxPermissions = new RxPermissions(this);
        //请求单个权限
        rxPermissions.requestEach(Manifest.permission.CALL_PHONE).
                subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            //拨打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:10000000000");
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }
                });
    }


    public void send_email(View view) {
        Intent intent = new Intent(this, SendEmailActivity.class);
        // Request code 100 is passed in here, but onActivityResult checks only the result code.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code decides whether this screen closes, so SendEmailActivity must return
        // result code 100 to close the feedback screen too. Any other result, including a cancel,
        // keeps it open.
        if (resultCode == 100) {
            finish();
        }
    }

    public void feedback_submit(View view) {
        String content = edit_feedback_content.getText().toString();
        // The mobile number is optional: it is sent even when empty, and only the content is
        // checked.
        String mobile = edit_feedback_mobile.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showText(this, "请输入您的反馈意见");
            return;
        }
        feedback(content, mobile);
    }

    /***
     * 反馈
     */
    private void feedback(String content, String mobile) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        // content and mobile are the only form fields this endpoint receives from the screen.
        map.put("content", content);
        map.put("mobile", mobile);

        String url = "https://api.service.example/api/user/feedback/commitContent";
        requestHelper.sendPOSTRequest(url, BaseBean.class, map, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean info = (BaseBean) obj;
                    if (info != null) {
                        // Only a "200" code closes the screen. Any other code shows the server msg
                        // and keeps the typed text, so the user can retry.
                        if (info.code.equals("200")) {
                            ToastUtils.showText(FeedbackActivity.this, "提交成功");
                            finish();
                        } else {
                            ToastUtils.showText(FeedbackActivity.this, info.msg);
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
    public void notifyByThemeChanged() {
        MarioResourceHelper mThemeResHelper = MarioResourceHelper.getInstance(getContext());
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // The two rounded panels share one background attribute, so a theme change restyles them
        // together.
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.view_bg), R.attr.custom_attr_round_bg_4);
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.view_bg2), R.attr.custom_attr_round_bg_4);
        mThemeResHelper.setImageResourceByAttr((ImageView) findViewById(R.id.image_wx), R.attr.custom_attr_feedback_wx);
        mThemeResHelper.setImageResourceByAttr((ImageView) findViewById(R.id.image_email), R.attr.custom_attr_feedback_email);

        // Only the hint colours of the two inputs follow the theme; the typed text colour comes
        // from the layout.
        mThemeResHelper.setHintTextColorByAttr(edit_feedback_content, R.attr.custom_attr_comment_hint_color);
        mThemeResHelper.setHintTextColorByAttr(edit_feedback_mobile, R.attr.custom_attr_comment_hint_color);
    }
}
