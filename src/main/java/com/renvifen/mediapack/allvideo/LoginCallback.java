package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same login parsing as LoginUserCallback, but a malformed body shows a data-error toast.
 */
class LoginCallback implements HttpCallback {

    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String response) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                String info = jsonObject.optString("info");
                AppPrefs.showToast(activity, "" + info, Toast.LENGTH_SHORT);
                if (status == 1) {
                    String token = jsonObject.optString("token");
                    JSONObject object = jsonObject.optJSONObject("user");
                    int userId = object.optInt("id");
                    String nick = object.optString("nick");
                    // wechat_name is taken from the top level, not from the user object.
                    String wechatName = jsonObject.optString("wechat_name");
                    String phone = object.optString("mobile");
                    String iconUri = object.optString("headpic");
                    long vipDeadline = object.optLong("vip_deadline");
                    int lastDay = object.optInt("last_day");
                    int grade = object.optInt("grade");
                    // 保存登录信息
                    AppPrefs.saveUserInfo(activity, userId + "", nick, wechatName, phone, iconUri,
                            token, vipDeadline, lastDay, grade);
                    activity.onLoginSuccess();
                    activity.downloadHeader(iconUri);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
