/*
 * Handles the reply to NickNameConfirmListener's nick-change request. Every parsed reply shows the
 * server's info text. Status 1 also saves the new nick and updates the activity's nick label, and
 * status 2 runs the login-expired handling.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class NickChangeCallback implements HttpCallback {
    final NickNameConfirmListener owner;
    private final String nick;

    NickChangeCallback(NickNameConfirmListener owner, String nick) {
        this.owner = owner;
        this.nick = nick;
    }

    @Override
    public void onResult(boolean success, String response) {
        if (success) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status", 0);
                String info = obj.optString("info", "");
                // Shown before the status check, so the server message appears for success and
                // rejection alike; other statuses do nothing further.
                AppPrefs.showToast(owner.activity, "" + info, Toast.LENGTH_SHORT);
                if (status == 1) {
                    AppPrefs.saveNick(owner.activity, nick);
                    owner.activity.nickView.setText("昵称（" + nick + "）");
                } else if (status == 2) {
                    AppPrefs.onLoginExpired(owner.activity);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(owner.activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(owner.activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
