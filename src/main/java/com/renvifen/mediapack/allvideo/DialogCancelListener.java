/*
 * Click handler that dismisses the dialog it was built with; the UserSetActivity reference is
 * stored, but onClick reads only the dialog.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final UserSetActivity activity;
    private final Dialog dialog;

    DialogCancelListener(UserSetActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
