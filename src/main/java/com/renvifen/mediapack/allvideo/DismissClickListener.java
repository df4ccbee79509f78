/*
 * Click handler that only dismisses its stored dialog, the same behaviour as DialogCloseListener.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    private final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
