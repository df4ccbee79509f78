/*
 * Handles the avatar upload reply for UserSetActivity. Status 1 saves the returned headpic URL and
 * shows the held bitmap in the user image view, and status 2 runs the login-expired handling. Any
 * other status, unparsable JSON or a network failure shows an error toast.
 */
package com.renvifen.mediapack.allvideo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class AvatarUploadCallback implements HttpCallback {
    final UserSetActivity activity;
    private final Bitmap avatar;

    AvatarUploadCallback(UserSetActivity activity, Bitmap avatar) {
        this.activity = activity;
        this.avatar = avatar;
    }

    @Override
    public void onResult(boolean success, String response) {
        if (success) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("status", 0) == 1) {
                    AppPrefs.showToast(activity, "头像更改完成", Toast.LENGTH_SHORT);
                    String url = json.optString("headpic", "");
                    AppPrefs.saveUserPic(activity, url);
                    // The local bitmap is displayed instead of loading the returned URL, so the
                    // view updates without another request.
                    activity.userImgView.setBackgroundDrawable(new BitmapDrawable(avatar));
                } else if (json.optInt("status", 0) == 2) {
                    AppPrefs.onLoginExpired(activity);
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
