/*
 * Edits a group's remembrance text. initView reads the GroupDetailData passed as a serializable
 * intent extra and prefills the field with it. save rejects empty input, then posts group_id and
 * the new text to the editGroup endpoint. On code "200" it shows a toast, returns result 1000 and
 * closes; any other code shows the server's msg.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
 * 修改群描述信息Activity
 */
public class ModifyGroupDescActivity extends BaseActivity {

    private EditText edit_group_desc;
    /**
     * Stays null if the activity was started without the "groupDetailData" extra; save then
     * validates the input but sends nothing.
     */
    private GroupDetailData groupDetailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_group_desc);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        Intent intent = getIntent();
        groupDetailData = (GroupDetailBean.GroupDetailData) intent.getSerializableExtra("groupDetailData");
        edit_group_desc = (EditText) findViewById(R.id.edit_group_desc);
        if (groupDetailData != null) {
            edit_group_desc.setText(groupDetailData.remembrance);

            // 光标移到最后
            edit_group_desc.setSelection(groupDetailData.remembrance.length());
        }
    }

    public void back(View view) {
        finish();
    }

    public void save(View view) {
        String remembrance = edit_group_desc.getText().toString();
        // TextUtils.isEmpty checks only for length 0, so whitespace-only text passes and is sent.
        if (TextUtils.isEmpty(remembrance)) {
            ToastUtils.showText(ModifyGroupDescActivity.this, "请输入群组共同悼念");
            return;
        }

        if (groupDetailData != null) {
            // 保存群组描述信息
            GsonRequestHelper helper = new GsonRequestHelper(this);
            Map<String, String> params = new HashMap<>();
            params.put("group_id", groupDetailData.id);
            // Only the remembrance field is sent with the group id; the name screen posts to the
            // same endpoint with name instead.
            params.put("remembrance", remembrance);
            String url = "https://backend.example/api/contact/editGroup";
            helper.sendPOSTRequest(url, BaseBean.class, params, true, null);
            helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        BaseBean bean = (BaseBean) obj;
                        if (bean != null) {
                            if (bean.code.equals("200")) {
                                ToastUtils.showText(ModifyGroupDescActivity.this, "群组共同悼念修改成功");
                                // Result 1000 is returned to the launching activity; network
                                // errors in onError are silently ignored and leave the screen
                                // open.
                                setResult(1000);
                                finish();
                            } else {
                                ToastUtils.showText(ModifyGroupDescActivity.this, bean.msg);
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

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // Reapplies the theme background and the hint color of the text field.
        resourceHelper.setHintTextColorByAttr(edit_group_desc, R.attr.custom_attr_comment_hint_color);
    }

}
