/*
 * Disables a TextView during a countdown and shows the remaining whole seconds, then restores the
 * text it had when the timer was created and enables it again.
 */
package com.zalnerio.server.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中不可点击并显示剩余秒数，结束后恢复原文字
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private CharSequence mOldText;

    /**
     * @param textView          获取验证码的控件
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 间隔（毫秒）
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        // Captured once, so the original text must be set before constructing the timer.
        this.mOldText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division truncates: 45300 ms left shows 45.
        mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mOldText);
        mTextView.setEnabled(true);
    }
}
