package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's entry point, which no registry serves; QQ sign-in and sharing are a
 * service of their own and are not rebuilt here. Only the members the app calls. login and
 * shareToQQ start nothing and never succeed by themselves: QQ's answer comes back the way QQ gives
 * it, as an activity result whose intent carries QQ's JSON under {@link #KEY_RESPONSE} (or an
 * error under {@link #KEY_ERROR_CODE}), which onActivityResultData / handleResultData hand to the
 * listener.
 */
public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    private String openId;
    private String accessToken;
    private String expiresIn;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Would open QQ's sign-in page; here nothing opens and the listener hears nothing. */
    public int login(Activity activity, String scope, IUiListener listener) {
        return 0;
    }

    /** Would open QQ's share page; here nothing opens and the listener hears nothing. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresIn = null;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    /**
     * Takes the results of the login and share requests only: a cancelled result is a cancel,
     * any other goes through handleResultData. Returns whether the request was QQ's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
        return true;
    }

    /** Hands QQ's JSON answer in the intent to onComplete, or its error to onError. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
            return false;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onError(new UiError(-6, "没有返回数据", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据格式错误", response));
        }
        return true;
    }
}
