/*
 * A click handler for a dialog button that closes the dialog and then finishes the redeem
 * activity.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.view.View;

/**
 * 弹窗关闭监听 - 关闭弹窗并结束当前Activity
 */
class RedeemDialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;
    final RedeemCodeActivity activity;

    RedeemDialogDismissListener(RedeemCodeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so that it is closed before its owning activity goes away.
        dialog.dismiss();
        activity.finish();
    }
}
