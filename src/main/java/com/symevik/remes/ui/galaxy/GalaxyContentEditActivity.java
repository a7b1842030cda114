/*
 * Edits a star's brief introduction text. On start it fetches the star's detail and pre-fills the
 * editor with the current text. confirm sends non-empty text to the edit endpoint, and on code
 * "200" it sets result 2000 and closes. Both the on-screen back button and the hardware back key
 * go through a confirmation dialog instead of closing straight away.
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
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class GalaxyContentEditActivity extends BaseActivity {


    private EditText edit_content;
    /**
     * Taken from the launching Intent and sent with both the detail and the edit request.
     */
    private String star_id; //星辰id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_content_edit);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        star_id = getIntent().getStringExtra("star_id");
        edit_content = (EditText) findViewById(R.id.edit_content);
        getStarDetail();
    }


    /**
     * Only an empty field is rejected with a toast and no request. TextUtils.isEmpty checks length
     * only, so text made only of spaces is still sent.
     */
    public void confirm(View v){
        final String content = edit_content.getText().toString();
        if(TextUtils.isEmpty(content)){
            ToastUtils.showText(this,"请输入生平");
        }else{
            editContent(content);
        }
    }

    public void back(View v){
        cancelNotice();
    }

    /**
     * The screen closes only from the dialog's confirm callback; touching outside the dialog does
     * not dismiss it.
     */
    private void cancelNotice() {
        CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确定放弃编辑生平吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so holding the key does not stack dialogs.
        // Returning true consumes it, so the default back action that would close the screen is
        // skipped.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            cancelNotice();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 获取星球详情
     */
    private void getStarDetail(){
        // Failures and non-200 codes are ignored, so the editor stays empty and the user can still
        // type and save.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("star_id",star_id);
        helper.sendPOSTRequest("http://app-server.example/api/galaxy/getDetail", GalaxyDetailBean.class, params,false,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if(o != null){
                    GalaxyDetailBean bean = (GalaxyDetailBean) o;
                    if (bean != null){
                        if(bean.code.equals("200")){
                            GalaxyDetailBean.GalaxyDetailData data = bean.data;
                            if (data != null){
                                edit_content.setText(data.briefIntroduction);
                                // Puts the cursor after the loaded text so typing continues at the
                                // end.
                                edit_content.setSelection(data.briefIntroduction.length());
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    /**
     * 修改生平
     */
    private void editContent(final String briefIntroduction){
        // Passes true for the helper's show flag; a network error is ignored, leaving the screen
        // open for another try.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("star_id",star_id);
        params.put("briefIntroduction",briefIntroduction);
        helper.sendPOSTRequest("http://app-server.example/api/star/editStar", BaseBean.class, params, true,null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object o) {
                if(o != null){
                    BaseBean bean = (BaseBean) o;
                    if (bean != null){
                        if(bean.code.equals("200")){
                            ToastUtils.showText(GalaxyContentEditActivity.this,"生平编辑成功");
                            // The result code is set before finish() so the calling screen
                            // receives 2000 in its onActivityResult.
                            setResult(2000);
                            finish();
                        }else{
                            ToastUtils.showText(GalaxyContentEditActivity.this,bean.msg);
                        }

                    }
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        });
    }


    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setHintTextColorByAttr(edit_content,R.attr.custom_attr_comment_hint_color);
    }
}
