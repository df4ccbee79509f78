/*
 * Click handler for a dialog's second button. It dismisses the dialog first when dismissOnClick is
 * set, then calls ButtonRightListener with the same dialog either way, so the listener can still
 * use or dismiss it.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    private final boolean dismissOnClick;
    private final Dialog dialog;
    private final DialogButtonListener callback;

    NegativeClickListener(boolean dismissOnClick, Dialog dialog, DialogButtonListener callback) {
        this.dismissOnClick = dismissOnClick;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (dismissOnClick) {
            dialog.dismiss();
        }

        callback.ButtonRightListener(dialog);
    }
}
