/*
 * Shows the details of the builder of one star, loaded by a POST request keyed on the star_id
 * extra. The response fills the name, shortened area, date, epitaph and avatar, and shows the edit
 * entry only when role_type is "1". After an edit in GalaxyRecommendEditActivity returns result
 * 2000, the details reload and isHasEdited is set. Once that flag is set, back() and the back key
 * both report 2000 to the caller before finishing. Tapping the avatar opens the builder's personal
 * center, but only after a successful load has stored buildingDetailData.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.bean.BuildingDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen showing one star's builder, with an edit entry for role_type "1" and a link to the
 * builder's personal center.
 */
public class BuildingPersonActivity extends BaseActivity {

    private TextView text_name;
    private TextView text_address;
    private TextView text_date;
    private TextView text_desc;
    /**
     * Read once from the launching intent; sent as the request parameter and handed on to the edit
     * screen.
     */
    private String star_id;
    /**
     * Compared with "1" after each successful load to decide whether layout_edit is shown.
     */
    private String role_type;
    private LinearLayout layout_edit;
    /**
     * Stays null until the first response with code "200"; skipToPersonalCenter ignores taps while
     * it is null.
     */
    private BuildingDetailBean.BuildingDetailData buildingDetailData;
    /**
     * Set only in onActivityResult; once true, every exit path reports result 2000 so the caller
     * learns the data changed.
     */
    private boolean isHasEdited = false;
    private ImageView image_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_person);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        star_id = getIntent().getStringExtra("star_id");
        role_type = getIntent().getStringExtra("role_type");
        text_name = (TextView) findViewById(R.id.text_name);
        text_address = (TextView) findViewById(R.id.text_address);
        text_date = (TextView) findViewById(R.id.text_date);
        text_desc = (TextView) findViewById(R.id.text_desc);
        layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
        image_avatar = findViewById(R.id.image_avatar);
        // The initial load passes true; the reload after an edit passes false; the flag is
        // forwarded unchanged to sendPOSTRequest.
        getBuildingDetail(true);
    }

    /**
     * Click handler with the same exit rule as the back key: result 2000 only after an edit.
     */
    public void back(View view) {
        if (isHasEdited) {
            setResult(2000);
        }
        finish();
    }

    // 监听手机返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled, so a held key does not run finish
        // again; returning true consumes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (isHasEdited) {
                setResult(2000);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void editGalaxyRecommend(View view) {
        Intent intent = new Intent(BuildingPersonActivity.this, GalaxyRecommendEditActivity.class);
        intent.putExtra("star_id", star_id);
        // Request code 2000 is not checked in onActivityResult; only the result code matters
        // there.
        startActivityForResult(intent, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of 2000 counts as an edit, whatever the request code; the reload then
        // refreshes every field and the edit-layout visibility.
        if (resultCode == 2000) {
            isHasEdited = true;
            getBuildingDetail(false);
        }
    }

    /**
     * Codes other than "200" show the server's msg as a toast; network errors leave the current
     * views unchanged.
     */
    private void getBuildingDetail(boolean b) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/getBuilder", BuildingDetailBean.class, params, b, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    BuildingDetailBean buildingDetailBean = (BuildingDetailBean) result;
                    if (buildingDetailBean != null) {
                        // The status code is compared as a string, so "200" must match exactly.
                        if (buildingDetailBean.code.equals("200")) {
                            BuildingDetailBean.BuildingDetailData detailData = buildingDetailBean.data;
                            buildingDetailData = detailData;
                            text_name.setText(detailData.name);
                            // getPlace cuts a three-part area to its first two parts.
                            text_address.setText(getPlace(detailData.area));
                            text_date.setText(detailData.created_at);
                            text_desc.setText(detailData.epitaph);
                            ImageLoader.getInstance().displayImage(detailData.avatr,
                                    image_avatar,
                                    RemesApp.options);
                            if (role_type.equals("1")) {
                                layout_edit.setVisibility(View.VISIBLE);
                            } else {
                                layout_edit.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showText(BuildingPersonActivity.this, buildingDetailBean.msg);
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
     * Example: "A-B-C" gives "A-B"; "A-B" and "A-B-C-D" come back unchanged because only exactly
     * three parts are shortened.
     */
    private String getPlace(String area) {
        String[] split = area.split("-");
        if (split.length == 3) {
            return split[0] + "-" + split[1];
        }
        return area;
    }

    public void skipToPersonalCenter(View view) {
        if (buildingDetailData == null) {
            return;
        }
        Intent intent = new Intent(BuildingPersonActivity.this, PersonalCenterActivity.class);
        // The builder's id from the last successful load becomes the userId extra.
        intent.putExtra("userId", buildingDetailData.id);
        // The avatar is the shared element of the transition, under the name "centerAvatar".
        startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(BuildingPersonActivity.this,
                        image_avatar,
                        "centerAvatar").toBundle());
    }

    @Override
    public void notifyByThemeChanged() {
        // Runs on a theme change and reapplies the theme attributes to the background, card, edit
        // text, date and arrow.
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.layout_building), R.attr.custom_attr_round_bg_4);
        TextView text_edit_content = findViewById(R.id.text_edit_content);
        mHelper.setTextColorByAttr(text_edit_content, R.attr.custom_attr_galaxy_sub_text_color);
        mHelper.setTextColorByAttr(text_date, R.attr.custom_attr_galaxy_sub_text_color);
        mHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow), R.attr.custom_attr_galaxy_arrow_res);
    }
}
