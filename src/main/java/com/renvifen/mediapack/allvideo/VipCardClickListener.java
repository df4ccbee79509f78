/*
 * Click handler that dismisses its dialog and then starts GetVipCardActivity from the stored
 * context.
 */
package com.renvifen.mediapack.allvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class VipCardClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Context context;

    VipCardClickListener(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(context, GetVipCardActivity.class);
        context.startActivity(intent);
    }
}
