package com.symevik.remes.ui.friend;

import android.net.Uri;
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
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class FriendApplyActivity extends BaseActivity {

    private EditText edit_apply_content;
    private String friendId;//点击item或扫描的用户id
    private String scan_content;//扫描返回内容
    private int flag;//0个人1群
    private TextView text_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply);

        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * 初始化界面
     */
    public void initView() {
        friendId = getIntent().getStringExtra("friendId");
        scan_content = getIntent().getStringExtra("scan_content");
        flag = getIntent().getIntExtra("flag", 0);

        text_desc = (TextView) findViewById(R.id.text_desc);
        if (flag == 0) {
            text_desc.setText("申请亲友验证");
        } else {
            text_desc.setText("个人介绍");
        }

        edit_apply_content = (EditText) findViewById(R.id.edit_apply_content);

        //输入框变化监听
        edit_apply_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(edit_apply_content.getText().toString())) {
                    findViewById(R.id.layout_clear).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_clear).setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 返回键
     */
    public void back(View view) {
        finish();
    }


    /**
     * 发送申请
     */
    public void apply(View view) {
        //申请验证信息
        String description = edit_apply_content.getText().toString();
        if (TextUtils.isEmpty(description)) {
            ToastUtils.showText(this, "请输入验证信息");
            return;
        }

        if (!TextUtils.isEmpty(friendId)) {
            doApplyFriend(description, friendId);
        } else {
            if (flag == 0) {
                Uri uri = Uri.parse(scan_content.replace("#", ""));
                String uid = uri.getQueryParameter("uid");
                doApplyFriend(description, uid);
            } else {
                Uri uri = Uri.parse(scan_content);
                String gid = uri.getQueryParameter("gid");
            }
        }
    }

    private void doApplyFriend(String description, String familyUserId) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("content", description);
        params.put("family_user_id", familyUserId);
        helper.sendPOSTRequest("http://api.app.example/api/contact/familyApply", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                if (jsonObject != null) {
                    BaseBean applyBean = (BaseBean) jsonObject;
                    if (applyBean != null) {
                        if (applyBean.code.equals("200")) {
                            ToastUtils.showText(FriendApplyActivity.this, "申请已提交，等待亲友验证");
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(FriendApplyActivity.this, applyBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }


    public void clear(View view) {
        edit_apply_content.setText("");
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mResourceHelper = MarioResourceHelper.getInstance(getContext());
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mResourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_desc), R.attr.custom_attr_galaxy_sub_text_color);
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.rl_apply), R.attr.custom_attr_round_bg_4);
        mResourceHelper.setHintTextColorByAttr(edit_apply_content, R.attr.custom_attr_comment_hint_color);
    }
}
