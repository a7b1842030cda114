/*
 * Lets the user write a comment on the garden given by the "garden_id" intent extra and posts it
 * to the server. The keyboard opens on the text field right away. An empty entry only shows a
 * prompt. When the server answers with code "200", the activity finishes with result code 1000,
 * which GardenCommentListActivity checks for before it reloads its comments.
 */
package com.symevik.remes.ui.garden;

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
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class GardenCommentActivity extends BaseActivity {

    private TextView layout_confirm;
    private EditText edit_comment;
    private String garden_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // Read once at start and sent with every post. If the extra is missing, the value is null
        // and is still put into the request parameters.
        garden_id = getIntent().getStringExtra("garden_id");
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        Utils.showSoftInputFromWindow(this, edit_comment);
        layout_confirm = (TextView) findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmComment();
            }
        });
    }

    private void confirmComment(){
        String commentContent = edit_comment.getText().toString();
        // TextUtils.isEmpty only rejects a length of zero, so a comment made only of spaces is
        // still sent.
        if(!TextUtils.isEmpty(commentContent)){
            doGardenComment(commentContent);
        }else{
            ToastUtils.showText(this, "请输入留言内容");
        }
    }

    // 对话题进行留言
    private void doGardenComment(String content){
        // The progress flag is true, so the helper's loading indicator covers the post. A failed
        // request does nothing in onError, which leaves the screen open for another try.
        GsonRequestHelper mHelper = new GsonRequestHelper(this);
        String url = "https://app-backend.example/api/garden/createCommet";
        Map<String, String> mParams = new HashMap<>();
        mParams.put("garden_id",garden_id);
        mParams.put("content",content);
        mHelper.sendPOSTRequest(url, BaseBean.class, mParams, true, null);
        mHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {}
            @Override
            public void onSuccess(Object obj) {
                if(obj!=null){
                    BaseBean mBean = (BaseBean) obj;
                    if(mBean!=null){
                        if (mBean.code.equals("200")) {
                            ToastUtils.showText(GardenCommentActivity.this, "留言添加成功");
                            // Result code 1000 is the value
                            // GardenCommentListActivity.onActivityResult compares against to know
                            // a comment was added.
                            setResult(1000);
                            finish();
                        }else{
                            ToastUtils.showText(GardenCommentActivity.this, mBean.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Bound from the layout, since nothing in this class registers it as a listener.
     */
    public void back(View view) {
        finish();
    }


    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.layout_comment),R.attr.custom_attr_round_bg_8);
        resourceHelper.setHintTextColorByAttr((EditText)findViewById(R.id.edit_comment),R.attr.custom_attr_comment_hint_color);
    }
}
