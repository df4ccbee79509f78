/*
 * Handles a reply carrying a WeChat nick for UserSetActivity, using its static currentActivity,
 * wxNameView and wxHintView rather than the activity field. Every parsed reply shows the server's
 * info text. Status 1 also saves the returned nick, puts it in the WeChat label and hides the
 * hint.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback implements HttpCallback {
    final UserSetActivity activity;

    UserInfoCallback(UserSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String response) {
        if (success) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status", 0);
                String info = obj.optString("info", "");
                // The toast goes to the static currentActivity, so it depends on that field being
                // set, not on the activity passed to the constructor.
                AppPrefs.showToast(UserSetActivity.currentActivity, "" + info, Toast.LENGTH_SHORT);

                if (status == 1) {
                    String wechatName = obj.optString("nick", "");
                    AppPrefs.saveWeixin(UserSetActivity.currentActivity, wechatName);
                    UserSetActivity.wxNameView.setText("微信账号（" + wechatName + "）");
                    UserSetActivity.wxHintView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(UserSetActivity.currentActivity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(UserSetActivity.currentActivity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
