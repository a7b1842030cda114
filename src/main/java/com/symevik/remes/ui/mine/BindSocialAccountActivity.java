/*
 * Displays the bind status of three linked accounts, with one row each for wx, qq and wb, and each
 * row has a name text and a SwitchView. onCreate inflates the layout and calls initView. initView
 * looks up the views, makes the switches ignore touches, and then sends one POST to fetch the
 * status. The success callback fills every row's name and switch state from the reply, so the
 * switches are read-only indicators driven only by server data. notifyByThemeChanged recolours the
 * background and the three name texts, and it relies on initView having assigned those fields
 * first.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.bean.BindStatusBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * BindSocialAccountActivity
 * Class Declare:社交账号绑定
 */
public class BindSocialAccountActivity extends BaseActivity {

    /**
     * Name texts show either the bound account name from the server or the not-bound label.
     */
    private TextView text_wx_name, text_qq_name, text_wb_name;
    private TextView text_wx_account, text_qq_account, text_wb_account;
    /**
     * Switches only mirror the server state; setOpened in the status callback is the only thing in
     * this class that changes them.
     */
    private SwitchView switch_wx, switch_qq, switch_wb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_social_account);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        text_wx_account = findViewById(R.id.text_wx_account);
        text_wx_name = findViewById(R.id.text_wx_name);
        text_qq_account = findViewById(R.id.text_qq_account);
        text_qq_name = findViewById(R.id.text_qq_name);
        text_wb_account = findViewById(R.id.text_wb_account);
        text_wb_name = findViewById(R.id.text_wb_name);
        switch_wx = findViewById(R.id.switch_wx);
        switch_qq = findViewById(R.id.switch_qq);
        switch_wb = findViewById(R.id.switch_wb);


        // Returning true consumes every touch event, so the user can't flip the switch by hand.
        switch_wx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        switch_qq.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        switch_wb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Called last, after every view field is assigned, so the response callback never writes
        // to an unset field.
        getBindAccountStatus();
    }

    /**
     * 提示是否解绑
     */
    private void unbindNotice(final String type, String title) {
        CancelNoticeDialog cancelNoticeDialog = new CancelNoticeDialog(this, title, R.style.dialog);
        cancelNoticeDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                if (type.equals("1")) {

                } else if (type.equals("2")) {

                } else if (type.equals("3")) {

                }
            }
        });
        cancelNoticeDialog.setCanceledOnTouchOutside(false);
        cancelNoticeDialog.show();
        cancelNoticeDialog.setDeleteContent("解綁");
    }

    /**
     * 查询绑定状况
     */
    private void getBindAccountStatus() {
        // A new helper is created for each call. The listener is attached right after
        // sendPOSTRequest, so this order relies on the helper reporting the reply later rather
        // than inside the send call.
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        // The map stays empty, so the request sends no form fields of its own.
        Map<String, String> params = new HashMap<>();
        String url = "https://api.service.example/api/user/third/getBindStatus";
        requestHelper.sendPOSTRequest(url, BindStatusBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BindStatusBean info = (BindStatusBean) obj;
                    if (info != null) {
                        // code is compared as a string. Any value other than "200" shows the
                        // server's msg in a toast and leaves the rows as the layout set them. code
                        // must be non-null, because equals is called on it.
                        if (info.code.equals("200")) {
                            BindStatusBean.BindStatusData data = info.data;
                            // A null data object with code "200" leaves all three rows untouched.
                            if (data != null) {
                                // Each status is checked on its own, and "1" means bound. A bound
                                // row shows the returned name and an opened switch. Any other
                                // value closes the switch and shows the not-bound label. Each
                                // status field must be non-null, because equals is called on it.
                                if (data.qq_status.equals("1")) {//1为已绑定
                                    //已绑定了qq
                                    text_qq_name.setText(data.qq_name);
                                    switch_qq.setOpened(true);
                                } else {
                                    switch_qq.setOpened(false);
                                    text_qq_name.setText("未绑定");
                                }
                                if (data.wechat_status.equals("1")) {
                                    //已经绑定微信
                                    text_wx_name.setText(data.wechat_name);
                                    switch_wx.setOpened(true);
                                } else {
                                    switch_wx.setOpened(false);
                                    text_wx_name.setText("未绑定");
                                }
                                if (data.sae_status.equals("1")) {
                                    //已经绑定新浪微博
                                    text_wb_name.setText(data.sae_name);
                                    switch_wb.setOpened(true);
                                } else {
                                    switch_wb.setOpened(false);
                                    text_wb_name.setText("未绑定");
                                }
                            }

                        } else {
                            ToastUtils.showText(BindSocialAccountActivity.this, info.msg);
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
     * Takes a View, which is the shape of a layout click handler, and simply closes the screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Reapplies theme attributes only to the root background and the three name texts; the
     * switches and account texts keep their colours.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mThemeResHelper = MarioResourceHelper.getInstance(getContext());
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mThemeResHelper.setTextColorByAttr(text_wx_name, R.attr.custom_attr_galaxy_sub_text_color);
        mThemeResHelper.setTextColorByAttr(text_qq_name, R.attr.custom_attr_galaxy_sub_text_color);
        mThemeResHelper.setTextColorByAttr(text_wb_name, R.attr.custom_attr_galaxy_sub_text_color);
    }
}
