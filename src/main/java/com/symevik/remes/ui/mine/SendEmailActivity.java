/*
 * Sends the user's feedback text as an email. The send button checks the text and shows a progress
 * dialog. A background thread then builds and sends the message with EmailSender and posts its
 * outcome to a Handler that updates the UI. On success the screen returns result code 100 and
 * closes; on failure it only shows a toast.
 */
package com.symevik.remes.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.EmailSender;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class SendEmailActivity extends BaseActivity {

	private EditText edit_content;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);
		TopBarUtils.initStatusBar(this);
		initView();
	}

	public void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发送邮件，请稍等...");
		edit_content = (EditText) findViewById(R.id.edit_content);
		TextView text_receive_email = (TextView) findViewById(R.id.text_receive_email);
		text_receive_email.setText("feedback@mailbox.example");
		findViewById(R.id.rl_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	public void back(View v) {
		finish();
	}

	private void send() {
		String content = edit_content.getText().toString();
		// Only empty text is refused; content made of spaces alone is still sent.
		if(TextUtils.isEmpty(content)) {
			ToastUtils.showText(SendEmailActivity.this, "请输入邮件内容");
			return;
		}
		sendMail(content);
	}

	private void sendMail(final String content) {
		// The dialog is shown on the main thread before the worker starts; the blocking mail
		// transfer runs off the main thread, where Android would reject network access.
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// sent turns true only after sendEmail returns; if anything throws, including an
				// unchecked exception, finally still posts 1.
				boolean sent = false;
				try {
					EmailSender sender = new EmailSender();
					sender.setProperties("smtp.163.com", "25");// 设置环境信息，用于连接smtp服务器
					sender.setMessage("sender@mailbox.example", "帮助与反馈", content);// 设置邮件内容
					sender.setReceiver(new String[] { "feedback@mailbox.example", });// 设置收件人
					// 发送邮件
					sender.sendEmail("smtp.163.com", "sender@mailbox.example", "YOUR_SMTP_PASSWORD");
					sent = true;
				} catch (AddressException e) {
					e.printStackTrace();
				} catch (MessagingException e) {
					e.printStackTrace();
				} finally {
					// In finally, message 0 is posted on success and message 1 on failure. The dialog
					// is dismissed either way; the screen closes only when sending succeeded.
					handler.sendEmptyMessage(sent ? 0 : 1);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch the dialog and toasts; any what other than 0 or 1 is ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				progressDialog.dismiss();
				ToastUtils.showText(SendEmailActivity.this, "邮件已发送");
				SendEmailActivity.this.setResult(100);
				finish();
			} else if(msg.what == 1) {
				progressDialog.dismiss();
				ToastUtils.showText(SendEmailActivity.this, "邮件发送失败");
			}
		}
		
	};

	/**
	 * Reapplies the background and the hint colour of the content field.
	 */
	@Override
	public void notifyByThemeChanged() {
		MarioResourceHelper mh = MarioResourceHelper.getInstance(getContext());
		mh.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
		mh.setHintTextColorByAttr(edit_content, R.attr.custom_attr_comment_hint_color);
	}

}
