package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a login reply whose wechat_name sits at the top level, next to token, not in the user
 * object.
 */
class LoginUserCallback implements HttpCallback {

    final LoginActivity activity;

    LoginUserCallback(LoginActivity activity) {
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
                    String wxName = jsonObject.optString("wechat_name");
                    JSONObject object = jsonObject.optJSONObject("user");
                    // The user object is read only when status is 1; its fields default to 0 or
                    // empty when absent.
                    int userId = object.optInt("id");
                    String nick = object.optString("nick");
                    String phone = object.optString("mobile");
                    String iconUri = object.optString("headpic");
                    long vipDeadline = object.optLong("vip_deadline");
                    int lastDay = object.optInt("last_day");
                    int grade = object.optInt("grade");
                    // 保存登录信息
                    AppPrefs.saveUserInfo(activity, userId + "", nick, wxName, phone, iconUri,
                            token, vipDeadline, lastDay, grade);
                    activity.onLoginSuccess();
                    // The avatar is fetched after the session is saved.
                    activity.downloadHeader(iconUri);
                }
            } catch (JSONException e) {
            }
        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
