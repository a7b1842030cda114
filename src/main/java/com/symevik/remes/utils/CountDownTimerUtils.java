/*
 * Drives a verification-code button with a CountDownTimer. The constructor saves the view's
 * current text, onTick disables the view and shows the seconds left, and onFinish restores the
 * saved text and enables the view again. The caller must call start().
 */
package com.symevik.remes.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：倒计时期间按钮不可点并显示剩余秒数，结束后恢复原文字
 */
public class CountDownTimerUtils extends CountDownTimer {

    private Activity mActivity;
    private TextView mTextView;
    private CharSequence mOriginalText;

    /**
     * @param millisInFuture    倒计时总时长（毫秒）
     * @param countDownInterval 间隔（毫秒）
     */
    public CountDownTimerUtils(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.mTextView = textView;
        this.mOriginalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticking stops once the activity is finishing; onFinish does not run after cancel, so the
        // view keeps its disabled state.
        if (mActivity.isFinishing()) {
            cancel();
            return;
        }
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        // The seconds are rounded up, so 59,001 ms shows "60s" and 1 ms shows "1s"; the label
        // never reads 0 while ticking.
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mOriginalText);
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
    }
}
