/*
 * Handles the version check. On status 1 it sets the target APK path on external storage and shows
 * the update dialog. Every other outcome continues the launch, so startup proceeds without an
 * update.
 */
package com.renvifen.mediapack.allvideo;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息请求回调
 */
class SplashVersionCallback implements HttpCallback {
    final Splash splash;

    SplashVersionCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(boolean success, String responseData) {
        if (success) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = json.optInt("status");
                if (status == 1) {
                    // A missing ver gives 0.
                    int ver = json.optInt("ver");
                    String url = json.optString("url");
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    // The file name joins the version and the day of the year. For example,
                    // version 12 on day 45 gives 12_45.apk, so a file from another day or version
                    // is not reused.
                    splash.apkFile = new File(Environment.getExternalStorageDirectory(), ver + "_" + day + ".apk");
                    splash.showUpdateDialog(url);
                } else {
                    splash.continueLaunch();
                }
            } catch (JSONException e) {
                splash.continueLaunch();
            }
        } else {
            splash.continueLaunch();
        }
    }
}
