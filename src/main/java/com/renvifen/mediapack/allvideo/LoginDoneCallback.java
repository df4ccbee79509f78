package com.renvifen.mediapack.allvideo;

import android.app.Activity;

/**
 * Ends the login screen with RESULT_OK whatever the request outcome or body was.
 */
class LoginDoneCallback implements HttpCallback {

    final LoginActivity activity;

    LoginDoneCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String response) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
