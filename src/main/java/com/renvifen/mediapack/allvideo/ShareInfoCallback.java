/*
 * Handles the response that supplies a share link. On status 1 it reads the url, title and
 * description and passes them to the activity's QQ or WeChat share method. Otherwise it shows a
 * data-error or network-error toast.
 */
package com.renvifen.mediapack.allvideo;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享信息请求回调 - 根据分享类型分发
 */
class ShareInfoCallback implements HttpCallback {
    final ShareActivity activity;
    /**
     * The WeChat scene captured when the request was made. It is passed unchanged to shareToWx and
     * is not used for QQ.
     */
    private final int scene;

    ShareInfoCallback(ShareActivity activity, int scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    // optString returns empty strings for missing keys, so the share still goes
                    // ahead with blank fields instead of failing.
                    String url = json.optString("url");
                    String title = json.optString("title");
                    String des = json.optString("des");
                    // Type 3 goes to the QQ link share; every other type goes to WeChat along with
                    // the WeChat scene chosen on the tap.
                    if (activity.shareType == 3) {
                        activity.shareToQq(url, title, des);
                    } else {
                        activity.shareToWx(url, title, des, scene);
                    }
                } else {
                    AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(activity, "数据异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(activity, "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
