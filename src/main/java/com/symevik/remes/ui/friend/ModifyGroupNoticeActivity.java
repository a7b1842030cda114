/*
 * Lets the user edit a group's notice. The group details arrive as a serializable intent extra and
 * prefill the text field. save posts the group id with the new text, and the screen only closes on
 * a response whose code is "200": it shows a success message, sets result code 1000 and finishes.
 * Any other code shows the server's message and keeps the screen open. initView has to run after
 * setContentView, because it looks the text field up in the inflated layout.
 */
package com.symevik.remes.ui.friend;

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
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 修改群组公告
 */
public class ModifyGroupNoticeActivity extends BaseActivity {


    /**
     * Holds the notice text being edited; notifyByThemeChanged also recolours its hint.
     */
    private EditText edit_group_notice;
    /**
     * Group details from the caller, under the key "groupDetailData". It is null when the extra is
     * missing; then the field starts empty and save sends no request.
     */
    private GroupDetailBean.GroupDetailData groupDetailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_group_notice);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // The cast matches whatever type the caller stored; the read happens before the view
        // lookup, but both finish before any click can reach save.
        groupDetailData = (GroupDetailBean.GroupDetailData) getIntent().getSerializableExtra("groupDetailData");
        edit_group_notice = (EditText) findViewById(R.id.edit_group_notice);
        if (groupDetailData != null) {
            edit_group_notice.setText(groupDetailData.notice);
            // The cursor goes after the last character so typing continues the existing notice. A
            // null notice in the extra leaves the field empty.
            edit_group_notice.setSelection(edit_group_notice.getText().length());
        }
    }


    public void back(View v) {
        this.finish();
    }

    /**
     * Empty text is rejected locally with a prompt, before any network call. The request goes out
     * before its listener is attached, and the boolean true is in the position MyGroupActivity
     * passes as showLoading.
     */
    public void save(View v) {
        String notice = edit_group_notice.getText().toString();
        if (TextUtils.isEmpty(notice)) {
            ToastUtils.showText(ModifyGroupNoticeActivity.this, "请输入群组公告");
            return;
        }
        if (groupDetailData != null) {
            GsonRequestHelper helper = new GsonRequestHelper(this);
            Map<String, String> postMap = new HashMap<>();
            // The group is identified only by the id from the extra; the body carries nothing else
            // but the notice.
            postMap.put("group_id", groupDetailData.id);
            postMap.put("notice", notice);
            helper.sendPOSTRequest("https://api.example/api/contact/editGroup", BaseBean.class, postMap, true, null);
            helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

                @Override
                public void onSuccess(Object result) {
                    if (result != null) {
                        BaseBean bean = (BaseBean) result;
                        if (bean != null) {
                            if (bean.code.equals("200")) {
                                ToastUtils.showText(ModifyGroupNoticeActivity.this, "群组公告修改成功");
                                // Result code 1000 is what the caller receives after a successful
                                // edit; back() finishes without setting a result.
                                setResult(1000);
                                finish();
                            } else {
                                ToastUtils.showText(ModifyGroupNoticeActivity.this, bean.msg);
                            }
                        }
                    }

                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

    }

    @Override
    public void notifyByThemeChanged() {
        // Only the page background and the field's hint colour are re-read from theme attributes
        // here.
        MarioResourceHelper mResourceHelper = MarioResourceHelper.getInstance(getContext());
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mResourceHelper.setHintTextColorByAttr(edit_group_notice, R.attr.custom_attr_comment_hint_color);
    }
}
