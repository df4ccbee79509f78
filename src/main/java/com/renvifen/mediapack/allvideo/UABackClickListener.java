/*
 * A click handler that sends the back button through the activity's onBackPressed, so any back
 * handling the activity defines still applies.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

/**
 * 返回按钮点击
 */
class UABackClickListener implements View.OnClickListener {
    final UAActivity activity;

    UABackClickListener(UAActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
