/*
 * Account security menu that shows the masked phone number and links to the screens for changing
 * the mobile number, password, email and social accounts. The number is read again in onResume, so
 * a change made on another screen appears on return. The email screen is opened for a result, and
 * a result code of 100 marks the email row as set.
 */
package com.symevik.remes.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;

public class AccountSafeActivity extends BaseActivity {

    private TextView text_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        text_mobile = findViewById(R.id.text_mobile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only on creation, so the stored username is
        // always shown freshly masked.
        text_mobile.setText(Utils.hidePhoneNum(SPHelper.getUsername()));
    }

    public void back(View view) {
        finish();
    }

    public void skipToModifyMobile(View view) {
        Intent intent1 = new Intent(AccountSafeActivity.this, ModifyMobileActivity.class);
        startActivity(intent1);
    }

    /**
     * 跳转到设置密码
     *
     * @param view
     */
    public void skipToModifyPwd(View view) {
        Intent intent = new Intent(this, ModifyPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到设置邮箱
     *
     * @param view
     */
    public void skipToSetEmail(View view) {
        Intent intent = new Intent(this, BindEmailActivity.class);
        // Request code 100 is sent, but the check below tests the result code instead.
        startActivityForResult(intent, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BindEmailActivity calls setResult(100) once its verification step finishes, so this
        // tests resultCode, not requestCode. Back without verifying leaves the label unchanged.
        // The label text means "already set".
        if (resultCode == 100) {
            TextView textView = findViewById(R.id.text_email);
            textView.setText("已设置");
        }
    }

    public void skipToBindSocialAccount(View view) {
        Intent intent = new Intent(AccountSafeActivity.this, BindSocialAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Re-applies the background, the four arrow icons and the secondary text colour of the mobile
     * and email values for the active theme.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_4), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setTextColorByAttr(text_mobile, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_email), R.attr.custom_attr_galaxy_sub_text_color);

    }
}
