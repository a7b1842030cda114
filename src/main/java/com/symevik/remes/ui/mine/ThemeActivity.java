/*
 * Lists two skins and marks the active one, read from the stored theme tag (0 or 1). Tapping a
 * skin opens ThemeScanActivity with that tag and waits for a result. When the preview returns
 * result code 1000 after applying a skin, the marks are redrawn from the stored tag.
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

public class ThemeActivity extends BaseActivity {
    /**
     * Selection marks for skin 0 and skin 1; exactly one shows the mark image when the tag is 0 or
     * 1.
     */
    private ImageView skin_1_sel;
    private ImageView skin_2_sel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        skin_1_sel = (ImageView) findViewById(R.id.skin_1_sel);
        skin_2_sel = (ImageView) findViewById(R.id.skin_2_sel);
        initSkin();
    }

    private void initSkin() {
        // setImageResource(0) clears the other mark. A tag other than 0 or 1 leaves both marks as
        // they were laid out.
        if (SPHelper.getThemeTag() == 0) {
            skin_1_sel.setImageResource(R.mipmap.skin_sel);
            skin_2_sel.setImageResource(0);
        } else if (SPHelper.getThemeTag() == 1) {
            skin_1_sel.setImageResource(0);
            skin_2_sel.setImageResource(R.mipmap.skin_sel);
        }
    }

    public void back(View view) {
        finish();
    }

    public void defaultSkin(View view) {
        Intent intent = new Intent(this, ThemeScanActivity.class);
        intent.putExtra("themeTag", 0);
        // Request code 1000 is sent, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1000);
    }

    public void warmSkin(View view) {
        Intent intent = new Intent(this, ThemeScanActivity.class);
        intent.putExtra("themeTag", 1);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ThemeScanActivity sets 1000 only when a skin is applied. Backing out returns a different
        // code, so the marks stay as they were.
        if (resultCode == 1000) {
            if (SPHelper.getThemeTag() == 0) {
                skin_1_sel.setImageResource(R.mipmap.skin_sel);
                skin_2_sel.setImageResource(0);
            } else if (SPHelper.getThemeTag() == 1) {
                skin_1_sel.setImageResource(0);
                skin_2_sel.setImageResource(R.mipmap.skin_sel);
            }
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        // The background and both skin labels re-read their theme attributes when the app-wide
        // theme changes.
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setTextColorByAttr((TextView) findViewById(R.id.text_skin_1), R.attr.custom_attr_galaxy_sub_text_color);
        mHelper.setTextColorByAttr((TextView) findViewById(R.id.text_skin_2), R.attr.custom_attr_galaxy_sub_text_color);
    }
}
