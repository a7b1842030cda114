/*
 * Lets the user change their password. Three fields are watched so the confirm button is enabled
 * only while all of them hold text, and the confirm handler checks the new password locally before
 * a POST with the old and new values goes to the server. On a "200" reply code the screen shows a
 * success toast and closes. Any other code shows the server's message and keeps the form. The
 * clear and back handlers each reset one field or close the screen.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {

	private EditText edit_old_password;
	private EditText edit_new_password;
	private EditText edit_new_password_again;
	private TextView text_confirm;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
    	edit_old_password = (EditText) findViewById(R.id.edit_old_password);
    	edit_new_password = (EditText) findViewById(R.id.edit_new_password);
    	edit_new_password_again = (EditText) findViewById(R.id.edit_new_password_again);
    	
    	// All three watchers do the same thing: after any edit they recheck the fields through
    	// isInputRight, so typing in or clearing any field updates the confirm button at once.
    	edit_old_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isInputRight();
			}
		});
    	
    	edit_new_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isInputRight();
			}
		});
    	
    	edit_new_password_again.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isInputRight();
			}
		});
    	
    	text_confirm = (TextView) findViewById(R.id.text_confirm);
    }
    
    /**
     * Enables text_confirm only when none of the three fields is empty, so old "a", new "" and
     * again "b" disables it; lengths and matching are left to confirmModifyPwd.
     */
    private void isInputRight() {
    	String oldPwd = edit_old_password.getText().toString();
		String newPwd = edit_new_password.getText().toString();
		String newPwdAgain = edit_new_password_again.getText().toString();
		if(!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(newPwdAgain)) {
			text_confirm.setEnabled(true);
		} else {
			text_confirm.setEnabled(false);
		}
    }
    
    /**
     * Runs the local checks in order and stops at the first failure with a toast; the View
     * parameter is the signature Android needs for a layout onClick handler.
     */
    public void confirmModifyPwd(View v) {
    	String oldPwd = edit_old_password.getText().toString();
		String newPwd = edit_new_password.getText().toString();
		String newPwdAgain = edit_new_password_again.getText().toString();
		// Only the lower bound is checked here: a five-character new password such as "12345" is
		// refused, while "123456" passes on to the match check.
		if(newPwd.length() < 6) {
    		ToastUtils.showText(this, "新输入6-20位新密码");
    		return;
    	} else if(!newPwd.equals(newPwdAgain)) {
    		ToastUtils.showText(this, "两次新密码输入不一致");
    		return;
		}
		doUpdatePassword(oldPwd, newPwd);
    }

    private void doUpdatePassword(String oldPwd, String newPwd) {
    	GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
		String url = "https://service.example/api/user/modifyPwd";
		Map<String, String> map = new HashMap<String, String>();
		map.put("oldPwd", oldPwd);
		map.put("newPwd", newPwd);
		gsonRequestHelper.sendPOSTRequest(url, BaseBean.class, map, true, null);
		gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			
			@Override
			public void onSuccess(Object serializable) {
				if(serializable != null) {
					BaseBean baseBean = (BaseBean)serializable;
					if(baseBean != null) {
						// Success is decided by the string code "200" alone; for any other code
						// the body's msg is shown and the form stays open for another try.
						if(baseBean.code.equals("200")) {
							ToastUtils.showText(ModifyPasswordActivity.this, "密码修改成功");
							finish();
						} else {
							ToastUtils.showText(ModifyPasswordActivity.this, baseBean.msg);
						}
					}
				}
			}
			
			@Override
			public void onError(VolleyError volleyError) {

			}
		});
        
    }
    
    public void back(View v) {
    	finish();
    }
    
    /**
     * Each clear handler empties one field; setText("") also fires that field's watcher, which
     * then disables the confirm button.
     */
    public void clearOldPwd(View v) {
    	edit_old_password.setText("");
    }
    
    public void clearNewPwd(View v) {
    	edit_new_password.setText("");
    }
    
    public void clearNewPwdAgain(View v) {
    	edit_new_password_again.setText("");
    }
    
    /**
     * Reapplies theme attributes to the background, the three hint colours and the confirm button;
     * it uses the views found in initView, so they must be assigned first.
     */
    @Override
    public void notifyByThemeChanged() {
    	
    	MarioResourceHelper mh = MarioResourceHelper.getInstance(getContext());
        
        mh.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mh.setHintTextColorByAttr(edit_new_password, R.attr.custom_attr_comment_hint_color);
        mh.setHintTextColorByAttr(edit_new_password_again, R.attr.custom_attr_comment_hint_color);
        mh.setHintTextColorByAttr(edit_old_password, R.attr.custom_attr_comment_hint_color);
        mh.setBackgroundResourceByAttr(text_confirm, R.attr.custom_attr_button_confirm);
    }
    
    
}
