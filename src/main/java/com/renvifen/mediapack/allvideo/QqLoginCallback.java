/*
 * Handles the server's reply to a QQ login request sent by QqLoginListener. It shows the server's
 * info message, and on status 1 it stores the token, user profile and VIP data through AppPrefs.
 * It then tells the LoginActivity held by the listener that login succeeded and starts the avatar
 * download. A failed request or a body that cannot be parsed only produces a toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 登录响应回调
 */
class QqLoginCallback implements HttpCallback {
    final QqLoginListener listener;
    QqLoginCallback(QqLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean ok, String result) {
        if (ok) {
            try {
                // 解析获取数据
                JSONObject json = new JSONObject(result);
                int status = json.optInt("status");
                String info = json.optString("info");
                // 显示Toast提示
                AppPrefs.showToast(this.listener.activity, info + "", Toast.LENGTH_SHORT);
                if (status == 1) {
                    // 获取用户基本信息
                    String token = json.optString("token");
                    JSONObject user = json.optJSONObject("user");
                    int userID = user.optInt("id");
                    String name = user.optString("nick");
                    String wechat = json.optString("wechat_name");
                    String phone = user.optString("mobile");
                    String headPic = user.optString("headpic");

                    // 获取VIP到期时间
                    long deadline = user.optLong("vip_deadline");
                    int lastDay = user.optInt("last_day");
                    int grade = user.optInt("grade");

                    // 保存用户信息
                    AppPrefs.saveUserInfo(this.listener.activity, userID + "", name, wechat, phone, headPic,
                            token, deadline, lastDay, grade);

                    this.listener.activity.onLoginSuccess();

                    this.listener.activity.downloadHeader(headPic);
                }
            } catch (JSONException e) {
                // 显示Toast提示
                AppPrefs.showToast(this.listener.activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            // 显示Toast提示
            AppPrefs.showToast(this.listener.activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
