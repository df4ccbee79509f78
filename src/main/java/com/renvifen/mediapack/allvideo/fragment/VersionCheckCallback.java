/*
 * Parses the version-check reply for MineFragment.checkUpdate. Status 1 means an update exists, so
 * it names the target APK file and opens the upgrade dialog with the reply's url. Any other status
 * gets an already-latest toast, and a failed request or unparsable JSON gets a network-error
 * toast.
 */
package com.renvifen.mediapack.allvideo.fragment;

import android.os.Environment;
import android.widget.Toast;

import com.renvifen.mediapack.allvideo.AppPrefs;
import com.renvifen.mediapack.allvideo.HttpCallback;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback implements HttpCallback {
    final MineFragment fragment;

    VersionCheckCallback(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean result, String data) {
        if (result) {
            try {
                JSONObject json = new JSONObject(data);
                // optInt gives 0 for a missing or non-numeric status, which takes the
                // already-latest branch.
                if (json.optInt("status") == 1) {
                    int versionCode = json.optInt("ver");
                    String url = json.optString("url");
                    Calendar c = Calendar.getInstance();
                    int day = c.get(Calendar.DAY_OF_YEAR);
                    // The name joins the new version and the day of the year; for example, ver 12
                    // on day 45 gives 12_45.apk in the external storage root. A file saved on
                    // another day does not match, so it is downloaded again.
                    fragment.apkFile = new File(Environment
                            .getExternalStorageDirectory(), versionCode
                            + "_" + day + ".apk");
                    fragment.showUpgradeDialog(url);
                } else {
                    AppPrefs.showToast(fragment.getActivity(), "已是最新版本", Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                AppPrefs.showToast(fragment.getActivity(), "网络异常", Toast.LENGTH_SHORT);
            }
        } else {
            AppPrefs.showToast(fragment.getActivity(), "网络异常", Toast.LENGTH_SHORT);
        }
    }
}
