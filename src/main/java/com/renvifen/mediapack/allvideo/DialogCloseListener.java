/*
 * Click handler that dismisses the dialog passed to its constructor, with no other effect.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;

class DialogCloseListener implements View.OnClickListener {
    private final Dialog dialog;

    DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
