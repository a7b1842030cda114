/*
 * Shows one incoming relation request passed in by the caller and lets the user agree to it or
 * refuse it. On open, initView reads the request from the launching intent, fills the views and,
 * only when a request is present, tells the server it has been read. The agree and refuse handlers
 * both post to the same endpoint and differ only in the type code they send. Every exit path sets
 * result code 1000 before finishing, including back, the back key and a successful agree or
 * refuse.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.bean.GalaxyRelationApplyBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 关系申请详情
 */
public class RelationApplyDetailActivity extends BaseActivity {
    private ImageView image;
    private TextView text_name;
    private TextView text_content;
    private TextView text_place;
    private TextView text_relation;
    /**
     * Request passed as a serializable extra; when it is null the views stay empty, the avatar has
     * no click handler and no read update is sent.
     */
    private GalaxyRelationApplyBean.RelationData relationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_apply_detail);
        TopBarUtils.initStatusBar(this);
        // Runs after setContentView because initView looks up views in that layout.
        initView();
    }

    public void initView() {
        // The key must match the one the launching screen used, or this returns null.
        relationData = (GalaxyRelationApplyBean.RelationData) getIntent().getSerializableExtra("relationData");
        image = (ImageView) findViewById(R.id.image);
        text_name = (TextView) findViewById(R.id.text_name);
        text_content = (TextView) findViewById(R.id.text_content);
        text_place = (TextView) findViewById(R.id.text_place);
        text_relation = (TextView) findViewById(R.id.text_relation);
        if (relationData != null) {
            // Loads the avatar through the shared ImageLoader with the app-wide avatar display
            // options.
            ImageLoader.getInstance().displayImage(relationData.user_avatr, image, RemesApp.avatar_options);
            text_name.setText(relationData.user_name);
            text_content.setText(relationData.content);
            // The relationship value is shown after a fixed label, not on its own.
            text_relation.setText("故人" + relationData.relationship);
            // The place line is always hidden when a request is shown.
            text_place.setVisibility(View.GONE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RelationApplyDetailActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("userId", relationData.user_id);
                    // Ties the avatar view to the transition name centerAvatar, so the profile
                    // screen can animate from it only if its view uses the same name.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(RelationApplyDetailActivity.this, image, "centerAvatar");
                    startActivity(intent, options.toBundle());
                }
            });
            // Marks the request read once per opening, after the views are filled.
            applyRead();
        }
    }

    /**
     * 操作申请
     */
    private void applyOption(String type) {
        // Posts apply_id and apply_type. On a response whose code is "200" it sets result 1000 and
        // closes; any other code shows the server's msg as a toast.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("apply_id", relationData.id);
        params.put("apply_type", type);
        helper.sendPOSTRequest("http://api.service.example/api/galaxy/applyAgree", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        // The server code is compared as the string "200", not as a number.
                        if (bean.code.equals("200")) {
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(RelationApplyDetailActivity.this, bean.msg);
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
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        // Uses the same result code as a completed action, so the caller cannot tell from it
        // whether anything was agreed or refused.
        setResult(1000);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听回退按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Handles only the first press (repeat count 0), consuming it after setting result
            // 1000; repeats from a held key fall through to the default handling.
            setResult(1000);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 同意
     */
    public void agreeAdd(View view) {
        // Type code "1" is sent for agree.
        applyOption("1");
    }

    /**
     * 拒绝
     */
    public void refuseAdd(View view) {
        // Type code "2" is sent for refuse.
        applyOption("2");
    }

    /**
     * 修改申请状态为已读
     */
    private void applyRead() {
        // Sends only apply_id; the response is not read, so the screen behaves the same whether or
        // not this call succeeds.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("apply_id", relationData.id);
        helper.sendPOSTRequest("http://api.service.example/api/galaxy/applyStatusChange", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies theme attributes to the page background, the content bubble and both relation
        // labels when the theme changes.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr(text_content, R.attr.custom_attr_round_bg_4);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_relation_left), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_relation, R.attr.custom_attr_galaxy_primary_text_color);
    }
}
