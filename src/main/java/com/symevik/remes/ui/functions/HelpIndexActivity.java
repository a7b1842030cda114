/*
 * Entry screen for the help feature: it loads the user's score figures and the list of help types.
 * Only after the types arrive does it build a two-tab pager with HelpLeftFragment and
 * HelpRightFragment. The header background fades as the app bar collapses, tab text colors follow
 * the theme on each resume, and skipToMore opens HelpActivity for type "1".
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabHallPageAdapter;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.HelpScoreBean;
import com.symevik.remes.ui.functions.bean.HelpTypeBeanNew;
import com.symevik.remes.ui.functions.fragment.HelpLeftFragment;
import com.symevik.remes.ui.functions.fragment.HelpRightFragment;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpIndexActivity extends BaseActivity {

    private TextView text_gyjf;
    private TextView text_gyjz;
    private ViewPager mViewPager;
    private TabLayout indicator;

    /**
     * Same order as the fragments added in initPagerAdapter, so the first title labels
     * HelpLeftFragment.
     */
    private String[] titles = new String[]{"公益行动", "安宁疗护"};
    private TabHallPageAdapter pagerAdapter;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * Null until getType succeeds; it is assigned just before the pager and its fragments are
     * created.
     */
    public List<HelpTypeBeanNew.HelpTypeDataNew> typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_index);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        text_gyjf = findViewById(R.id.text_gyjf);
        text_gyjz = findViewById(R.id.text_gyjz);
        mViewPager = findViewById(R.id.view_pager_help);
        indicator = findViewById(R.id.indicator_help);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded down to minus the total scroll range
                // when collapsed, so alpha falls from 1 to 0; a range of 300 and an offset of -150
                // give 0.5.
                float alpha = (float)(appBarLayout.getTotalScrollRange() + verticalOffset) / appBarLayout.getTotalScrollRange();
                findViewById(R.id.image_help_bg).setAlpha(alpha);
            }
        });
        // Both requests start together and finish independently; only getType leads to the pager.
        getHelpScore();
        getType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rerun on every resume so a theme changed elsewhere takes effect on return; theme tags
        // other than 0 and 1 leave the current colors.
        if (indicator != null) {
            if (SPHelper.getThemeTag() == 0)
                indicator.setTabTextColors(0xff8f929b, 0xffffffff);
            else if (SPHelper.getThemeTag() == 1)
                indicator.setTabTextColors(0xffd6c7b6, 0xffffffff);
        }
    }

    /**
     * Called only from getType's success path, which initView starts once; it appends to
     * fragmentList rather than replacing it.
     */
    private void initPagerAdapter() {
        fragmentList.add(new HelpLeftFragment());
        fragmentList.add(new HelpRightFragment());

        pagerAdapter = new TabHallPageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // An offscreen limit of 2 keeps both tab pages alive when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(TabLayout.MODE_FIXED);
        indicator.setupWithViewPager(mViewPager);
    }

    private void getHelpScore() {
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        String url = "https://api.service.example/api/public_good/getUser";
        gsonHelper.sendPOSTRequest(url, HelpScoreBean.class, params, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null)
                    return;
                HelpScoreBean helpScoreBean = (HelpScoreBean) response;
                if (helpScoreBean == null) {
                    return;
                } else {
                    // On code 200 the integral and times fields fill the two score views; other
                    // codes show the server message, and network errors show nothing.
                    if (helpScoreBean.code.equals("200")) {
                        text_gyjf.setText(helpScoreBean.data.integral);
                        text_gyjz.setText(helpScoreBean.data.times);
                    } else {
                        ToastUtils.showText(HelpIndexActivity.this, helpScoreBean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void getType() {
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        String url = "https://api.service.example/api/public_good/getType";
        // Requested with showLoading false, unlike getHelpScore, which passes true.
        gsonHelper.sendPOSTRequest(url, HelpTypeBeanNew.class, params, false, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null)
                    return;
                HelpTypeBeanNew helpTypeBean = (HelpTypeBeanNew) response;
                if (helpTypeBean == null) {
                    return;
                } else {
                    if (helpTypeBean.code.equals("200")) {
                        typeList = helpTypeBean.data;
                        initPagerAdapter();
                    } else {
                        ToastUtils.showText(HelpIndexActivity.this, helpTypeBean.msg);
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

    /**
     * HelpActivity reads this "type_id" extra and sends it with each list request.
     */
    public void skipToMore(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("type_id", "1");
        startActivity(intent);
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed background and arrow image; tab text colors are set separately in
        // onResume.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.image_arrow), R.attr.custom_attr_galaxy_gray_arrow_res);
    }
}
