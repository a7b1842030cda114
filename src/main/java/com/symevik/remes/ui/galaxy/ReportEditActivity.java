/*
 * Collects the free-text detail for a report whose reason and target id were chosen on the
 * previous screen, then posts it. The target id decides which endpoint is used. The content and
 * the reason type are sent with every request. A "200" response shows a success toast, sets result
 * 1000 and closes the screen, which lets the reason screen close too.
 */
package com.symevik.remes.ui.galaxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.bean.ReportBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报信息内容
 */

public class ReportEditActivity extends BaseActivity {
    private TextView text_report_title;
    private EditText edit_report_content;
    private ReportBean reportBean;
    private String star_id; //举报命星时命星id
    private String garden_id;    //举报花园时该花园的id
    private String comment_id; //举报评论时评论id
    /**
     * Only sent along with comment_id.
     */
    private String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_edit);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        star_id = getIntent().getStringExtra("star_id");
        garden_id = getIntent().getStringExtra("garden_id");
        comment_id = getIntent().getStringExtra("comment_id");
        group_id = getIntent().getStringExtra("group_id");
        // The reason's name becomes the page title, and its type is sent as the report type.
        reportBean = (ReportBean) getIntent().getSerializableExtra("reportBean");
        text_report_title = (TextView) findViewById(R.id.text_report_title);
        edit_report_content = (EditText) findViewById(R.id.edit_report_content);
        // Raises the soft keyboard on the content field as soon as the screen opens.
        Utils.showSoftInputFromWindow(this,edit_report_content);
        if (reportBean != null) {
            text_report_title.setText(reportBean.name);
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

    /**
     * 确认举报
     *
     * @param view
     */
    public void report(View view) {
        // TextUtils.isEmpty checks only for null or zero length, so text made of spaces passes and
        // is sent.
        String s = edit_report_content.getText().toString();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showText(this, "请输入举报详细说明");
        } else {
            report(s, reportBean.type);
        }
    }

    /**
     * 举报
     *
     * @param s 举报内容
     */
    private void report(String s, String type) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        // The URL starts empty and is set by the first non-empty id in the order garden, comment,
        // star. The reason screen forwards at most one of these ids.
        String url = "";
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(garden_id)) {
            params.put("garden_id", garden_id);
            url = "http://api.service.example/api/garden/tipOffs";
        } else if (!TextUtils.isEmpty(comment_id)) {
            params.put("comment_id", comment_id);
            params.put("group_id", group_id);
            url = "http://api.service.example/api/contact/tipOffs";
        } else if (!TextUtils.isEmpty(star_id)) {
            params.put("star_id", star_id);
            url = "http://api.service.example/api/galaxy/tipOffs";
        }
        // Added for every target, after the target-specific id.
        params.put("content", s);
        params.put("type", type);
        helper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    // Only a "200" code gives feedback; the toast, result 1000 and finish happen
                    // together, and any other code leaves the screen open without a message.
                    if (bean != null && bean.code.equals("200")) {
                        ToastUtils.showText(ReportEditActivity.this, "举报成功");
                        setResult(1000);
                        finish();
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
        // Re-applies the themed background, the input box background and the hint color after a
        // theme change.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr(findViewById(R.id.edit_report_content), R.attr.custom_attr_round_bg_8);
        helper.setHintTextColorByAttr((EditText) findViewById(R.id.edit_report_content), R.attr.custom_attr_comment_hint_color);
    }
}
