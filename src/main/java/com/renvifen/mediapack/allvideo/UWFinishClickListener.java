/*
 * A click handler that closes the web activity by finishing it directly rather than through back
 * handling.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;

class UWFinishClickListener implements View.OnClickListener {
    final UWActivity activity;

    UWFinishClickListener(UWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
