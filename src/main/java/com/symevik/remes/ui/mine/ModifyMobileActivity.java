/*
 * Handles the first step of changing the account's phone number. It shows the stored number in
 * masked form and enables the send button only when the new number is exactly 11 characters long.
 * It posts the new number to the SMS endpoint. On "200" it opens ModifyMobileVerifyActivity with
 * that number in the "mobile" extra and finishes itself, so backing out of the next step does not
 * return here. A country picker can also be opened, and its choice is shown in two text views, but
 * the request carries only the number.
 */
package com.symevik.remes.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.CountryCodeActivity;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.CountryCodeTitleBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ModifyMobileActivity extends BaseActivity {

    private TextView text_mobile;
    private TextView text_send_verify_code;
    private EditText edit_new_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);

        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        text_mobile = (TextView) findViewById(R.id.text_mobile);
        // The stored username is treated as the phone number, masked by Utils.hidePhoneNum. The
        // "+86" prefix is fixed text, not read from the country picker.
        text_mobile.setText("  +86 " + Utils.hidePhoneNum(SPHelper.getUsername()) + " ,");

        text_send_verify_code = (TextView) findViewById(R.id.text_send_verify_code);

        edit_new_mobile = (EditText) findViewById(R.id.edit_new_mobile);
        edit_new_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts characters, not digits: 11 characters enables the button, and 10
                // or 12 disables it.
                String content = edit_new_mobile.getText().toString();
                if (content.length() == 11) {
                    text_send_verify_code.setEnabled(true);
                } else {
                    text_send_verify_code.setEnabled(false);
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * Only an empty field is rejected here; the 11-character rule is enforced by the enabled state
     * of text_send_verify_code.
     */
    public void sendVerifyCode(View view) {
        String mobile = edit_new_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showText(ModifyMobileActivity.this, "请输入手机号码");
        } else {
            doSend(mobile);
        }

    }

    /**
     * Posts the number as "mobile" and parses the reply as BaseBean; only code "200" moves on to
     * the verify screen.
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
                            ToastUtils.showText(ModifyMobileActivity.this, "验证码发送成功，请注意查收");
                            Intent intent = new Intent(ModifyMobileActivity.this, ModifyMobileVerifyActivity.class);
                            // The verify screen reads this same "mobile" key, so the two names
                            // must stay equal.
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                            // Finishing here takes this screen off the back stack once the code
                            // has been sent.
                            finish();
                        } else {
                            ToastUtils.showText(ModifyMobileActivity.this, dataBean.msg);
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
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_mobile_desc), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_mobile_desc2), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_mobile, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setHintTextColorByAttr(edit_new_mobile, R.attr.custom_attr_comment_hint_color);
        helper.setBackgroundResourceByAttr(text_send_verify_code, R.attr.custom_attr_button_confirm);
    }

    public void selectCountryCode(View view) {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        // Passes flag 6 and waits for a result under request code 5000.
        intent.putExtra("flag", 6);
        startActivityForResult(intent, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose resultCode is 5000 is handled. The chosen entry arrives as the
        // serializable extra "countryCodeData".
        if (resultCode == 5000) {
            CountryCodeTitleBean.CountryCodeData codeData = (CountryCodeTitleBean.CountryCodeData) data.getSerializableExtra("countryCodeData");
            // Only a non-null selection changes the shown country name and code.
            if (codeData != null) {
                TextView text_country_name = (TextView) findViewById(R.id.text_country_name);
                text_country_name.setText(codeData.simple_name);
                TextView text_country_code = (TextView) findViewById(R.id.text_country_code);
                text_country_code.setText(codeData.code);
            }
        }
    }
}
