/*
 * Receives the QQ SDK's authorization result for LoginActivity. On success (ret 0) it gives the
 * openid and access token to the activity's Tencent instance. It then posts them to the server's
 * QQ login endpoint through ActiveCodeTask, and QqLoginCallback handles the reply. Cancellation
 * and SDK errors only show a toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * QQ 登录返回回调
 */
class QqLoginListener implements IUiListener {
    final LoginActivity activity;

    QqLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // 显示Toast提示
        AppPrefs.showToast(this.activity, "取消登录", Toast.LENGTH_SHORT);
    }

    @Override
    public void onComplete(Object result) {
        if (result != null) {
            try {
                JSONObject json = (JSONObject) result;
                // getInt and getString throw on a missing key, which lands in the catch below and
                // skips the server call; a nonzero ret also ends here with no toast.
                int ret = json.getInt("ret");

                if (ret == 0) {
                    //登录成功
                    String openID = json.getString("openid");
                    String accessToken = json.getString("access_token");
                    String expires = json.getString("expires_in");
                    this.activity.tencent.setOpenId(openID);
                    this.activity.tencent.setAccessToken(accessToken, expires);

                    // 通知服务器返回用户信息
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("openid", openID);
                    params.put("access_token", accessToken);
                    // The stored share id is sent as parent_id unless it equals "0", which the
                    // code treats as having none.
                    String shareID = AppPrefs.getShareId(this.activity);
                    if (!shareID.equals("0")) {
                        params.put("parent_id", shareID);
                    }
                    new ActiveCodeTask(new AppPrefs(),
                            this.activity, "https://api.service.example/api/login/qq", params,
                            new QqLoginCallback(this)).execute();
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public void onError(UiError error) {
        // 显示Toast提示
        AppPrefs.showToast(this.activity, "登录失败", Toast.LENGTH_SHORT);
    }
}
