/*
 * Click handler for ChargeVIPActivity whose only action is a short toast; it starts no payment or
 * network request.
 */
package com.renvifen.mediapack.allvideo;

import android.view.View;
import android.widget.Toast;

class ChargeClickListener implements View.OnClickListener {
    final ChargeVIPActivity activity;

    ChargeClickListener(ChargeVIPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppPrefs.showToast(activity, "立即充值", Toast.LENGTH_SHORT);
    }
}
