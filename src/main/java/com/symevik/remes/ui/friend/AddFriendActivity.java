/*
 * Add-friend page: shows the stored nickname and four entries, each of which opens its own page on
 * click. Scanning starts the capture page with flag 0, which lets that page route a scanned uid to
 * a friend request. A theme change recolors the background, search box, hint text, nickname and
 * row arrows.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;

/**
 * 添加亲友
 * 入口：搜索用户（SearchFriendActivity）、扫一扫（CustomCaptureActivity，flag 0）、
 * 手机联系人（ContactActivity）、我的二维码（TwoCodeActivity）。
 */
public class AddFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the saved theme and registers this page, so it has to run before
        // the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        TextView text_my_name = (TextView) findViewById(R.id.text_my_name);
        // The label is built once from the stored nickname and is not refreshed while the page
        // stays open.
        text_my_name.setText("我的昵称：" + SPHelper.getNickname());

        ((TextView) findViewById(R.id.text_search_hint)).setText("搜索手机号/昵称");
        ((TextView) findViewById(R.id.text_scan)).setText("扫一扫");
        ((TextView) findViewById(R.id.text_contact)).setText("手机联系人");
        ((TextView) findViewById(R.id.text_two_code)).setText("我的二维码");

        // 搜索
        ((RelativeLayout) findViewById(R.id.layout_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddFriendActivity.this, SearchFriendActivity.class));
            }
        });
        // 扫一扫
        ((RelativeLayout) findViewById(R.id.layout_scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendActivity.this, CustomCaptureActivity.class);
                // With flag 0 the capture page uses the general title and routes uid, gid and
                // star_id codes; only flag 1 would restrict it to group codes.
                intent.putExtra("flag", 0);
                startActivity(intent);
            }
        });
        // 手机联系人
        ((RelativeLayout) findViewById(R.id.layout_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddFriendActivity.this, ContactActivity.class));
            }
        });
        // 我的二维码
        ((RelativeLayout) findViewById(R.id.layout_two_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddFriendActivity.this, TwoCodeActivity.class));
            }
        });
    }

    /**
     * Closes the page without setting a result.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Each view is looked up again by id; an id missing from the layout yields null, which the
        // helper ignores.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.layout_search), R.attr.custom_attr_round_bg_4);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_search_hint), R.attr.custom_attr_comment_hint_color);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_my_name), R.attr.custom_attr_galaxy_sub_text_color);
        // All three arrows share one attribute, so each theme supplies a single arrow image for
        // every row.
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
    }
}
