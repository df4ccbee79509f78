/*
 * Drives the SMS code button countdown: each message decrements LoginActivity's shared
 * countdownSeconds, and the handler reposts itself one second later until the count reaches zero.
 */
package com.renvifen.mediapack.allvideo;

import android.os.Handler;
import android.os.Message;

/**
 * 验证码倒计时处理
 */
class CountdownHandler extends Handler {
    final LoginActivity activity;
    CountdownHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.countdownSeconds--;
        // Starting from 60, the first message shows 59 and the 60th tick re-enables the button.
        if (this.activity.countdownSeconds == 0) {
            this.activity.codeButton.setClickable(true);
            this.activity.codeButton.setText("获取验证码");
        } else {
            this.activity.codeButton.setClickable(false);
            this.activity.codeButton.setText(this.activity.countdownSeconds + "  秒");
            this.activity.handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
