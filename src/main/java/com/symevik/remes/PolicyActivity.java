/*
 * Shows one of four agreement texts, chosen by an integer "flag" intent extra. onCreate sets the
 * layout and status bar, then initView reads the flag and fills in the title and the body. The
 * body comes from a bundled asset file picked by the same flag, and back closes the screen.
 */
package com.symevik.remes;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.AssetUtils;
import com.symevik.remes.utils.TopBarUtils;

/**
 * 政策协议
 */
public class PolicyActivity extends BaseActivity {

    /**
     * Values callers pass as the "flag" extra; each one selects a single title and a single asset
     * file.
     */
    public static final int USER_POLICY = 1;
    public static final int PRIVACY_POLICY = 2;
    public static final int CHARGE_POLICY = 3;
    public static final int BUY_FLOWER_POLICY = 4;

    /**
     * Becomes 0 when the extra is absent; 0 matches no policy, so the title and content keep
     * whatever the layout defines.
     */
    private int flag = 0;
    private TextView text_title, text_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        // flag
        flag = getIntent().getIntExtra("flag", 0);

        text_title = (TextView) findViewById(R.id.text_title);
        // Must run after text_title is bound, because setTitle writes to it.
        setTitle();

        text_content = (TextView) findViewById(R.id.text_content);
        setContent();
    }

    private void setTitle() {
        if (flag == USER_POLICY) {
            text_title.setText("用户协议");
        } else if (flag == PRIVACY_POLICY) {
            text_title.setText("隐私协议");
        } else if (flag == CHARGE_POLICY) {
            text_title.setText("思念值充值服务协议");
        } else if (flag == BUY_FLOWER_POLICY) {
            text_title.setText("虚拟礼物兑换服务协议");
        }
    }

    /**
     * Loads the whole asset into one string while onCreate is running; an unknown flag leaves the
     * content view untouched.
     */
    private void setContent() {
        if (flag == USER_POLICY) {
            String content = AssetUtils.loadStringAsset(PolicyActivity.this, "user_policy.txt");
            text_content.setText(content);
        } else if (flag == PRIVACY_POLICY) {
            String content = AssetUtils.loadStringAsset(PolicyActivity.this, "privacy_policy.txt");
            text_content.setText(content);
        } else if (flag == CHARGE_POLICY) {
            String content = AssetUtils.loadStringAsset(PolicyActivity.this, "charge_policy.txt");
            text_content.setText(content);
        } else if (flag == BUY_FLOWER_POLICY) {
            String content = AssetUtils.loadStringAsset(PolicyActivity.this, "buy_flower_policy.txt");
            text_content.setText(content);
        }
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Sets the background of the custom_id_app_background view from the custom_attr_app_bg
        // theme attribute through the shared helper.
        MarioResourceHelper.getInstance(getContext())
                .setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
