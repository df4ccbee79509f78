/*
 * Handles the redeem-code response. On status 1 it stores the new VIP deadline and day count and
 * shows the success view. Parse errors and network failures only show a toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码请求回调
 */
class RedeemCodeCallback implements HttpCallback {
    final RedeemCodeActivity activity;

    RedeemCodeCallback(RedeemCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    long vipDate = json.optLong("vip_deadline");
                    int lastDay = json.optInt("last_day");
                    AppPrefs.saveVipDate(activity, vipDate, lastDay);
                    activity.showRedeemSuccess();
                }
                // This runs for every parsed status, so a failed redemption also shows the
                // server's message and empties the code field.
                AppPrefs.showToast(activity, "" + json.optString("info"), Toast.LENGTH_SHORT);
                activity.codeEdit.setText("");
            } catch (JSONException e) {
                AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
