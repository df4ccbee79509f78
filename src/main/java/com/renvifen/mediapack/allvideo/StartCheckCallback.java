/*
 * Decides the first screen. Status 1 shows the activity's fallback page. Any other parsed status
 * opens Splash and finishes this activity. Parse errors and network failures also show the
 * fallback page.
 */
package com.renvifen.mediapack.allvideo;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动检查回调
 */
class StartCheckCallback implements HttpCallback {
    final StartActivity activity;

    StartCheckCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    activity.showFallbackPage();
                } else {
                    Intent intent = new Intent(activity, Splash.class);
                    activity.startActivity(intent);
                    // Finishing removes this activity so that Back from Splash does not return to
                    // it.
                    activity.finish();
                }
            } catch (JSONException e) {
                activity.showFallbackPage();
            }
        } else {
            activity.showFallbackPage();
        }
    }
}
