/*
 * Shows a fixed screen, reached from the editor's submission-failure dialog, whose only action is
 * back(), which finishes it.
 */
package com.symevik.remes.ui.galaxy;

import android.os.Bundle;
import android.view.View;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.TopBarUtils;

public class MemoryFailureReasonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_failure);
        TopBarUtils.initStatusBar(this);
        initView();
    }
    public void back(View view){
        finish();
    }
    @Override
    public void notifyByThemeChanged() {
        // On a theme change, reapplies the theme's app-background attribute to the root background
        // view so the screen follows the new theme.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        View custom_id_app_background = findViewById(R.id.custom_id_app_background);
        resourceHelper.setBackgroundResourceByAttr(custom_id_app_background,R.attr.custom_attr_app_bg);
    }

    public void initView(){
    }
}
