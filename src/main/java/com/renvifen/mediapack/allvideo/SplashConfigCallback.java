/*
 * Stores the raw config response in preferences when it parses and has status 1. Failures, other
 * statuses and bad JSON leave the saved config unchanged.
 */
package com.renvifen.mediapack.allvideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置数据请求回调
 */
class SplashConfigCallback implements HttpCallback {
    final Splash splash;

    SplashConfigCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        try {
            if (success) {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    // The whole response string is saved as is, not a parsed field.
                    AppPrefs.saveTjData(splash, responseData);
                }
            }
        } catch (JSONException e) {
        }
    }
}
