/*
 * Edits a group's name. It follows the same flow as the description screen: it prefills from the
 * GroupDetailData intent extra, rejects an empty name, posts group_id and name to editGroup, and
 * on code "200" returns result 1000 and closes. A text watcher shows the clear control,
 * layout_clear, while the field has text and hides it when the field is empty. clear empties the
 * field, which in turn hides the control.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.GroupDetailBean;
import com.symevik.remes.ui.friend.bean.GroupDetailBean.GroupDetailData;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改群名称Activity
 */
public class ModifyGroupNameActivity extends BaseActivity {

    private EditText edit_group_name;
    /**
     * Stays null without the "groupDetailData" extra; save then sends nothing after the empty
     * check.
     */
    private GroupDetailData groupDetailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_group_name);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        Intent intent = getIntent();
        groupDetailData = (GroupDetailBean.GroupDetailData) intent.getSerializableExtra("groupDetailData");
        edit_group_name = (EditText) findViewById(R.id.edit_group_name);
        // The watcher is registered before the prefill below, so setting the initial name already
        // triggers it and reveals the clear control.
        edit_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = edit_group_name.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    findViewById(R.id.layout_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_clear).setVisibility(View.VISIBLE);
                }
            }
        });

        if (groupDetailData != null) {
            // Because the watcher is already attached, this setText call runs afterTextChanged and
            // shows layout_clear for a non-empty name.
            edit_group_name.setText(groupDetailData.name);

            // 光标移到最后
            edit_group_name.setSelection(groupDetailData.name.length());
        }
    }

    public void back(View view) {
        finish();
    }

    public void save(View view) {
        String name = edit_group_name.getText().toString();
        // Only length 0 is rejected, so a name of spaces passes and is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showText(ModifyGroupNameActivity.this, "请输入群组名称");
            return;
        }

        if (groupDetailData != null) {
            // 保存群组名称
            GsonRequestHelper helper = new GsonRequestHelper(this);
            Map<String, String> params = new HashMap<>();
            params.put("group_id", groupDetailData.id);
            // Only the name is sent with the group id; the description screen uses the same
            // endpoint with remembrance instead.
            params.put("name", name);
            String url = "https://backend.example/api/contact/editGroup";
            helper.sendPOSTRequest(url, BaseBean.class, params, true, null);
            helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        BaseBean bean = (BaseBean) obj;
                        if (bean != null) {
                            if (bean.code.equals("200")) {
                                ToastUtils.showText(ModifyGroupNameActivity.this, "群组名称修改成功");
                                // Uses the same result code 1000 as the description screen. On a
                                // non-"200" code the server's msg is shown, and network errors are
                                // silently ignored.
                                setResult(1000);
                                finish();
                            } else {
                                ToastUtils.showText(ModifyGroupNameActivity.this, bean.msg);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError e) {

                }
            });
        }

    }

    public void clear(View view) {
        // Setting empty text fires afterTextChanged, which hides layout_clear.
        edit_group_name.setText("");
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        // Reapplies the theme background, the label text color and the hint color of the name
        // field.
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_name), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setHintTextColorByAttr(edit_group_name, R.attr.custom_attr_comment_hint_color);
    }

}
