/*
 * On a status 1 response, saves the returned url and qqkey values to preferences. A failure,
 * another status or bad JSON is ignored, and the earlier stored values stay.
 */
package com.renvifen.mediapack.allvideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密钥请求回调
 */
class SplashKeyCallback implements HttpCallback {
    final Splash splash;

    SplashKeyCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    AppPrefs.saveFindUrl(splash, json.optString("url"));
                    AppPrefs.saveQqKey(splash, json.optString("qqkey"));
                }
            } catch (JSONException e) {
            }
        }
    }
}
