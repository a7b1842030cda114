/*
 * Shows the user's real-name verification state and lets them submit a name and ID number. Opening
 * the screen fetches the user info with a dialog and branches on identity_status. "1" shows the
 * passed result and "2" shows the entry form. Any other value shows the failure result with a
 * resubmit option that refills the form from the fetched data. A submission is checked locally and
 * then posted; on success the info is fetched again silently to store the new status, and the
 * screen closes. ConfigManager.VerifyInterval, a static shared across screens, decides whether the
 * submit button gets a countdown on entry.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.fragment.MineFragment;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.CountDownTimerUtils2;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class NameVerifyActivity extends BaseActivity {

	private TextView text_name;
	private TextView text_verify_code;
	private EditText edit_name;
	private EditText edit_verify_code;
	private TextView text_submit_again;
	private TextView text_submit;
	private RelativeLayout layout_verify_edit;
	private LinearLayout layout_verify_result;
	private ImageView image_status;
	private TextView text_verify_result;
	private TextView text_result;
	
	/**
	 * Last data from a "200" user-info reply; submitAgain reads it to refill the form, so it stays
	 * null until a fetch has succeeded.
	 */
	private UserInfoBean.UserInfoData userInfoData;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_verify);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
    	// Resets MineFragment's static isShowVerifyResult flag each time this screen is built.
    	MineFragment.isShowVerifyResult = false;
    	layout_verify_edit = (RelativeLayout) findViewById(R.id.layout_verify_edit);
    	edit_name = (EditText) findViewById(R.id.edit_name);
    	edit_verify_code = (EditText) findViewById(R.id.edit_verify_code);
    	layout_verify_result = (LinearLayout) findViewById(R.id.layout_verify_result);
    	image_status = (ImageView) findViewById(R.id.image_status);
    	text_verify_result = (TextView) findViewById(R.id.text_verify_result);
    	text_name = (TextView) findViewById(R.id.text_name);
    	text_verify_code = (TextView) findViewById(R.id.text_verify_code);
    	text_result = (TextView) findViewById(R.id.text_result);
    	text_submit_again = (TextView) findViewById(R.id.text_submit_again);
    	text_submit = (TextView) findViewById(R.id.text_submit);
    	getUserInfo(true);
    	
    }
    
    /**
     * isShowDialog also picks what happens with the reply: true renders the result views through
     * showVerifyResult, while false only saves identity_status through SPHelper. That second path
     * is how doSubmit refreshes the stored status without touching the views.
     */
    private void getUserInfo(final boolean isShowDialog) {
    	GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
		String url = "https://service.example/api/user/info";
		Map<String, String> map = new HashMap<String, String>();
		gsonRequestHelper.sendPOSTRequest(url, UserInfoBean.class, map, isShowDialog, null);
		gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			
			@Override
			public void onSuccess(Object serializable) {
				if(serializable != null) {
					UserInfoBean userInfoBean = (UserInfoBean)serializable;
					if(userInfoBean != null) {
						if(userInfoBean.code.equals("200")) {
							UserInfoBean.UserInfoData userInfoData = userInfoBean.data;
							// The field is overwritten on every "200" reply, even when data is
							// null, while the local copy guards the branch below.
							NameVerifyActivity.this.userInfoData = userInfoBean.data;
							if(userInfoData != null) {
								if(isShowDialog) {
									showVerifyResult(userInfoData);
								} else {
									SPHelper.setIdentityStatus(userInfoData.identity_status);
								}
							}
						} else {
							ToastUtils.showText(NameVerifyActivity.this, userInfoBean.msg);
						}
					}
				}
			}
			
			@Override
			public void onError(VolleyError volleyError) {

			}
		});
    }
    
    private void showVerifyResult(UserInfoBean.UserInfoData userInfoData) {
    	// Any status other than "1" or "2", for example "0", falls to the failure view; a null
    	// identity_status would throw here.
    	if(userInfoData.identity_status.equals("1")) {
			layout_verify_edit.setVisibility(View.GONE);
			layout_verify_result.setVisibility(View.VISIBLE);
			text_submit_again.setVisibility(View.GONE);
			image_status.setImageResource(R.mipmap.name_verify_icon);
			text_verify_result.setText("实名认证已通过");
			text_verify_result.setTextColor(0xffffffff);
			text_result.setText("审核通过");
			text_result.setTextColor(0xff3eb249);
			text_name.setText(userInfoData.identity_name);
			// The ID shown in the result goes through Utils.hideId, while submitAgain puts the
			// unmasked identity_idNo back into the edit field.
			text_verify_code.setText(Utils.hideId(userInfoData.identity_idNo));
		} else if(userInfoData.identity_status.equals("2")) {
			layout_verify_edit.setVisibility(View.VISIBLE);
			layout_verify_result.setVisibility(View.GONE);
			// A zero VerifyInterval means no countdown. After a "-6" reply sets it to 60000, a
			// later visit with status "2" starts the countdown again with a 1000 step, since
			// nothing in this screen resets it.
			if(ConfigManager.VerifyInterval != 0) {
				new CountDownTimerUtils2(this, text_submit, ConfigManager.VerifyInterval, 1000).start();
			}
		} else {
			layout_verify_edit.setVisibility(View.GONE);
			layout_verify_result.setVisibility(View.VISIBLE);
			text_submit_again.setVisibility(View.VISIBLE);
			image_status.setImageResource(R.mipmap.name_verify_red_icon);
			text_verify_result.setText("实名认证失败");
			text_verify_result.setTextColor(0xffff6a6a);
			text_result.setText("审核失败");
			text_result.setTextColor(0xffff6a6a);
			text_name.setText(userInfoData.identity_name);
			text_verify_code.setText(Utils.hideId(userInfoData.identity_idNo));
		}
    }
    
    /**
     * Switches from the failure view back to the form, prefilled from userInfoData; it depends on
     * an earlier successful getUserInfo having stored that data.
     */
    public void submitAgain(View v) {
    	layout_verify_edit.setVisibility(View.VISIBLE);
		layout_verify_result.setVisibility(View.GONE);
		edit_name.setText(userInfoData.identity_name);
		edit_verify_code.setText(userInfoData.identity_idNo);
    }
    
    /**
     * Checks stop at the first failure: an empty name, then an empty ID, then an ID under 18
     * characters. A 17-digit entry is refused, while an 18-character one is posted.
     */
    public void submit(View v) {
    	String name = edit_name.getText().toString();
    	String idNo = edit_verify_code.getText().toString();
    	if(TextUtils.isEmpty(name)) {
    		ToastUtils.showText(NameVerifyActivity.this, "请输入您的真实姓名");
    		return;
    	} else if(TextUtils.isEmpty(idNo)) {
    		ToastUtils.showText(NameVerifyActivity.this, "请输入您的真实身份证号码");
    		return;
    	} else if(idNo.length() < 18) {
    		ToastUtils.showText(NameVerifyActivity.this, "请输入18位身份证号码");
    		return;
    	}
    	doSubmit(name, idNo);
    }

    private void doSubmit(String name, String idNo) {
    	GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
		String url = "https://service.example/api/user/checkCertification";
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("idNo", idNo);
		gsonRequestHelper.sendPOSTRequest(url, BaseBean.class, map, true, null);
		gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
			
			@Override
			public void onSuccess(Object serializable) {
				if(serializable != null) {
					BaseBean baseBean = (BaseBean)serializable;
					if(baseBean != null) {
						if(baseBean.code.equals("200")) {
							// The silent refresh is started before finish(); its reply may arrive
							// after the screen closes and only updates the stored status and
							// field.
							getUserInfo(false);
							ToastUtils.showText(NameVerifyActivity.this, "提交成功");
							finish();
						} else if(baseBean.code.equals("-6")) {
							ToastUtils.showText(NameVerifyActivity.this, "认证失败，请稍后重试");
							ConfigManager.VerifyInterval = 60000;
							new CountDownTimerUtils2(NameVerifyActivity.this, text_submit, ConfigManager.VerifyInterval, 1000).start();
						} else {
							ToastUtils.showText(NameVerifyActivity.this, baseBean.msg);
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
     * Reapplies theme attributes to the background, the two input hints and the name and ID result
     * texts.
     */
    @Override
    public void notifyByThemeChanged() {
    	
    	MarioResourceHelper mh = MarioResourceHelper.getInstance(getContext());
        
        mh.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mh.setHintTextColorByAttr(edit_name, R.attr.custom_attr_comment_hint_color);
        mh.setHintTextColorByAttr(edit_verify_code, R.attr.custom_attr_comment_hint_color);
        mh.setTextColorByAttr(text_name, R.attr.custom_attr_galaxy_sub_text_color);
        mh.setTextColorByAttr(text_verify_code, R.attr.custom_attr_galaxy_sub_text_color);
    }
    
    
}
