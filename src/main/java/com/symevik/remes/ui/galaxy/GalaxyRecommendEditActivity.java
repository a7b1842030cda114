/*
 * Edits a memorial hall's introduction, which the server stores as the epitaph of the star whose
 * id arrives in the "star_id" extra. Opening the page POSTs to getBuilder and fills the box with
 * the current epitaph; confirm POSTs the edited text to editStar and, on code "200", returns
 * result 2000 and closes. The on-screen back button and the hardware back key both go through a
 * confirmation dialog, so leaving without saving takes an explicit choice. Failed requests give
 * the user no message.
 */
package com.symevik.remes.ui.galaxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.bean.BuildingDetailBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑纪念馆简介页面
 *
 */

public class GalaxyRecommendEditActivity extends BaseActivity {

    private EditText edit_galaxy_recommend;

    /**
     * Read once from the launching intent in initView and sent with both requests.
     */
    private String star_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_recommend_edit);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        star_id = getIntent().getStringExtra("star_id");

        //建筑物简介
        edit_galaxy_recommend = (EditText) findViewById(R.id.edit_galaxy_recommend);

        // Loads the existing text so the user edits it rather than starting from a blank box.
        getBuildingDetail();
    }

    //点击提交
    public void confirm(View v) {
        String galaxy_recommend = edit_galaxy_recommend.getText().toString();

        // Blank input is refused locally and never reaches the server.
        if (TextUtils.isEmpty(galaxy_recommend)) {
            ToastUtils.showText(this, "请输入纪念馆简介");
        } else {
            editRecommend(galaxy_recommend);
        }
    }

    //点击返回
    public void back(View v) {
        cancelNotice();
    }

    private void cancelNotice() {
        // In this method only the dialog's delete callback finishes the activity.
        CancelNoticeDialog mDialog = new CancelNoticeDialog(this, "确定放弃编辑纪念馆简介吗？", R.style.dialog);
        mDialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                finish();
            }
        });
        // Touches outside the dialog do not dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking repeatCount == 0 opens one dialog per press even if the key is held. Returning
        // true skips the default back handling, which would otherwise close the page without
        // asking.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            cancelNotice();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取建筑物详情
    private void getBuildingDetail() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("star_id", star_id);
        helper.sendPOSTRequest("http://api.app.example/api/galaxy/getBuilder", BuildingDetailBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BuildingDetailBean buildingDetailBean = (BuildingDetailBean) obj;
                    if (buildingDetailBean != null) {
                        // Only code "200" fills the box; any other code shows the server's msg and
                        // leaves the box empty.
                        if (buildingDetailBean.code.equals("200")) {
                            BuildingDetailBean.BuildingDetailData data = buildingDetailBean.data;

                            edit_galaxy_recommend.setText(data.epitaph);
                            // Puts the cursor after the loaded text; for a 12-character epitaph it
                            // lands at index 12.
                            edit_galaxy_recommend.setSelection(data.epitaph.length());
                        } else {
                            ToastUtils.showText(GalaxyRecommendEditActivity.this, buildingDetailBean.msg);
                        }
                    }
                }
            }

            // Errors are swallowed, so a failed load leaves the box blank and still editable.
            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    //编辑纪念馆简介
    private void editRecommend(String galaxy_recommend) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("star_id", star_id);
        params.put("epitaph", galaxy_recommend);
        helper.sendPOSTRequest("http://api.app.example/api/star/editStar", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean addBuildingBean = (BaseBean) obj;
                    if (addBuildingBean != null) {
                        if (addBuildingBean.code.equals("200")) {
                            ToastUtils.showText(GalaxyRecommendEditActivity.this, "纪念馆简介编辑成功");

                            // Result code 2000, sent without data, tells the caller the epitaph
                            // changed. Non-200 codes show msg and keep the page open for another
                            // try.
                            setResult(2000);
                            finish();
                        } else {
                            ToastUtils.showText(GalaxyRecommendEditActivity.this, addBuildingBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);

        // The hint colour is re-applied too, so placeholder text follows the current theme.
        helper.setHintTextColorByAttr(edit_galaxy_recommend, R.attr.custom_attr_comment_hint_color);
    }

}
