/*
 * Handles the second step of the phone number change. It reads the new number from the launching
 * intent, opens the keyboard on the code input, and enables the finish button only while the code
 * input reports complete. finish(View) posts the number and the typed code. On "200" it saves the
 * number as the stored username and closes the screen. A resend action posts the number to the SMS
 * endpoint again and only shows a toast.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.VerifyCodeViewRect;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ModifyMobileVerifyActivity extends BaseActivity {
    private VerifyCodeViewRect code_view;
    private String mobile;
    private TextView text_mobile;
    private TextView text_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile_verify);

        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        // Set by ModifyMobileActivity under the "mobile" key; it stays null if the screen is
        // started without that extra.
        mobile = getIntent().getStringExtra("mobile");

        code_view = (VerifyCodeViewRect) findViewById(R.id.code_view);
        Utils.showSoftInputFromWindow(this, code_view.getEdit());
        // These callbacks read text_finish when they run, so that field must be assigned before
        // the first input event; it is set at the end of initView.
        code_view.setInputCompleteListener(new VerifyCodeViewRect.InputCompleteListener() {
            @Override
            public void inputComplete() {
                text_finish.setEnabled(true);
            }

            @Override
            public void invalidContent() {
                text_finish.setEnabled(false);
            }
        });

        text_mobile = (TextView) findViewById(R.id.text_mobile);
        // Shows the new number masked, not the old one that ModifyMobileActivity shows.
        text_mobile.setText("  " + Utils.hidePhoneNum(mobile) + "，");

        text_finish = (TextView) findViewById(R.id.text_finish);
    }

    public void back(View view) {
        finish();
    }

    /**
     * This overload takes a View for use as a click handler. The no-argument finish() called
     * inside its listener is Activity's own method, which closes the screen.
     */
    public void finish(View view) {
        // The code is read as it stands; the button is only enabled after inputComplete, so a
        // partial code is sent only if this is reached another way.
        String verifyCode = code_view.getEditContent();
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", verifyCode);
        helper.sendPOSTRequest("https://api.service.example/api/user/modifyMobile", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean dataBean = (BaseBean) response;
                    if (dataBean != null) {
                        if (dataBean.code.equals("200")) {
                            ToastUtils.showText(ModifyMobileVerifyActivity.this, "手机号码修改成功");
                            // Saving the new number as the username makes ModifyMobileActivity
                            // show it next time it opens.
                            SPHelper.setUsername(mobile);
                            finish();
                        } else {
                            ToastUtils.showText(ModifyMobileVerifyActivity.this, dataBean.msg);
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
     * Resends to the number from the intent, not to anything typed on this screen.
     */
    public void sendVerifyCodeAgain(View view) {
        doSend(mobile);
    }

    /**
     * Same request as ModifyMobileActivity.doSend, but on "200" it only shows a toast and stays on
     * this screen.
     */
    private void doSend(String mobile) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        helper.sendPOSTRequest("https://api.service.example/api/sms/modifyMobile", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean dataBean = (BaseBean) response;
                    if (dataBean != null) {
                        if (dataBean.code.equals("200")) {
                            ToastUtils.showText(ModifyMobileVerifyActivity.this, "验证码发送成功，请注意查收");
                        } else {
                            ToastUtils.showText(ModifyMobileVerifyActivity.this, dataBean.msg);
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
        // On a theme change, the background, the description and number text colors, and the
        // finish button background are set again from theme attributes.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_mobile_desc), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_mobile_desc2), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_mobile, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setBackgroundResourceByAttr(text_finish, R.attr.custom_attr_button_confirm);
    }
}
