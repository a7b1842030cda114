/*
 * Lets the user write a comment for a group and posts it to the server. The group id and an
 * optional parent comment id come from the launching intent; the confirm button runs
 * confirmComment, which checks the input and calls doComment to send the request. When the server
 * answers with code "200", the screen shows a toast, sets result code 3000 and finishes, so the
 * screen that opened it can reload. Any other code shows the server's message and keeps the screen
 * open.
 */
package com.symevik.remes.ui.friend;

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

public class GroupCommentActivity extends BaseActivity {
    /**
     * Group the comment belongs to. It is read from the "group_id" intent extra, and no request is
     * sent while it is null or empty.
     */
    private String group_id;

    /**
     * Optional id of the comment being answered. It is read from the "comment_id" extra and sent
     * only when non-empty.
     */
    private String comment_id;

    private EditText edit_comment;

    private TextView layout_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        group_id = getIntent().getStringExtra("group_id");
        comment_id = getIntent().getStringExtra("comment_id");
        edit_comment = (EditText)findViewById(R.id.edit_comment);
        Utils.showSoftInputFromWindow(this,edit_comment);
        layout_confirm = (TextView)findViewById(R.id.layout_confirm);
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmComment();
            }
        });
    }

    /**
     * 发表评论
     */
    private void confirmComment(){
        String content = edit_comment.getText().toString();
        // Empty text shows a prompt toast. Non-empty text with a missing group_id does nothing at
        // all, with no request and no feedback.
        if(!TextUtils.isEmpty(content)){
            if(!TextUtils.isEmpty(group_id)){
                doComment(content);
            }
        }else{
            ToastUtils.showText(this,"请输入留言内容");
        }
    }

    /**
     * 创建群组留言
     * @param content 留言内容
     */
    private void doComment(String content){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> body = new HashMap<String,String>();
        body.put("group_id",group_id);
        body.put("content",content);
        // Without a comment_id the parent key is left out of the body, so the request creates a
        // top-level comment instead of a reply.
        if(!TextUtils.isEmpty(comment_id)){
            body.put("commet_pid",comment_id);
        }
        helper.sendPOSTRequest("http://app-server.example/api/contact/createGroupCommet",BaseBean.class,body,true,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object object) {
                if(object != null){
                    BaseBean bb = (BaseBean)object;
                    if(bb != null){
                        // Result code 3000 is what GroupCommentListActivity checks in
                        // onActivityResult before it reloads its list from the first page.
                        if(bb.code.equals("200")){
                            ToastUtils.showText(GroupCommentActivity.this,"留言添加成功");
                            setResult(3000);
                            GroupCommentActivity.this.finish();
                        }else{
                            ToastUtils.showText(GroupCommentActivity.this,bb.msg);
                        }
                    }
                }
            }
        });
    }

    public void back(View v){
        this.finish();
    }

    /**
     * Reapplies the theme attributes to the page background, the rounded comment box and the
     * input's hint colour when the theme changes.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.layout_comment), R.attr.custom_attr_round_bg_8);
        resourceHelper.setHintTextColorByAttr((EditText)findViewById(R.id.edit_comment),R.attr.custom_attr_comment_hint_color);
    }
}
