package com.renvifen.mediapack.allvideo;

import android.app.Dialog;

/**
 * Confirms exiting: the left button closes MainActivity, the right does nothing.
 */
class ExitDialogListener implements DialogButtonListener {

    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void ButtonLeftListener(Dialog dialog) {
        activity.finish();
    }

    @Override
    public void ButtonRightListener(Dialog dialog) {
    }
}
