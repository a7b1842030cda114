/*
 * Shows the payment failure screen: onCreate inflates its layout, styles the status bar and finds
 * the notice text view, and the back handler just finishes the activity.
 */
package com.symevik.remes.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.utils.TopBarUtils;

/**
 * 支付失败界面
 */
public class PayFailureActivity extends BaseActivity{

    private TextView text_notice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failure);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * Left empty: nothing on this screen is restyled when the theme changes.
     */
    @Override
    public void notifyByThemeChanged() {

    }

    public void initView(){
        text_notice = (TextView) findViewById(R.id.text_notice);

    }

    public void back(View v){
        finish();
    }
}
