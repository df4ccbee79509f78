/*
 * A click handler that routes the back button through the web activity's onBackPressed instead of
 * finishing it directly.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

class UWBackClickListener implements View.OnClickListener {
    final UWActivity activity;

    UWBackClickListener(UWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
