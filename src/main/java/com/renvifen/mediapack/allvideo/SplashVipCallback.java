/*
 * Refreshes the stored VIP data at startup. Status 1 saves the level, the deadline and last_day.
 * Status 2 runs the login-expired handling. Other statuses, failures and bad JSON change nothing.
 */
package com.renvifen.mediapack.allvideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP信息请求回调
 */
class SplashVipCallback implements HttpCallback {
    final Splash splash;

    SplashVipCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        try {
            if (success) {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    long vipDate = json.optLong("vip_deadline");
                    int level = json.optInt("grade");
                    // last_day is passed as the day-count argument of saveVipDate, the same field
                    // the redeem and share callbacks pass.
                    int maxLevel = json.optInt("last_day");
                    AppPrefs.saveLevel(splash, level);
                    AppPrefs.saveVipDate(splash, vipDate, maxLevel);
                } else if (status == 2) {
                    AppPrefs.onLoginExpired(splash);
                }
            }
        } catch (JSONException e) {
        }
    }
}
