/*
 * Opens a single message passed in by the caller and reports it to the server as read. initView
 * reads the Serializable messageData extra and the int type extra. It sends the read request only
 * when messageData is present. setMessageRead posts the type and the message id, and nothing on
 * the screen changes based on the reply.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.bean.MessageListBean;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * MessageDetailActivity
 * Class Declare:消息详情界面
 */
public class MessageDetailActivity extends BaseActivity {

    private MessageListBean.MessageData messageData;
    private String messageType;//消息类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // The caller must put a MessageListBean.MessageData under this key. If the extra is
        // absent, the value is null and no read request is sent.
        messageData = (MessageListBean.MessageData) getIntent().getSerializableExtra("messageData");

        // A missing type extra becomes "0", and the type is sent as text.
        messageType = String.valueOf(getIntent().getIntExtra("type", 0));
        //将对应消息设为已读
        if (messageData != null) {
            setMessageRead();
        }
    }


    /**
     * 设置单条消息已读
     */
    private void setMessageRead() {
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        String url = "https://api.service.example/api/notice/read";
        map.put("type", messageType);
        // messageData.id is read here, so this method is only called after the null check in
        // initView.
        map.put("notice_id", messageData.id);
        requestHelper.sendPOSTRequest(url, BaseBean.class, map, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean info = (BaseBean) obj;
                    if (info != null) {
                        if (info.code.equals("200")) {

                        } else {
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
        // Only the root background follows the theme on this screen.
        MarioResourceHelper mThemeResHelper = MarioResourceHelper.getInstance(getContext());
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
