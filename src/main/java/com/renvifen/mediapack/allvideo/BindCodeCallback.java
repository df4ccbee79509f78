package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the phone-binding reply. Status 1 saves and returns 99999, status 2 means the login
 * expired.
 */
class BindCodeCallback implements HttpCallback {

    final LoginActivity activity;
    private final String phone;
    BindCodeCallback(LoginActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onResult(boolean success, String response) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                String info = jsonObject.optString("info");
                // The server's info text is shown for every status, including failures.
                AppPrefs.showToast(activity, "" + info, Toast.LENGTH_SHORT);
                if (status == 1) {
                    // 保存绑定的手机号
                    AppPrefs.saveMobile(activity, phone);
                    activity.setResult(99999);
                    activity.finish();
                } else if (status == 2) {
                    AppPrefs.onLoginExpired(activity);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
            }

        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
