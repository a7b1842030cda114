/*
 * Lets the user edit a name and submit it to the server. initView fills the input from the
 * launching intent's "name" extra and opens the keyboard. Tapping confirm runs confirm, which
 * rejects an empty entry with a toast and otherwise calls doUpdateName to POST the value. A reply
 * code of "200" shows a success toast, returns result code 1000 to the caller and closes the
 * screen. Any other code shows the server's msg text and keeps the screen open.
 */
package com.symevik.remes.ui.mine;

import android.content.Intent;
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

public class UpdateNameActivity extends BaseActivity {

    private EditText edit_name;
    private TextView text_confirm;
    /**
     * Initial value from the intent extra; it is null when no extra was sent, and the field then
     * starts empty.
     */
    private String name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        edit_name = (EditText) findViewById(R.id.edit_name);
        if (!TextUtils.isEmpty(name)) {
            edit_name.setText(name);
            // Puts the cursor after the prefilled text so typing appends to it instead of
            // inserting at the start.
            edit_name.setSelection(name.length());
        }
        Utils.showSoftInputFromWindow(UpdateNameActivity.this, edit_name);
        text_confirm = (TextView) findViewById(R.id.text_confirm);
        text_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
    }

    private void confirm() {
        String strContent = edit_name.getText().toString();
        // Only zero-length text is rejected; whitespace-only input passes this check and is sent
        // as typed.
        if (!TextUtils.isEmpty(strContent)) {
            doUpdateName(strContent);
        } else {
            ToastUtils.showText(this, "请输入您的姓名");
        }
    }

    private void doUpdateName(final String name) {
        GsonRequestHelper mHelper = new GsonRequestHelper(UpdateNameActivity.this);
        Map<String, String> map = new HashMap<String, String>();
        // Only the name key is posted, so no other profile field is part of this request.
        map.put("name", name);
        mHelper.sendPOSTRequest("http://app-server.example/api/user/modifyInfo", BaseBean.class, map, true, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean mBaseBean = (BaseBean) response;
                    if (mBaseBean != null) {
                        // Success is decided by the string code "200" in the parsed body, not by
                        // the HTTP status alone; on success the caller receives result code 1000
                        // before the screen finishes.
                        if (mBaseBean.code.equals("200")) {
                            ToastUtils.showText(UpdateNameActivity.this, "姓名修改成功");
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(UpdateNameActivity.this, mBaseBean.msg);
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
     * Finishes without calling setResult, so the caller gets the default canceled result.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-resolves the page background, the input box background and the hint color from theme
        // attributes so they match the theme now in use.
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.view_update_name), R.attr.custom_attr_round_bg_4);
        mHelper.setHintTextColorByAttr(edit_name,R.attr.custom_attr_comment_hint_color);
    }
}
