/*
 * A click handler that finishes the activity directly, skipping onBackPressed and any back
 * handling it has.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

/**
 * 返回按钮点击监听
 */
class UQFinishClickListener implements View.OnClickListener {
    final UQActivity activity;

    UQFinishClickListener(UQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
