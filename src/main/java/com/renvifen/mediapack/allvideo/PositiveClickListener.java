/*
 * Click handler for a dialog's first button. If dismissOnClick is set it dismisses the dialog,
 * then it always calls ButtonLeftListener with that dialog, so dismissal and the callback are
 * independent.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    private final boolean dismissOnClick;
    private final Dialog dialog;
    private final DialogButtonListener callback;

    PositiveClickListener(boolean dismissOnClick, Dialog dialog, DialogButtonListener callback) {
        this.dismissOnClick = dismissOnClick;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (dismissOnClick) {
            dialog.dismiss();
        }

        callback.ButtonLeftListener(dialog);
    }
}
