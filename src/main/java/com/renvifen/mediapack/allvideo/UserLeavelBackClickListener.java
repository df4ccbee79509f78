/*
 * A click handler that sends the ranking screen's back button through onBackPressed, so the
 * activity's own back handling runs.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

/**
 * 返回按钮
 */
class UserLeavelBackClickListener implements View.OnClickListener {
    final UserLeavelSortActivity activity;

    UserLeavelBackClickListener(UserLeavelSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
