/*
 * Handles a claim request for one share-reward range. On status 1 it saves the VIP deadline and
 * day count and marks that range as claimed. On any other status it shows the server's info text.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP领取请求回调
 */
class ShareVipCallback implements HttpCallback {
    final ShareActivity activity;
    /**
     * The range index that is passed back to markRangeClaimed. It is fixed at construction, so
     * each claim request needs its own callback.
     */
    private final int index;

    ShareVipCallback(ShareActivity activity, int index) {
        this.activity = activity;
        this.index = index;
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
                    activity.markRangeClaimed(index);
                } else {
                    String info = json.optString("info");
                    // Appending "" keeps the toast text a plain string; a missing info gives an
                    // empty toast.
                    AppPrefs.showToast(activity, info + "", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
