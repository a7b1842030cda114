/*
 * Lets the user confirm an email address by typing a code that was mailed to it. The expected code
 * and the address arrive as intent extras. The finish button is enabled only while the code view
 * reports complete input, and a correct code shows a success dialog whose dismissal returns result
 * 100 and closes the screen. Resending makes a new four-digit code, replaces the stored one and
 * mails it on a background thread, which posts 0 (sent) or 1 (failed) to the handler so the UI is
 * updated on the main thread.
 */
package com.symevik.remes.ui.mine;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.dialog.SuccessNoticeDialog;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.EmailSender;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.VerifyCodeViewRect;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class BindEmailVerifyActivity extends BaseActivity {

    private VerifyCodeViewRect code_view;
    private TextView text_finish;
    /**
     * Code the input is compared against; a resend overwrites it, so a code from an earlier email
     * stops matching.
     */
    private String verifyCode;
    /**
     * Created in initView, so it must exist before sendMail shows it.
     */
    private ProgressDialog progressDialog;
    private TextView text_email;
    private String email;

    // Once sending has finished, tell the user the code was sent
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The screen was closed while sending: nothing to show
            if (isFinishing()) {
                return;
            }
            // Codes come from sendMail's worker thread: 0 means sendEmail returned normally, 1
            // means it threw.
            if (msg.what == 0) {
                progressDialog.dismiss();
                showSendSuccessDialog();
            } else if (msg.what == 1) {
                progressDialog.dismiss();
                ToastUtils.showText(BindEmailVerifyActivity.this, "验证码发送失败，请重试");
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email_verify);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送验证码，请稍等...");
        verifyCode = getIntent().getStringExtra("verifyCode");
        email = getIntent().getStringExtra("email");
        code_view = findViewById(R.id.code_view);
        Utils.showSoftInputFromWindow(this, code_view.getEdit());
        // text_finish is assigned further down; these callbacks read the field only when they
        // fire.
        code_view.setInputCompleteListener(new VerifyCodeViewRect.InputCompleteListener() {
            @Override
            public void inputComplete() {
                text_finish.setEnabled(true);
            }

            @Override
            public void invalidContent() {
                text_finish.setEnabled(false);
            }
        });
        text_email = findViewById(R.id.text_email);
        // Padded with spaces and a trailing comma to sit inside the surrounding description text.
        text_email.setText("  " + email + "，");

        text_finish = findViewById(R.id.text_finish);
    }

    public void back(View view) {
        finish();
    }

    public void finish(View view) {
        String content = code_view.getEditContent();
        // Plain string comparison: with verifyCode "3917", only the exact entry "3917" passes. If
        // no code extra was passed and no resend happened, verifyCode is null and every entry
        // fails.
        if (content.equals(verifyCode)) {
            SuccessNoticeDialog successNoticeDialog = new SuccessNoticeDialog(this,R.style.dialog);
            successNoticeDialog.setCanceledOnTouchOutside(false);
            successNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The caller receives result code 100 only on this path; backing out never
                    // sets it.
                    setResult(100);
                    finish();
                }
            });
            successNoticeDialog.show();
            successNoticeDialog.setContent("邮箱设置成功!");
        } else {
            ToastUtils.showText(this, "验证码输入错误，请重新输入");
        }
    }

    public void sendVerifyCodeAgain(View view) {
        verifyCode = getFourRandom();
        sendMail(email, verifyCode);
    }

    // Four distinct digits
    private String getFourRandom() {
        // The loop ends once four different digits have been drawn, because repeated draws add
        // nothing to the set. A leading zero is possible and is kept, since the result is a
        // string.
        Random random = new SecureRandom();
        Set<Integer> set = new HashSet();
        while (set.size() < 4) {
            set.add(random.nextInt(10));
        }
        StringBuffer num = new StringBuffer();
        // The standard HashSet keeps the Integers 0 to 9 in buckets by value, so the digits
        // usually come out ascending: draws 7, 2, 7, 9, 0 give "0279".
        Iterator it = set.iterator();
        while (it.hasNext()) {
            num.append("" + it.next());
        }
        return num.toString();
    }

    private void sendMail(final String receiver, final String verifyCode) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as failure, so only a send that finishes without throwing changes it to
                // 0.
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
                    // Posted from finally, so an unchecked exception still sends 1 and the
                    // progress dialog gets dismissed, unless the screen is finishing.
                    handler.sendEmptyMessage(what);
                }
            }
        }).start();
    }

    private void showSendSuccessDialog() {
        SuccessNoticeDialog successNoticeDialog = new SuccessNoticeDialog(this,R.style.dialog);
        successNoticeDialog.setCanceledOnTouchOutside(false);
        successNoticeDialog.show();
        successNoticeDialog.setContent("邮箱验证码已发送至\n" + email);
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the current theme's attributes to the background, both description texts, the
        // email text and the finish button; the views must already exist from onCreate.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr((TextView)findViewById(R.id.text_mobile_desc),R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr((TextView)findViewById(R.id.text_mobile_desc2),R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_email, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setBackgroundResourceByAttr(text_finish,R.attr.custom_attr_button_confirm);

    }
}
