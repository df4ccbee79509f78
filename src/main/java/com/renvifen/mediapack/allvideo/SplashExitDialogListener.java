/*
 * A dialog button handler that finishes the splash activity whichever button it is attached to;
 * the button index is ignored.
 */
package com.renvifen.mediapack.allvideo;

import android.content.DialogInterface;

/**
 * 退出确认对话框点击事件
 */
class SplashExitDialogListener implements DialogInterface.OnClickListener {
    final Splash splash;

    SplashExitDialogListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        splash.finish();
    }
}
