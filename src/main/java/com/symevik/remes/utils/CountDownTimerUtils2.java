/*
 * Runs the same button countdown as CountDownTimerUtils, but for the submit button. On every tick
 * it also stores the remaining time in the static ConfigManager.VerifyInterval, and on finish it
 * sets that value back to zero, so the value read from outside always reflects the last tick.
 */
package com.symevik.remes.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.symevik.remes.http.ConfigManager;

/**
 * 实名认证提交冷却倒计时：倒计时期间按钮不可点并显示剩余秒数，结束后恢复原文字。
 * 剩余时长记在 ConfigManager.VerifyInterval，再次进入页面时可接着倒计时，结束时归零。
 */
public class CountDownTimerUtils2 extends CountDownTimer {

    private Activity mActivity;
    private TextView mTextView;
    private CharSequence mOriginalText;

    public CountDownTimerUtils2(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.mTextView = textView;
        this.mOriginalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The value is written before the finishing check, so it stays at the last tick's
        // remaining time; nothing here subtracts the time spent away from the page.
        ConfigManager.VerifyInterval = millisUntilFinished;
        if (mActivity.isFinishing()) {
            // 页面关闭后不再更新控件，剩余时长已记下
            cancel();
            return;
        }
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        // Seconds are rounded up here as well: 4,500 ms shows "5s".
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s后可重新提交");
    }

    @Override
    public void onFinish() {
        // The reset to 0 means a later screen finds no cooldown pending.
        ConfigManager.VerifyInterval = 0;
        mTextView.setText(mOriginalText);
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
    }
}
