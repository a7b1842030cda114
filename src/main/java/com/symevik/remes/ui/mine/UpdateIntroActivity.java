/*
 * Edits the user's introduction text. The current text arrives as the "intro" extra and prefills
 * the field, and the keyboard opens. Confirming sends non-empty text to the server as a POST. A
 * "200" reply closes the screen with result code 1000 so the caller can refresh.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class UpdateIntroActivity extends BaseActivity {
    private EditText edit_intro;
    /**
     * Text passed in by the caller; it is null when the extra is absent.
     */
    private String intro;
    private TextView text_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_intro);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        intro = getIntent().getStringExtra("intro");
        edit_intro = (EditText) findViewById(R.id.edit_intro);
        if (!TextUtils.isEmpty(intro)) {
            edit_intro.setText(intro);
            // Puts the cursor after the last character so typing continues the existing text.
            edit_intro.setSelection(intro.length());
        }
        // Opens the soft keyboard on the field without the user having to tap it first.
        Utils.showSoftInputFromWindow(this, edit_intro);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        String introduction = edit_intro.getText().toString();
        // Only empty text is rejected; text made only of spaces passes this check and is sent.
        if (!TextUtils.isEmpty(introduction)) {
            doUpdateIntro(introduction);
        } else {
            ToastUtils.showText(this, "请输入简介");
        }
    }

    private void doUpdateIntro(String introduction) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        String updateUrl = "http://app-server.example/api/user/modifyInfo";
        Map<String, String> map = new HashMap<>();
        // Only the introduction goes in this map; no user id is added here.
        map.put("introduction", introduction);
        gsonRequestHelper.sendPOSTRequest(updateUrl, BaseBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean base = (BaseBean) response;
                    if (base != null) {
                        // Code "200" means success. Any other code shows the server's message and
                        // keeps the screen open for another try.
                        if (base.code.equals("200")) {
                            ToastUtils.showText(UpdateIntroActivity.this, "简介添加成功");
                            // Result code 1000, the same code ThemeScanActivity returns when it
                            // applies a change the caller should reload.
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(UpdateIntroActivity.this, base.msg);
                        }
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

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // Re-resolves the page background, the field's rounded background and its hint colour when
        // the theme changes.
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.view_update_intro), R.attr.custom_attr_round_bg_4);
        mHelper.setHintTextColorByAttr(edit_intro, R.attr.custom_attr_comment_hint_color);
    }
}
