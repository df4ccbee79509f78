/*
 * Handles the server reply to an SMS code request: it toasts the server's info text and, when
 * status is 1, starts the LoginActivity countdown by setting 60 seconds and sending the first
 * message to CountdownHandler at once.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码获取响应回调
 */
class SmsCodeCallback implements HttpCallback {
    final LoginActivity activity;
    SmsCodeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean ok, String result) {
        if (ok) {
            try {
                // 解析获取数据
                JSONObject json = new JSONObject(result);
                String info = json.optString("info");
                // 显示Toast提示
                AppPrefs.showToast(this.activity, info + "", Toast.LENGTH_SHORT);
                int status = json.optInt("status");
                if (status == 1) {
                    this.activity.countdownSeconds = 60;
                    // Sent without delay so the button locks immediately; CountdownHandler reposts
                    // itself each second after that.
                    this.activity.handler.sendEmptyMessage(0);
                }
            } catch (JSONException e) {}
        } else {
            // 显示Toast提示
            AppPrefs.showToast(this.activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
