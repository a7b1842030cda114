/*
 * Shows a static screen of task rules from its layout and keeps it in step with the app theme. It
 * loads no data, and initView and onResume add nothing beyond the base behaviour. On a theme
 * change it repaints the page background and recolours the thirteen rule labels.
 */
package com.symevik.remes.ui.functions;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.TopBarUtils;

public class TaskRuleActivity extends BaseActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_rule);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * Empty: the rules come entirely from the layout, so no views need binding.
     */
    public void initView () {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Layout click handler that closes the screen.
     */
    public void back (View view) {
        finish();
    }

    /**
     * Each rule label is looked up by id and cast to TextView on every theme change, so the layout
     * must still contain all thirteen ids as TextViews. All of them share one secondary text
     * colour attribute.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_1), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_2), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_3), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_4), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_5), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_6), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_7), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_8), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_9), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_10), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_11), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_12), R.attr.custom_attr_galaxy_sub_text_color);
        resourceHelper.setTextColorByAttr((TextView) findViewById(R.id.text_rule_13), R.attr.custom_attr_galaxy_sub_text_color);
    }
}
