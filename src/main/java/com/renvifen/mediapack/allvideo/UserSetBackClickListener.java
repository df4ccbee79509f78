/*
 * A click handler that sends the settings screen's back button through onBackPressed, so the
 * activity's back handling runs.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

/**
 * 返回点击
 */
class UserSetBackClickListener implements View.OnClickListener {
    final UserSetActivity activity;

    UserSetBackClickListener(UserSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
