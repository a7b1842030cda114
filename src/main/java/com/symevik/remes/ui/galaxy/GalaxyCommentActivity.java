/*
 * Lets the user write a comment and posts it either to a star or to a story, chosen by which
 * intent extra is set. Empty text is rejected with a toast before any request. On code "200" both
 * paths show a success toast, set result 1000 and finish; other codes show the server's msg and
 * leave the screen open. Only the story path also sets the static isCommentOption flag on
 * StoryDetailNewActivity.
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
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class GalaxyCommentActivity extends BaseActivity {

    private EditText edit_comment;
    private TextView layout_confirm;
    /**
     * When both ids are present, star_id takes precedence.
     */
    private String star_id;
    private String story_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        star_id = getIntent().getStringExtra("star_id");
        story_id = getIntent().getStringExtra("story_id");
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        // Opens the soft keyboard on the editor as soon as the screen is built.
        Utils.showSoftInputFromWindow(this, edit_comment);
        layout_confirm = (TextView) findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmComment();
            }
        });
    }

    private void confirmComment() {
        String content = edit_comment.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so whitespace-only text is still
        // sent.
        if (!TextUtils.isEmpty(content)) {
            // If neither id is set, the tap does nothing at all.
            if (!TextUtils.isEmpty(star_id)) {
                doStarComment(content);
            } else if (!TextUtils.isEmpty(story_id)) {
                doStoryComment(content);
            }
        } else {
            ToastUtils.showText(this, "请输入留言内容");
        }
    }

    private void doStoryComment(String content) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("story_id", story_id);
        params.put("content", content);
        // Both comment requests pass true as the flag to sendPOSTRequest.
        helper.sendPOSTRequest("http://app-server.example/api/story/createCommet", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    BaseBean baseBean = (BaseBean) result;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // Recorded in a static field of StoryDetailNewActivity before
                            // finishing; the star path does not touch it.
                            StoryDetailNewActivity.isCommentOption = true;
                            ToastUtils.showText(GalaxyCommentActivity.this, "留言添加成功");
                            // Result 1000 tells the caller a comment was added.
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(GalaxyCommentActivity.this, baseBean.msg);
                        }
                    }
                }
            }

            // A failed request keeps the screen and the typed text, so the user can tap confirm
            // again.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void doStarComment(String content) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("star_id", star_id);
        params.put("content", content);
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/createCommet", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    BaseBean baseBean = (BaseBean) result;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            ToastUtils.showText(GalaxyCommentActivity.this, "留言添加成功");
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(GalaxyCommentActivity.this, baseBean.msg);
                        }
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

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.layout_comment), R.attr.custom_attr_round_bg_8);
        mHelper.setHintTextColorByAttr((EditText) findViewById(R.id.edit_comment), R.attr.custom_attr_comment_hint_color);
    }
}
