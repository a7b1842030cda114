/*
 * Collects an email address, mails it a four-digit code and hands over to a verification screen.
 * The send button is enabled only while the field has text, and a click checks for "@" and
 * generates a fresh code. sendMail then sends over SMTP on a worker thread and posts 0 on success
 * or 1 on failure to a main-thread Handler. On 0, the Handler opens BindEmailVerifyActivity with
 * the code and address. A result of 100 from there is passed back to the caller as 100 before this
 * screen closes.
 */
package com.symevik.remes.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.EmailSender;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class BindEmailActivity extends BaseActivity {

    private TextView text_send_code;
    private EditText edit_email;
    private ProgressDialog progressDialog;
    /**
     * Written by the send click just before sendMail and read later by the handler; each click
     * replaces it, so only the latest code is forwarded.
     */
    private String verifyCode;
    private RelativeLayout rl_clear;

    // Once sending has succeeded, open the verification screen; on a failure say so
    Handler handler = new Handler() {
        // The Handler is created on the main thread, so this runs there and can touch the dialog
        // and start activities. 0 means sent and 1 means failed.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progressDialog.dismiss();
                Intent i = new Intent(BindEmailActivity.this, BindEmailVerifyActivity.class);
                // The expected code travels in the extra, so the verification screen can compare
                // the user's input against it.
                i.putExtra("verifyCode", verifyCode);
                i.putExtra("email", edit_email.getText().toString());
                startActivityForResult(i, 100);
            } else if (msg.what == 1) {
                progressDialog.dismiss();
                ToastUtils.showText(BindEmailActivity.this, "验证码发送失败，请重试");
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // One dialog is reused for every send; sendMail shows it and the handler dismisses it in
        // both outcomes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送验证码，请稍等...");
        edit_email = findViewById(R.id.edit_email);
        rl_clear = findViewById(R.id.rl_clear);
        text_send_code = findViewById(R.id.text_send_code);
        edit_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear control and disables sending, so a click never
                // sees empty input once text has been edited.
                if (!TextUtils.isEmpty(edit_email.getText().toString())) {
                    rl_clear.setVisibility(View.VISIBLE);
                    text_send_code.setEnabled(true);
                } else {
                    rl_clear.setVisibility(View.GONE);
                    text_send_code.setEnabled(false);
                }
            }
        });
        rl_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_email.setText("");
            }
        });
        text_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String receiver = edit_email.getText().toString();
                // The only format check is the presence of "@", so "a@" passes and "abc" is
                // rejected.
                if (!receiver.contains("@")) {
                    ToastUtils.showText(BindEmailActivity.this, "请输入正确的邮箱");
                    return;
                }
                verifyCode = getFourRandom();
                sendMail(receiver, verifyCode);
            }
        });
    }

    /**
     * The progress dialog is shown on the UI thread first. The network work then runs on a
     * separate thread because Android rejects network access on the main thread.
     */
    private void sendMail(final String receiver, final String verifyCode) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to failure and becomes 0 only after sendEmail returns. Because the
                // finally block always posts it, the dialog is dismissed whatever happens in the
                // try block.
                int what = 1;
                try {
                    EmailSender sender = new EmailSender();
                    String hostName = "smtp.163.com";
                    String port = "25";
                    String from = "sender@mail.example";
                    String password = "YOUR_SMTP_PASSWORD";
                    sender.setProperties(hostName, port);
                    String subject = "Remes静夜思邮箱设置验证码";
                    String message = verifyCode;
                    sender.setMessage(from, subject, message);
                    String[] MailTo = {receiver};//收件人
                    sender.setReceiver(MailTo);
                    sender.sendEmail(hostName, from, password);
                    what = 0;
                } catch (AddressException e) {
                    e.printStackTrace();
                } catch (MessagingException e1) {
                    e1.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(what);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 100 from the verification screen means the email is bound; passing 100 on
        // lets AccountSafeActivity update its row.
        if (resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    // Four distinct digits
    private String getFourRandom() {
        // The code must not be guessable, so the digits come from SecureRandom.
        Random random = new SecureRandom();
        Set<Integer> set = new HashSet();
        // The set drops repeats, so draws continue until four different digits exist; for example,
        // 3, 7, 3, 1, 9 yields {3, 7, 1, 9}.
        while (set.size() < 4) {
            set.add(random.nextInt(10));
        }
        StringBuffer num = new StringBuffer();
        // The digits come out in the set's iteration order, not draw order. The code is returned
        // as text, so a leading 0 is kept.
        Iterator it = set.iterator();
        while (it.hasNext()) {
            num.append("" + it.next());
        }
        return num.toString();
    }

    public void back(View view) {
        finish();

    }

    /**
     * Re-applies the background, the hint colour of the email field and the send button style for
     * the active theme.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setHintTextColorByAttr(edit_email, R.attr.custom_attr_comment_hint_color);
        helper.setBackgroundResourceByAttr(text_send_code, R.attr.custom_attr_button_confirm);

    }
}
